/*
 * Callback contract for extensions that an IController registers with add and finds again by type
 * with getExtension. Every callback except isAffected receives the calling controller as its first
 * argument, so an extension reaches the cell, field, part, toolkit and control of whichever
 * controller calls it instead of holding them itself.
 */
package de.brariro.toolkits.ui.controller.abstrac;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.element.exploits.Markers;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.TLK;

import java.lang.reflect.Field;

/**
 * An different TLK {@link IController} extension.
 */
public interface IControllerExtention {

	public ICell getCell(IController controller);

	public Field getField(IController controller);

	public ITlkPart getEditor(IController controller);

	public TLK tlk(IController controller);

	public Object getControl(IController controller);

	public void focusGained(IController controller);

	public void focusLost(IController controller);
	
	public Object getValue(IController controller);

	public String getStringValue(IController controller);
	
	public int getIntValue(IController controller);

	public boolean getBooleanValue(IController controller);
	
	public Markers getMarkers(IController controller);

	public void changed(IController controller, boolean value);

	public boolean isEnabled(IController controller);

	public boolean enabled(IController controller);

	/**
	 * Paired with revert; both take one Object value for the given controller and return another.
	 */
	public Object convert(IController controller, Object value);

	public Object revert(IController controller, Object value);
	
	public boolean isAffected(IElementEvent event);

	/**
	 * Unlike IController.needsUpdate, which takes an IElementEvent, the event arrives here as a
	 * plain Object.
	 */
	public boolean needsUpdate(IController controller, Object event);
	
	/**
	 * Markers come in beside the event and the force flag, the same Markers type that
	 * IController.getMarkers returns.
	 */
	public void updateControl(IController controller, Object event, boolean force, Markers markers);

	public void updateHints(IController controller);

	@Deprecated
	public ITlkControlProvider getHoverControls(IController controller) ;

	@Deprecated
	public Object getHoverValue(IController controller) ;

	public ITlkControlProvider getSelectionControls(IController controller);

	public void execute(IController controller, String command, Object parameter);

	public Object command(IController controller, String command, Object env, int bits, Object value);
}
