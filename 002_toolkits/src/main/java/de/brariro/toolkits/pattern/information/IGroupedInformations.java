package de.brariro.toolkits.pattern.information;

/**
 * 
 * Helps to group {@link IGroupedInformation}s<br>
 *
 */
public interface IGroupedInformations<E extends IGroupedInformation, F extends IInformationGroup> extends IInformations<E>, IInformationGroups<F, E> {

	/** No group. */
	static final InformationGroup NO_GROUP = null;

	/** The default group. */
	static final InformationGroup DEFAULT_GROUP = new InformationGroup("default","");
}
