/*
 * Default implementation of the controller extension contract. Accessors such as getCell,
 * getField, getEditor and the value getters pass straight through to the controller given as the
 * argument. Every hook for focus, updates, hints, commands and hovers does nothing or returns a
 * neutral answer. The controller is passed into each call rather than stored, so one instance
 * carries no per-controller state and subclasses override only the hooks they need.
 */
package de.brariro.toolkits.ui.controller.abstrac;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.element.exploits.Markers;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.TLK;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;

import java.lang.reflect.Field;

public abstract class AbstractControllerExtention implements IControllerExtention {

	public static final String STATUS_ENABLE = "enable";

	@Override
	public TLK tlk(IController controller) {
		return controller.tlk();
	}

	@Override
	public ICell getCell(IController controller) {
		return controller.getCell();
	}

	@Override
	public Field getField(IController controller) {
		return controller.getField();
	}

	@Override
	public ITlkPart getEditor(IController controller) {
		return controller.getPart();
	}

	@Override
	public ITlkControl getControl(IController controller) {
		// Only accessor that accepts a null controller and returns null; the other delegating
		// methods dereference the argument directly and would throw a NullPointerException on
		// null.
		return controller != null ? controller.getControl() : null;
	}

	public void setControl(IController controller, ITlkControl control, int style) {

	}

	@Override
	public void focusGained(IController controller) {

	}

	@Override
	public void focusLost(IController controller) {

	}

	@Override
	public boolean needsUpdate(IController controller, Object rawValue) {
		return false;
	}

	@Override
	public void updateControl(IController controller, Object rawValue, boolean sourceIsEditor, Markers markers) {

	}

	@Override
	public void updateHints(IController controller) {

	}

	@Override
	public boolean isAffected(IElementEvent event) {
		return false;
	}

	@Override
	public Object getValue(IController controller) {
		return controller.getValue();
	}

	@Override
	public String getStringValue(IController controller) {
		return controller.getValueAsString();
	}

	@Override
	public int getIntValue(IController controller) {
		return controller.getValueAsInt();
	}

	@Override
	public boolean getBooleanValue(IController controller) {
		return controller.getValueAsBoolean();
	}

	@Override
	public boolean isEnabled(IController controller) {
		return controller.isEnabled();
	}

	@Override
	public void changed(IController controller, boolean immediate) {

	}

	@Override
	public Markers getMarkers(IController controller) {
		return null;
	}

	/**
	 * Together with revert this is an identity pair, so a value survives convert followed by
	 * revert unchanged; a subclass overriding one should override the other to keep that round
	 * trip.
	 */
	@Override
	public Object convert(IController controller, Object val) {
		return val;
	}

	@Override
	public Object revert(IController controller, Object val) {
		return val;
	}

	/**
	 * Returns true regardless of controller state, unlike isEnabled, which reads the controller's
	 * own enabled flag.
	 */
	@Override
	public boolean enabled(IController controller) {
		return true;
	}

	/**
	 * All four command queries answer false by default, so no command counts as supported,
	 * enabled, active or handled until a subclass overrides them.
	 */
	public boolean getCommandStatus(IController controller, String key, Object domain) {
		return false;
	}

	public boolean handleCommand(IController controller, String key, Object domain, Object value) {
		return false;
	}

	public boolean isCommandEnabled(IController controller, String key, Object domain) {
		return false;
	}

	public boolean isCommandSupported(IController controller, String key) {
		return false;
	}

	@Override
	public void execute(IController controller, String key, Object data) {

	}

	/**
	 * Returns null for every command code, which is the neutral result when no command is handled.
	 */
	@Override
	public Object command(IController controller, String key, Object domain, int command, Object data) {
		return null;
	}

	@Override
	public ITlkControlProvider getHoverControls(IController controller) {
		return null;
	}

	@Override
	public Object getHoverValue(IController controller) {
		return null;
	}

	@Override
	public ITlkControlProvider getSelectionControls(IController controller) {
		return null;
	}

}
