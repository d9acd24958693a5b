/*
 * Declares the root print preferences cell type, with engine preferences as its fixed child and
 * print configuration cells as dynamic children; EMPTY is a shared instance.
 */
package de.brariro.toolkits.pattern.print;

import de.brariro.toolkits.pattern.element.Cell;
import de.brariro.toolkits.pattern.element.CellAnnotation;

/**
 * The Class PrintPreferences.
 */
@CellAnnotation(id = PrintPreferences.TYPE, staticChildren = PrintEnginePreferences.TYPE, dynamicChildren = PrintConfigurationCell.TYPE)
public class PrintPreferences extends Cell {

	public final static String TYPE = "preferences.print"; //$NON-NLS-1$

	/** The singleton. */
	public static final PrintPreferences EMPTY = new PrintPreferences();

}
