package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkSash;

/**
 * The SashController manages a sash control.
 *
 */
public class SashController extends AbstractController<ITlkSash> {
	
	/**
	 * @param part The part.
	 * @param source The source property (source owner or property name).
	 */
	public SashController(ITlkPart part, Object source) {
		super(part, source);
		// Sash moves are not recorded for undo.
		setUndoable(false);
	}

	@Override
	protected boolean isControlValid() {
		return control instanceof ITlkSash;
	}
	
	public void setControl(ITlkControl control, int grp) {
		super.setControl(control,grp);
		access(slider -> {
			slider.onSelection(offset -> widgetSelected(offset));
		});
	}
	
	/**
	 * Only requests to take focus reach the base class. A request to drop focus returns false at
	 * once.
	 */
	public boolean applyFocus(boolean on) {
		if (!on)
			return false;
		return super.applyFocus(on);
	}

	public void doUpdateControl(IElementEvent event) {
		super.doUpdateControl(event);
		access(e -> {
		});
	}

	/**
	 * Hook method: The sash was selected and the position set for it.
	 * 
	 * @param offset The new position.
	 */
	public void widgetSelected(int offset) {
	}
}
