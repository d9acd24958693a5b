/*
 * Controller extension configured with an int color and with bold and italic flags, with one
 * shared italic instance and one shared bold instance. Its update runs the base extension and then
 * stops early for controls that are not text controls or that have empty text.
 */
package de.brariro.toolkits.ui.colorizer;

import de.brariro.toolkits.pattern.element.exploits.Markers;
import de.brariro.toolkits.ui.controller.abstrac.AbstractControllerExtention;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.tlk.controls.ITlkText;

public class StaticColorizerExtension extends AbstractControllerExtention {

    /**
     * Both shared instances pass 0 as color and differ only in the style flag they set.
     */
    public static final StaticColorizerExtension italicColorizer = new StaticColorizerExtension(0, false, true);
    public static final StaticColorizerExtension boldColorizer = new StaticColorizerExtension(0, true, false);

    protected int color;
    protected boolean bold;
    protected boolean italic;

    public StaticColorizerExtension(int color, boolean bold, boolean italic) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
    }

    @Override
    public void updateControl(IController controller, Object string, boolean hasIssue, Markers markers) {

        super.updateControl(controller, string, hasIssue, markers);
        if (!(getControl(controller) instanceof ITlkText))
            return;

        if (((ITlkText) getControl(controller)).getText().isEmpty())
            return;

    }

}
