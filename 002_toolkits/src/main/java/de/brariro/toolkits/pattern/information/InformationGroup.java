package de.brariro.toolkits.pattern.information;

/**
 * <B>Class:</B><br>
 * 
 * A group that {@link IGroupedInformation}s can belong to.<br>
 * 
 * 
 * 
 */
public class InformationGroup extends Information implements IInformationGroup {
	
	/**
	 * Adds no state; fields and equality come from Information.
	 */
	public InformationGroup() {
		super();
	}

	public InformationGroup(String id) {
		super(id);
	}

	public InformationGroup(String id, String... values) {
		super(id, values);
	}
	
}
