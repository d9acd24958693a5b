/*
 * Controller extension that runs the base update first. It then sets a text control's background
 * to a configured color when the text is not an integer inside the inclusive min to max range.
 * Empty text and controls that are not text controls are left alone.
 */
package de.brariro.toolkits.ui.colorizer;

import de.brariro.toolkits.pattern.element.exploits.Markers;
import de.brariro.toolkits.ui.controller.abstrac.AbstractControllerExtention;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkText;

public class NumberColorizerExtension extends AbstractControllerExtention {

    /**
     * Accepts 0 and above, so "-3" is colored; the second instance flags only text that is not an
     * int.
     */
    public static final NumberColorizerExtension positiveNumberColorizer = new NumberColorizerExtension("--de-toem-toolkits-tlk-css-color-red", 0, Integer.MAX_VALUE);
    public static final NumberColorizerExtension numberColorizer = new NumberColorizerExtension("--de-toem-toolkits-tlk-css-color-red", Integer.MIN_VALUE, Integer.MAX_VALUE);

    protected String color;
    protected int min;
    protected int max;

    public NumberColorizerExtension(String color, int min, int max) {
        this.color = color;
        this.min = min;
        this.max = max;
    }

    @Override
    public void updateControl(IController controller, Object string, boolean hasIssue, Markers markers) {

        super.updateControl(controller, string, hasIssue, markers);

        boolean backgroundError = false;

        ITlkControl control = getControl(controller);
        String text = control instanceof ITlkText ? ((ITlkText) control).getText() : "";
        if (text.isEmpty())
            return;

        // Text such as "12a" or "99999999999" fails parseInt and is colored as well.
        try {
            int number = Integer.parseInt(text);
            backgroundError = number < min || number > max;
        } catch (NumberFormatException e) {
            backgroundError = true;
        }
        if (backgroundError)
            control.setBackground(color);
    }

}
