/*
 * Lists a set of informations as table rows, one row per information. The first column can show
 * each information's label, and further columns read values through the descriptors given to
 * initColumnDataSources, which may be property names, reflective fields or methods, or cell
 * descriptors. Selecting a single row writes a fragment URI of its id back as the controller's
 * value, and a string selection is mapped back to the row with that id.
 */
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.general.ITagged;
import de.brariro.toolkits.pattern.general.ITooltipProvider;
import de.brariro.toolkits.pattern.information.IGroupedInformation;
import de.brariro.toolkits.pattern.information.IInformation;
import de.brariro.toolkits.pattern.information.IInformations;
import de.brariro.toolkits.ui.part.ITlkPart;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Class InformationTableController.
 * 
 */
public class InformationTableController extends AbstractTableController<IInformations<? extends IInformation>, IInformation> {

    /**
     * When true, column 0 shows the label and every data source moves one column to the right.
     */
    private boolean useNameAsFirstSource = true;
    private Object[] columnDataSources;
    /**
     * Serves as the table input in place of the inherited value object; it stays null until
     * setInformations is called, and a null input gives an empty table.
     */
    private IInformations<? extends IInformation> informations;
    

    /**
     * Instantiates a new information table controller.
     * 
     * @param part
     * 			the part
     * @param valueObject
     * 			the valueObject
     */
    public InformationTableController(ITlkPart part, Object valueObject) {
        super(part, valueObject);
    }

    /**
     * Instantiates a new information table controller.
     * 
     * @param part
     * 			the part
     * @param valueObject
     * 			the valueObject
     * @param informations
     * 			the informations
     */
    public InformationTableController(ITlkPart part, Object valueObject, IInformations<? extends IInformation> informations) {
        super(part, valueObject);
        setInformations(informations);
    }

    // ################################################################
    // Rapid Java
    // ################################################################

    /**
     * Sets the informations.
     * 
     * @param informations
     * 			the informations
     * @return 
     * 	this controller
     */
    public InformationTableController setInformations(IInformations<? extends IInformation> informations) {
	this.informations = informations;
	return this;
    }

    /**
     * Inits the column data sources.
     * 
     * @param useNameAsFirstSource
     * 			the use name as first source
     * @param columnDataSources
     * 			the column data sources
     * @return 
     * 	this controller
     */
    public InformationTableController initColumnDataSources(boolean useNameAsFirstSource, Object... columnDataSources) {
	this.useNameAsFirstSource = useNameAsFirstSource;
	this.columnDataSources = columnDataSources;
	return this;
    }

    // ################################################################
    // General handling
    // ################################################################

    @Override
    protected String[] getContextMenuHideTags() {
	return new String[] { "add", "insert", "clone", "edit", "rename", "updown" };
    }

    protected IInformations<? extends IInformation> informations() {
	return informations;
    }

    @Override
    protected IInformations<? extends IInformation> getValueObject() {
	return informations();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List<IInformation> getAllRowObjects(IInformations<? extends IInformation> value) {
	// The rows are copied into a new list; a null value, or one that is not an informations set,
	// gives an empty list.
	return (List<IInformation>) (value instanceof IInformations ? new ArrayList<>(((IInformations<?>) value).getAll()) : Collections.emptyList());
    }

    @Override
    protected void applyDataTooltip(int item, int cell) {
	IInformation information = getRowObject(item);
	// Only the label column gets a tooltip, and only when names are shown in it.
	if (information != null && useNameAsFirstSource && cell == 0) {
	    applyTooltip(ITooltipProvider.providerTooltipMessage(I18n.General_Label, information), 0, null, 0x10);
	}
    }

    @Override
    protected String getLead(int item, IInformation information) {
	// Without a prefix no lead text is shown; for example, prefix "#" with offset 1 labels row 0
	// as "#1".
	return leadPrefix != null ? (leadPrefix + String.valueOf(item + leadOffset)) : null;
    }

    @Override
    protected String getIconId(int item, IInformation information) {
	return information != null ? information.getIconId() : null;
    }

    @Override
    protected Object getDataValue(int item, IInformation information, int cell, String property) {
	if (information == null)
	    return null;
	// Example with names enabled: cell 0 returns the label, and cell 2 becomes index 1 and reads
	// columnDataSources[1]. Indices outside the configured sources, or no sources at all, give
	// null.
	if (cell == 0 && useNameAsFirstSource)
	    return information.getLabel();

	if (useNameAsFirstSource)
	    cell--;

	if (columnDataSources == null || cell < 0 || cell >= columnDataSources.length)
	    return null;

	return readInformationValue(information, columnDataSources[cell]);
    }

    @Override
    protected List<IInformation> getToBeSelectedRowObjects(Object selection, IInformations<? extends IInformation> input) {
	List<IInformation> list = new ArrayList<>();
	// A non-string selection passes null on, and at most one row comes back: the one whose id the
	// input contains.
	String tableId = IElement.purgeFragment(selection instanceof String ? (String) selection : null);
	if (input != null && input.containsId(tableId))
	    list.add(input.get(tableId));
	return list;
    }

    @Override
    protected void onSelectionChanged() {
	super.onSelectionChanged();
	// An empty selection leaves the value untouched. The URI is built from the first row even when
	// several are selected, but in that case null is set instead.
	List<IInformation> informations = getSelectedRowObjects();
	if (informations.size() < 1)
	    return;
	String selection = IElement.getFragmentUri(informations.get(0).getId(), (String) null);
	// only a single selected item is passed on as value
	setValue(informations.size() == 1 ? selection : null, true, false, false, false);

    }

    // ################################################################
    // Static handling
    // ################################################################

    protected static Object readInformationValue(IInformation information, Object descriptor) {
	// Four descriptor strings are matched first, the group and tag ones only for informations with
	// those interfaces. Field and Method descriptors are then read reflectively, and any other
	// descriptor goes to readCellValue, for cells only. Any exception along the way results in
	// null.
	try {
	    if ("id".equals(descriptor))
		return information.getId();
	    if ("getDescription".equals(descriptor))
		return information.getDescription();
	    if ("getGroups".equals(descriptor) && information instanceof IGroupedInformation)
		return ((IGroupedInformation) information).getGroups();
	    if ("getTags".equals(descriptor) && information instanceof ITagged)
		return ((ITagged) information).getTags();

	    if (descriptor instanceof Field)
		return ((Field) descriptor).get(information);

	    if (descriptor instanceof Method)
		return ((Method) descriptor).invoke(information);

	    if (!(information instanceof ICell))
		return null;

	    return readCellValue((ICell) information, descriptor);

	} catch (Throwable e) {
	}
	return null;
    }

}
