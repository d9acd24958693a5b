/*
 * Adds group membership to Information. The constructors copy or wrap the given groups into a
 * private list, getGroups and belongsTo read that list, and subclasses change it through addGroup
 * and removeGroup.
 */
package de.brariro.toolkits.pattern.information;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupedInformation extends Information implements IGroupedInformation {

	private List<IInformationGroup> groups;

	public GroupedInformation(List<IInformationGroup> pGroups, String pId) {
		super(pId);
		// Copies the list, so later changes to the caller's list do not affect membership; a null
		// list leaves groups null.
		groups = pGroups != null ? new ArrayList<IInformationGroup>(pGroups) : null;
	}

	public GroupedInformation(List<IInformationGroup> pGroups, String pId, String... values) {
		super(pId, values);
		groups = pGroups != null ? new ArrayList<IInformationGroup>(pGroups) : null;
	}

	public GroupedInformation(IInformationGroup pGroup, String pId) {
		super(pId);
		if (pGroup != null) {
			groups = new ArrayList<IInformationGroup>();
			groups.add(pGroup);
		}
	}

	public GroupedInformation(IInformationGroup pGroup, String pId, String... values) {
		super(pId, values);
		if (pGroup != null) {
			groups = new ArrayList<IInformationGroup>();
			groups.add(pGroup);
		}
	}

	public GroupedInformation(IGroupedInformation pDescription) {
		super(pDescription);
		groups = new ArrayList<IInformationGroup>();
		if (pDescription != null)
			groups.addAll(pDescription.getGroups());
	}

	@Override
	public List<IInformationGroup> getGroups() {
		// Returns the internal list itself when present, not a copy, and an empty list while no
		// group has been set.
		return groups != null ? groups : Collections.EMPTY_LIST;
	}

	@Override
	public boolean belongsTo(IInformationGroup pGroup) {
		// Membership uses List.contains, so a group matches by equals, which for Information
		// compares all five fields.
		return groups != null ? groups.contains(pGroup) : false;
	}

	protected void addGroup(IInformationGroup pGroup) {
		if (pGroup != null && groups == null)
			groups = new ArrayList<IInformationGroup>();
		groups.add(pGroup);
	}

	protected void removeGroup(IInformationGroup pGroup) {
		if (pGroup != null && groups != null)
			groups.remove(pGroup);
	}

}
