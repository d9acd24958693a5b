/*
 * Shows the converted value as the text of a label control, with a nested variant that turns a
 * string value into one section of a key obtained from a key provider.
 */
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.ui.controller.abstrac.AbstractTextFormattingController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkLabel;
import de.brariro.toolkits.utils.keys.IKey;

/**
 * The Class LabelController.
 * 
 */
public class LabelController extends AbstractTextFormattingController<ITlkLabel> {

    /**
     * Each instance reads one named section, and provider and section are fixed at construction.
     */
    public static class KeySection extends LabelController {

	IKey.KeyProvider provider;
	String section;

	public KeySection(ITlkPart part, Object valueObject, IKey.KeyProvider provider, String section) {
	    super(part, valueObject);
	    this.provider = provider;
	    this.section = section;
	}

	@Override
	protected Object convert(Object value) {
	    // Non-string values, or a missing provider, fall back to the normal conversion. A string
	    // the provider cannot turn into a key gives null, which the label then shows as empty
	    // text.
	    if (!(value instanceof String && provider != null))
		return super.convert(value);
	    IKey key = provider.decrypt(Utils.toString(value));
	    return key != null ? key.get(section) : null;
	}
    }

    /**
     * Instantiates a new label controller.
     *
     * @param part
     *            the part
     * @param valueObject
     *            the value object
     */
    public LabelController(ITlkPart part, Object valueObject) {
        super(part, valueObject);
    }

    // ################################################
    // Control handling
    // ################################################

    @Override
    protected boolean isControlValid() {
	return control instanceof ITlkLabel;
    }

    @Override
    public void setControl(ITlkControl control, int hints) {
        super.setControl(control, hints);
        access((label) -> {
        });
    }

    @Override
    public boolean applyFocus(boolean determine) {
	// Focus is taken only on a determined request; otherwise false is returned without asking the
	// superclass.
	if(!determine)
	    return false;
	return super.applyFocus(determine);
    }

    // ################################################
    // Update handling
    // ################################################

    @Override
    public void doUpdateControl(IElementEvent event) {
        super.doUpdateControl(event);
        access((label) -> {
            // Anything other than a String, null included, sets the label to an empty string
            // instead of keeping the old text.
            String string = "";
            if (converted instanceof String)
        	string = (String) converted;
            label.setLabel(string);
            label.setEnabled(enabled);
        });

    }
}
