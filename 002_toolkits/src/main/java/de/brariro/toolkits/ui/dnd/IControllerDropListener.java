/*
 * Same single-method shape as the drag variant: supplies the selected elements as a list.
 */
package de.brariro.toolkits.ui.dnd;

import java.util.List;

public interface IControllerDropListener {

	List<? extends Object> getSelectedElements();

	
	
}
