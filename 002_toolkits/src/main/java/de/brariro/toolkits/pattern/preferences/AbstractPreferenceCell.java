/*
 * Base cell for preferences that adds a description and an enabled flag, which starts true.
 */
package de.brariro.toolkits.pattern.preferences;

import de.brariro.toolkits.pattern.element.Cell;

/**
 * Abstract preferences cell.
 * 
 */
public abstract class AbstractPreferenceCell extends Cell {

	public boolean enabled;

	public String description;

	{
		enabled = true;
	}

}
