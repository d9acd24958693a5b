/*
 * Adapts an IController as a drag source. The dragged elements are the controller's current
 * selection, every drag start is accepted, and the data and finished callbacks do nothing.
 */
package de.brariro.toolkits.ui.dnd;

import de.brariro.toolkits.ui.controller.abstrac.IController;

import java.util.List;

public class ControllerDragListener implements IControllerDragListener,
		IControllerDragListener2 {

	IController controller;

	public ControllerDragListener(IController controller) {
		this.controller = controller;
	}

	@Override
	public List<? extends Object> getSelectedElements() {
		return controller.getSelectedElements();
	}

	@Override
	public boolean handleStart(int operation, int event) {
		return true;
	}

	@Override
	public void handleData() {
	}

	@Override
	public void handleFinished() {
	}

}
