/*
 * Contract for creating cells of one cell type from an id chosen among its grouped informations,
 * either as loose cells or wrapped in add and insert modifiers for an element, plus the dialog and
 * controls used to edit them.
 */
package de.brariro.toolkits.pattern.element.instancer;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementModifier;
import de.brariro.toolkits.pattern.information.IGroupedInformations;
import de.brariro.toolkits.pattern.information.IInformationGroup;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

import java.util.List;

public interface IInstancer<E extends IInstancerInformation, F extends IInformationGroup> extends IRegistryObject.Init, IGroupedInformations<E,F>{

	String getCellType();

	String getDialogId(String id);

	ITlkControlProvider getControls(String id);

	@Override String getIconId(String id);
	
	/**
	 * Creates the variant named by getDefaultId, which AbstractInstancer sets to the cell type.
	 */
	default ICell createDefaultOne(ICell parent) { return createOne(getDefaultId(), parent);}

	ICell createOne(String id,ICell parent);
	
	List<ICell> create(String id, ICell parent);

	IElementModifier createAddModifier(String id, IElement parent, String[] templateIds);

	IElementModifier createInsertModifier(String id, IElement parent, String[] templateIds, int index);

}
