/*
 * Base for view parts that answers commands: IDs containing ".controller." go to an optional
 * controller handler, three view commands get fixed answers, and the rest go to the superclass. It
 * also installs listeners when the part opens and passes controller updates, together with the
 * part's preferences, to tlk().
 */
package de.brariro.toolkits.ui.part.view;

import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.handler.ICommandHandler;
import de.brariro.toolkits.ui.part.AbstractPartWithDialog;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;

public abstract class AbstractViewPart extends AbstractPartWithDialog implements ITlkView, ICommandHandler {
	
	public AbstractViewPart(ITlkPartContainer ts, int style) {
		super(ts, style);
	}

	public AbstractViewPart(ITlkPartContainer.ITlkPartSession session, int style) {
		super(session, style);
	}

	public AbstractViewPart() {
	}
	
	

	/**
	 * Listeners are installed before the superclass opens the part.
	 */
	public boolean open() {
		installListener();
		return super.open();
	}
	
	protected void updateControllers(IElementEvent cet) {
		tlk().update(getPreferences(),cet);
	}
	
	


	public boolean isViewer() {
		return true;
	}
	
	
	/******************************************************************
	 * Control handling
	 ******************************************************************/

	protected IController getControllerHandler() {
		return null;
	}
	
	/**
	 * Empty here; subclasses that track dirty state override it.
	 */
	protected void refresh() {
	}


	public Object command(String commandID, String partID, String taskID, int action, Object handler) {
		// getControllerHandler returns null here, so forwarding only happens once a subclass
		// supplies a handler.
		if (commandID.contains(".controller.") && getControllerHandler() != null)
			return getControllerHandler().command(commandID, partID, taskID, action, handler);
		// action 5 is answered with true for all own commands
		if (commandID.equals("de.brariro.toolkits.commands.views.print")) {
			if (action == 5)
				return true;
			return doPrint(partID, action, handler);
		} else if (commandID.equals("de.brariro.toolkits.commands.views.defaults")) {
			if (action == 5)
				return true;
			return doDefaults(partID, action, handler);
		} else if (commandID.equals("de.brariro.toolkits.commands.views.applyPreferences")) {
			if (action == 5)
				return true;
			return doApplyPreferences(partID, action, handler);
		} else
			return super.command(commandID, partID, taskID, action, handler);
	}

	/**
	 * Action 0 or 1 returns true and any other action null; doDefaults follows the same rule.
	 */
	public Object doPrint(Object partID, int action, Object handler) {
		if (action == 0 || action == 1)
			return true;
		else
			return null;
	}

	public Object doDefaults(Object partID, int action, Object handler) {
		if (action == 0 || action == 1)
			return true;
		else
			return null;
	}

	/**
	 * Unlike the two above, actions 0 and 1 return false here; other actions give null.
	 */
	protected Object doApplyPreferences(Object partID, int action, Object handler) {
		if (action == 0 || action == 1)
			return false;
		else
			return null;
	}

}
