package de.brariro.toolkits.pattern.print;

import de.brariro.toolkits.core.Ranges;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

import java.util.Map;

/**
 * The Interface IPrintEngine.
 */
public interface IPrintEngine extends IRegistryObject {

	/**
	 * Mode values are distinct ints 1 to 3; any new mode needs a value not already used here.
	 */
	final static public int SELECTION = 1;

	/**
	 * Kept apart from SELECTION and NO_MARGIN so that an int mode compares equal to exactly one of
	 * them.
	 */
	final static public int FULL_PAGE = 2;

	/**
	 * Highest value in use at 3.
	 */
	final static public int NO_MARGIN = 3;

	/**
	 * Creates the print.
	 * 
	 * @param id
	 *            the id
	 * @param printConfiguration
	 *            the print configuration
	 * @param parameters
	 *            the parameters
	 * @return the object
	 */
	public Object createPrint(String id, PrintConfigurationCell printConfiguration, Map<String, String> parameters);

	/**
	 * Prints the element.
	 * 
	 * @param element
	 *            the element
	 * @param printConfiguration
	 *            the print configuration
	 * @param parameters
	 *            the parameters
	 * @return the object
	 */
	public Object print(IElement element, PrintConfigurationCell printConfiguration, Map<String, String> parameters);

	/**
	 * Prints the given id.
	 * 
	 * @param id
	 *            the id
	 * @param printConfiguration
	 *            the print configuration
	 * @param parameters
	 *            the parameters
	 */
	public void print(String id, PrintConfigurationCell printConfiguration, Map<String, String> parameters);

	/**
	 * Prints the content.
	 * 
	 * @param content
	 *            the content
	 * @param printRange
	 *            the print range
	 * @param mode
	 *            the mode
	 * @return the object
	 */
	public Object print(String content, Ranges printRange, int mode);

	/**
	 * Gets the presentation controls.
	 * 
	 * @return the presentation controls
	 */
	public ITlkControlProvider getPresentationControls();

}
