/*
 * Keeps Informations entries together with an ordered list of known groups, each group held once.
 * Adding an element, directly or through addAll, merges that element's groups into the list, and
 * getAllWithGroup filters entries by belongsTo.
 */
package de.brariro.toolkits.pattern.information;

import java.util.ArrayList;
import java.util.List;

/**
 * Helps to group {@link IGroupedInformation}s<br>
 * 
 */
public class GroupedInformations<E extends IGroupedInformation, F extends IInformationGroup> extends Informations<E> implements IGroupedInformations<E, F> {

	private List<F> groups = new ArrayList<F>();

	public void clear() {
		super.clear();
		groups.clear();
	}

	public void add(F pGroup) {
		groups.add(pGroup);
	}

	@Override
	public GroupedInformations<E, F> add(E pGroupedObject) {
		super.add(pGroupedObject);
		// Each group is cast to F without a check, so elements are expected to carry groups of
		// type F.
		for (IInformationGroup group : pGroupedObject.getGroups())
			if (!groups.contains(group))
				groups.add((F) group);
		return this;
	}

	@Override
	public GroupedInformations<E, F> addAll(IInformations<E> pGroupedObjects) {
		// The groups of a grouped source are merged first, including groups that no element uses.
		// super.addAll then calls the overridden add for each new id, which merges the element's
		// groups too.
		if (pGroupedObjects instanceof IGroupedInformations<?, ?>)
			for (IInformationGroup group : ((IGroupedInformations<E, F>) pGroupedObjects).getAllGroups())
				if (!groups.contains(group))
					groups.add((F) group);
		super.addAll(pGroupedObjects);
		return this;
	}

	@Override
	public List<F> getAllGroups() {
		return groups;
	}

	@Override
	public List<E> getAllWithGroup(F pGroup) {
		List<E> result = new ArrayList<E>();
		for (E o : getAll())
			if (o.belongsTo(pGroup))
				result.add(o);
		return result;
	}

	@Override
	public String toString() {
		StringBuilder info = new StringBuilder();
		info.append("Groups :");
		for (IInformationGroup group : getAllGroups())
			info.append(group.getId() + " ");
		info.append(" -- Informations :");
		for (IGroupedInformation o : getAll())
			info.append(o.getId() + " ");
		return info.toString();
	}
}
