package de.brariro.toolkits.pattern.element.serializer;

/**
 * The interface ICellSerializer.
 * 
 * Defines the base settings for cell reading and writing.
 * 
 */
public interface ICellSerializer  {
	/**
	 * Each key's value equals its own name, so changing a value changes the key that anyone
	 * storing or looking it up must use.
	 */
	String WRITER="WRITER";
	String SERIALIZER="SERIALIZER";
	String CONFIGURATION="CONFIGURATION";

	/** Content is applicable. */
	int APPLICABLE=1;
	
	/** It may be applicable. */
	int MAY_APPLICABLE=0;
	
	/** Content is not applicable. */
	int NOT_APPLICABLE=-1;

	/**
	 * Returns the id of serializer.
	 * 
	 * @return the id
	 */
	public String getId();
	
	/**
	 * Returns the configuration cell name used in preferences and to select the serializer.
	 * 
	 * @return the configuration name
	 */
	public String getConfigurationName();
}
