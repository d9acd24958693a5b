package de.brariro.toolkits.pattern.properties;

/**
 * IPropertyTotal provides the total of properties.
 * 
 */
public interface IPropertyTotal {
	/**
	 * @return the properties as key/value string pairs
	 */
	public String[][] getProperties();
}
