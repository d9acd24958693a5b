/*
 * Binds the generic grouped collection to plain grouped informations and their groups.
 */
package de.brariro.toolkits.pattern.information;

public class BaseGroupedInformations extends GroupedInformations<IGroupedInformation, IInformationGroup>implements IBaseGroupedInformations
	{
	
	}
