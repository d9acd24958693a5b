package de.brariro.toolkits.ui.filter;

import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.synchronization.ICellSyncronizedObject;
import de.brariro.toolkits.pattern.properties.IPropertyTotal;

/**
 * @category Interface
 * 
 * A filter to test IElement by some field criterion
 * 
 */
public interface IElementFilter extends ICellSyncronizedObject,
	IPropertyTotal {

	/**
	 * Test, if IElement meet filter requirements
	 * 
	 * @param context
	 *            test the element under the scope of the this element
	 * 
	 * @param element
	 *            the element to be tested
	 * 
	 * @return true, if element matched the filter requirements, false otherwise
	 */
	boolean filter(IElement context, IElement element);

	/**
	 * Gets the filter mode, see ElementFilterCell properties for valid values
	 * 
	 * @return the filter mode
	 */
	public int getMode();

	
}
