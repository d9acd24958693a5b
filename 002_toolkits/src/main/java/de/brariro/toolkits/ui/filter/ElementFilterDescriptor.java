/*
 * Registry entry for one filter that also serves as instancer information. It belongs only to the
 * default information group and declares no groups of its own. It hands out the filter instancer
 * found under its fixed key in Elements.instancers, and it builds a new ElementFilterCell from its
 * own id, label and description.
 */
package de.brariro.toolkits.ui.filter;

import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancerInformation;
import de.brariro.toolkits.pattern.information.IGroupedInformations;
import de.brariro.toolkits.pattern.information.IInformationGroup;
import de.brariro.toolkits.pattern.registry.RegistryDescriptor;

import java.util.Collections;
import java.util.List;

public class ElementFilterDescriptor extends RegistryDescriptor<IElementFilter>
		implements IInstancerInformation {

	@Override
	public List<IInformationGroup> getGroups() {
		return Collections.EMPTY_LIST;
	}

	@Override
	public boolean belongsTo(IInformationGroup info) {
		return info == IGroupedInformations.DEFAULT_GROUP;
	}

	@Override
	public IInstancer<? extends IInstancerInformation, ?> getInstancer() {
		return (IInstancer) Elements.instancers.get("de.brariro.eclipse.toolkits.instancer.filter");
	}

	@Override
	public String getInstancerId() {
		return null;
	}

	public ICell createCell(IElement element) {
		ElementFilterCell chipCell = new ElementFilterCell();
		// Copying the descriptor id lets ElementFilters.createFilter resolve this same descriptor
		// again from the cell.
		chipCell.id = getId();
		chipCell.setName(getLabel());
		chipCell.description = getDescription();
		return chipCell;
	}

}
