/*
 * Contract for a drop target tied to a control: maps coordinates to an item, then reacts to enter,
 * leave and hover with an index.
 */
package de.brariro.toolkits.ui.dnd;

import de.brariro.toolkits.ui.tlk.controls.ITlkControl;

public interface IControlDropListener {

	ITlkControl getControl();



	Object detectItem(int x, int y);

	void handleEnter();

	void handleLeave();

	void handleOver(int x, int y,int index);

}
