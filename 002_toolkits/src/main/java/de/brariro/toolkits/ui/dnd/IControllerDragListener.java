/*
 * Contract that supplies the currently selected elements as a list of any element type.
 */
package de.brariro.toolkits.ui.dnd;

import java.util.List;

public interface IControllerDragListener {

	List<? extends Object> getSelectedElements();

	
	
}
