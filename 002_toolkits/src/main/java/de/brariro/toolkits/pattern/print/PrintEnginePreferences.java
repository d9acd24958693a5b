/*
 * Declares the engine preferences cell type, whose annotation lets print configuration cells
 * appear as its dynamic children; EMPTY is a shared instance.
 */
package de.brariro.toolkits.pattern.print;

import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.preferences.AbstractPreferencesCell;

/**
 * The Class PrintEnginePreferences.
 */
@CellAnnotation(id = PrintEnginePreferences.TYPE, dynamicChildren = PrintConfigurationCell.TYPE)
public class PrintEnginePreferences extends AbstractPreferencesCell {

	public final static String TYPE = "preferences.print.engine"; //$NON-NLS-1$

	/** The singleton. */
	public static final PrintEnginePreferences EMPTY = new PrintEnginePreferences();

}
