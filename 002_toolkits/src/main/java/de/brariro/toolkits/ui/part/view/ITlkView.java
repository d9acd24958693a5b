package de.brariro.toolkits.ui.part.view;

import de.brariro.toolkits.ui.part.ITlkPart;

/**
 * 
 * The Interface ITlkView.
 * 
 */
public interface ITlkView extends ITlkPart {

	/**
	 * Opens the view and creates its controls.
	 * 
	 * @return true, if successful
	 */
	public boolean open();

}
