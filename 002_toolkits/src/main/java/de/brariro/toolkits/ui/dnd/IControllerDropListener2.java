/*
 * Contract that resolves a target object and an integer location from an item, plus argument-free
 * post counterparts.
 */
package de.brariro.toolkits.ui.dnd;

public interface IControllerDropListener2 {

	Object determineTarget(Object item);

	int determineLocation(Object item);

	Object determinePostTarget();

	int determinePostLocation();
	
	

	
	
}
