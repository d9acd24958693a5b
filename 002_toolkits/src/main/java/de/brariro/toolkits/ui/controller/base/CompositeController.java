/*
 * Controls a composite container. It accepts only ITlkComposite controls, copies the enabled flag
 * onto the composite on every update, and takes part in focus handling only when focus is being
 * set.
 */
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;

public class CompositeController extends AbstractController<ITlkComposite> {

	/* *************************************************************************
	 * Constructors
	 * ************************************************************************* */

	public CompositeController(ITlkPart part, Object source) {
		super(part, source);
	}

	/* *************************************************************************
	 * Methods: Setting up
	 * ************************************************************************* */

	@Override
	protected boolean isControlValid() {
		return control instanceof ITlkComposite;
	}

	@Override
	public void setControl(ITlkControl control, int index) {
		super.setControl(control, index);
		access((ITlkComposite access) -> {

		});
	}

	@Override
	public boolean applyFocus(boolean setFocus) {
		// A request to clear focus returns false at once; only a request to set focus is passed on
		// to the superclass.
		if (!setFocus) {
			return false;
		}
		return super.applyFocus(setFocus);
	}

	/* *************************************************************************
	 * Methods: Driven
	 * ************************************************************************* */

	/**
	 * Update the control, should be called from
	 * {@link #doUpdateControl(IElementEvent)} of a sub class.
	 */
	@Override
	public void doUpdateControl(IElementEvent event) {
		super.doUpdateControl(event);
		// Runs after the superclass update, so the composite receives the enabled flag as it
		// stands after that update.
		access((c) -> {
			c.setEnabled(enabled);
		});
	}
}
