/*
 * Instancer for filter cells that lists all registered filter descriptors. As groups, it offers
 * the cell descriptors to which at least one filter descriptor belongs. The group list is computed
 * once in the constructor, so descriptors registered afterwards are not reflected. createOne
 * builds nothing and returns null.
 */
package de.brariro.toolkits.ui.filter;

import de.brariro.toolkits.pattern.element.CellDescriptor;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.instancer.AbstractInstancer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FilterInstancer extends
		AbstractInstancer<ElementFilterDescriptor, CellDescriptor> {

	List<CellDescriptor> groups = new ArrayList<CellDescriptor>();

	public FilterInstancer() {
		for (CellDescriptor group : Elements.cells.getAll()) {
			for (ElementFilterDescriptor chipDescriptor : ElementFilters.filters
					.getAll()) {
				if (chipDescriptor.belongsTo(group)) {
					groups.add(group);
					// Breaking after the first match adds each group only once.
					break;
				}
			}
		}
	}

	@Override
	public String getCellType() {
		return ElementFilterCell.TYPE;
	}

	@Override
	public Collection<ElementFilterDescriptor> getAll() {
		return ElementFilters.filters.getAll();
	}

	@Override
	public List<CellDescriptor> getAllGroups() {
		return groups;
	}

	@Override
	public ICell createOne(String id, ICell parentCell) {
		return null;
	}

}
