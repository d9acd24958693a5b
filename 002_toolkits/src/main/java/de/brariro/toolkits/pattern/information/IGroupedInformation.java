/*
 * An information that can belong to several groups and can be asked about membership.
 */
package de.brariro.toolkits.pattern.information;

import java.util.List;

public interface IGroupedInformation extends IInformation
	{
	List<IInformationGroup> getGroups();
	
	boolean belongsTo(IInformationGroup group);
	}
