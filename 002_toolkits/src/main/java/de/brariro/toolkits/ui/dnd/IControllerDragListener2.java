/*
 * Contract with a coordinate-based start check returning a boolean, a data step and a finish step.
 */
package de.brariro.toolkits.ui.dnd;

public interface IControllerDragListener2 {

	boolean handleStart(int x, int y);

	void handleData();

	void handleFinished();

}
