/*
 * Exposes a help URL for anything that offers help; implementations may return null.
 */
package de.brariro.toolkits.pattern.information;

public interface IInformationHelp
	{
	String getHelpURL();

	}
