package de.brariro.toolkits.pattern.properties;

import de.brariro.toolkits.pattern.element.ICell;

/**
 * The Interface IPropertyModelProvider.
 */
public interface IPropertyModelProvider {

	/**
	 * Gets the property model.
	 * 
	 * @param selectedCell
	 *            the selected cell
	 * @param selectionObject
	 *            the selection object
	 * 
	 * @return the property model
	 */
	public IPropertyModel getPropertyModel(ICell selectedCell, Object selectionObject);

}
