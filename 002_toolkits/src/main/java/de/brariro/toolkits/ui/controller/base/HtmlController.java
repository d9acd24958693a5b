/*
 * Shows the controller's converted value as HTML content in an HTML control, refreshing content
 * and enabled state on each update.
 */
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkHtml;

/**
 * The Class HtmlController.
 * 
 */
public class HtmlController extends AbstractController<ITlkHtml> {


    /**
     * Instantiates a new ui management of {@link ITlkHtml}.
     * 
     * @param part
     *            the part
     * @param valueObject
     *            the value object
     */
    public HtmlController(ITlkPart part, Object valueObject) {
        super(part, valueObject);
    }

    
    // ################################################
    // Control handling
    // ################################################

    @Override
    protected boolean isControlValid() {
	return control instanceof ITlkHtml;
    }

    @Override
    public void setControl(ITlkControl control, int hints) {
        super.setControl(control, hints);
        access((html) -> {
        });
    }

    // ################################################
    // Update handling
    // ################################################
 
    @Override
    public void doUpdateControl(IElementEvent event) {
        // The superclass update runs before the control is touched, and the converted value and
        // enabled flag are read only after it.
        super.doUpdateControl(event);
        access((html) -> {
    	// Only a String replaces the content; any other converted value, null included, leaves the
    	// HTML shown before in place, while the enabled state is applied either way.
    	if(converted instanceof String) {
    	    html.setHtml((String) converted);
    	}
    	html.setEnabled(enabled);
        });

    }

}
