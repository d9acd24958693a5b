/*
 * Marks an information that serves as a group and adds no members.
 */
package de.brariro.toolkits.pattern.information;

public interface IInformationGroup  extends IInformation
	{
	
	}
