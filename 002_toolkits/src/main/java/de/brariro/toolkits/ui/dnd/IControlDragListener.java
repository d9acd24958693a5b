/*
 * Contract for a drag source tied to a control: coordinate-based start check returning a boolean,
 * element hand-off and a finish callback.
 */
package de.brariro.toolkits.ui.dnd;

import de.brariro.toolkits.ui.tlk.controls.ITlkControl;

public interface IControlDragListener {

	boolean handleStart(int x, int y);

	ITlkControl getControl();

	void getData(Object elements);

	void handleFinished();


}
