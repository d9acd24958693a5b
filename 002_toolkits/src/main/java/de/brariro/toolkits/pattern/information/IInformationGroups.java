/*
 * Lists all groups and, for one given group, the informations that carry it.
 */
package de.brariro.toolkits.pattern.information;

import java.util.List;

public interface IInformationGroups<E extends IInformationGroup,F extends IInformation> 
	{
	List<E> getAllGroups();
	
	List<F> getAllWithGroup(E group);
	
	}
