package de.brariro.toolkits.pattern.element.initializer;

import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.IElement;

import java.io.InputStream;

/**
 * An initializer is responsible to define an initial cell type and optionally initialize the element with specified data.
 */
public interface IElementInitializer {

	/**
	 * Gets the cell type to be instantiated for the given element.
	 * 
	 * @param element
	 *            the element
	 * @return the cell type
	 */
	String getCellType(IElement element);

	/**
	 * If the initializer provides a resource this is returned by this method.
	 * 
	 * @param element
	 *            the element
	 * @return the initial resource data
	 */
	InputStream getInitialResourceData(IElement element);

	/**
	 * Creates and initializes the cells of an element.
	 * 
	 * @param element
	 *            the element
	 * @param cover
	 *            the cover
	 * @param initialize
	 *            true if the cells are to be initialized
	 * @param synchonize
	 *            true if the cells are to be synchronized
	 * @return true if cells were changed
	 */
	boolean initializeCells(IElement element, ICover cover, boolean initialize, boolean synchonize);

}
