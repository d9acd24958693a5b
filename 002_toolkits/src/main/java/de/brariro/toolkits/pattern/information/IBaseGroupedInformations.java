package de.brariro.toolkits.pattern.information;

/**
 * Names the grouped collection contract for plain grouped informations and groups.
 */
public interface IBaseGroupedInformations extends IGroupedInformations<IGroupedInformation, IInformationGroup>
	{

	}
