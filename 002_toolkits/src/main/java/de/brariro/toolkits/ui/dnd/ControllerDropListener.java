/*
 * Adapts an IController as a drop listener that reports the controller's selection but resolves no
 * drop target. Both target lookups return null and both location lookups return -1, whatever
 * target is passed in.
 */
package de.brariro.toolkits.ui.dnd;

import de.brariro.toolkits.ui.controller.abstrac.IController;

import java.util.List;

public class ControllerDropListener implements IControllerDropListener,
		IControllerDropListener2 {

	IController controller;

	public ControllerDropListener(IController controller) {
		this.controller = controller;
	}

	@Override
	public List<? extends Object> getSelectedElements() {
		return controller.getSelectedElements();
	}

	@Override
	public Object determineTarget(Object target) {
		return null;
	}

	@Override
	public int determineLocation(Object target) {
		return -1;
	}

	@Override
	public Object determinePostTarget() {
		return null;
	}

	@Override
	public int determinePostLocation() {
		return -1;
	}

}
