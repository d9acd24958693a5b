/*
 * Base for instancers: for one cell type they list creatable variants as grouped informations and
 * create new cells or modifiers that insert them. The cell type is resolved during init; label,
 * description, icon and help fall back to the cell descriptor of that type. Lookups by id scan
 * getAll linearly, and creation runs createOne, then initOne, before results are wrapped into
 * modifiers.
 */
package de.brariro.toolkits.pattern.element.instancer;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.CellDescriptor;
import de.brariro.toolkits.pattern.element.ElementHierarchyModifier;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementModifier;
import de.brariro.toolkits.pattern.information.IInformationGroup;
import de.brariro.toolkits.pattern.registry.AbstractRegistryObject;
import de.brariro.toolkits.pattern.registry.IRegistry;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.ui.part.dialog.Dialogs;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractInstancer<E extends IInstancerInformation, F extends IInformationGroup> extends AbstractRegistryObject implements IInstancer<E,F> {

	private String cellType;

	
	public AbstractInstancer() {super();}


	/**
	 * Instantiates a new abstract instancer.
	 *
	 * @param abstractInstancer the abstract instancer
	 */
	public AbstractInstancer(AbstractInstancer<E,F> abstractInstancer) {
		super(abstractInstancer);
		this.cellType = abstractInstancer != null ?  abstractInstancer.cellType : null;
	}


	@Override
	public boolean init(IRegistry registry) {
		if (!super.init(registry)) return false;
		// Resolution order for the cell type: a value already set, e.g. by the copy constructor,
		// then the registry attribute "cellType", then the class annotation; a null registry skips
		// the middle step.
		if (registry!=null) cellType = Utils.isEmpty(cellType) ? registry.getAttribute("cellType") : cellType;
		cellType = Utils.isEmpty(cellType) ? RegistryAnnotation.Access.annotationInfo(getClass(),"cellType", cellType) : cellType;
		return true;
	}

	@Override public String getCellType() {return cellType;}

	/**
	 * Each descriptive getter prefers the registry object's own value and asks the cell
	 * descriptors only when that value is empty.
	 */
	@Override public String getLabel() { if (Utils.isEmpty(super.getLabel())) return Elements.cells.getLabel(getCellType()); else return super.getLabel(); }

	@Override public String getDescription() { if (Utils.isEmpty(super.getDescription())) return Elements.cells.getDescription(getCellType()); else return super.getDescription(); }

	@Override public String getIconId() { if (Utils.isEmpty(super.getIconId())) return Elements.cells.getIconId(getCellType()); else return super.getIconId(); }

	/**
	 * When neither the registry value nor the descriptor supplies a help URL, the empty registry
	 * value is returned.
	 */
	@Override public String getHelpURL() { if (Utils.isEmpty(super.getHelpURL())) {CellDescriptor type = Elements.cells.get(getCellType()); if (type!=null && type.getHelpURL()!=null) return type.getHelpURL(); }; return super.getHelpURL(); }

	/**
	 * Only a null source is supported; any actual source object makes this return false.
	 */
	@Override public boolean supports(Object source, Object parent)  {if (source == null) return true;else return false;}
	
	// Informations ******************************
	
	@Override public boolean isEmpty() { return getAll().isEmpty();}

	/**
	 * get compares ids with equals in getAll order, so with duplicate ids the first entry wins;
	 * getLabel(String) and its siblings look the id up twice.
	 */
	@Override public boolean containsId(String id) { return get(id) != null;}

	@Override public String[] getAllIds() {String[] result = new String[getAll().size()];int index = 0;for (IInstancerInformation information : getAll())result[index++] = information.getId();return result;}

	@Override public int size() { return getAll().size();}

	/**
	 * Out-of-range indexes return null; e.g. with three entries, getId(3) and getId(-1) both give
	 * null.
	 */
	@Override public String getId(int index) {String[] ids = getAllIds();if (ids != null && index >= 0 && index < ids.length) return ids[index]; else return null;}

	@Override public String getDefaultId() { return getCellType();}

	@Override public String getLabel(String id) { if (containsId(id)) return get(id).getLabel(); else return null; }

	@Override public String getDescription(String id) {if (containsId(id)) return get(id).getDescription(); else return null; }

	/**
	 * The id is not consulted: every id gets the cell type's icon.
	 */
	@Override public String getIconId(String id) { return Elements.cells.getIconId(getCellType());}

	@Override public String getHelpURL(String id) { if (containsId(id)) return get(id).getHelpURL(); else return null; }

	@SuppressWarnings("unchecked")
	@Override public E get(String id) {for (IInstancerInformation information : getAll())if (information.getId().equals(id)) return (E) information;return null;}

	/**
	 * Empty by default, so without an override every lookup here finds nothing and size is 0.
	 */
	@Override public Collection<E> getAll() {return Collections.EMPTY_LIST;}

	/**
	 * Unknown ids are kept as null entries, so the result has ids.length elements.
	 */
	@Override public Collection<E> get(String[] ids) {List<E> result = new ArrayList<E>();for (String id : ids) result.add(get(id));return result;}

	@Override public Iterator<E> iterator() {return getAll().iterator();}
	
	// Groups******************************

	@Override
	public List<F> getAllGroups() {
		return Collections.EMPTY_LIST;
	}

	@Override
	public List<E> getAllWithGroup(F group) {
		// Each match is re-fetched through get(id), which yields the first entry carrying that id,
		// not necessarily the matching one.
		List<E> result = new ArrayList<E>();
		for (IInstancerInformation information : getAll())
			if (information.belongsTo(group))
				result.add(get(information.getId()));
		return result;
	}
	
	
	@Override public String getDialogId(String id) { return Dialogs.getForCellType(getCellType()); }
	
	@Override public ITlkControlProvider getControls(String id) {String dialogId = getDialogId(id);return dialogId != null ? Dialogs.getControls(dialogId):null; }
	
	/**
	 * initOne runs only for a successfully created cell, letting subclasses adjust the new cell
	 * per id and parent.
	 */
	@Override public ICell createOne(String id, ICell parent) {ICell cell = Elements.cells.newInstance(getCellType());if (cell != null) {initOne(id,cell,parent);return cell; } else return null;}

	/**
	 * Init one.
	 *
	 * @param id the id
	 * @param cell the cell
	 * @param parent the parent
	 */
	protected void initOne(String id, ICell cell, ICell parent) {}
	
	@Override public List<ICell> create(String id, ICell parent) { return Elements.getCells(createOne(id, parent));}
	
	// Modifiers ******************************

	@Override public IElementModifier createAddModifier(String id, IElement parent, String[] templateIds) {
		// The parent cell is passed to creation only when the parent is bound and is a cell; a
		// null modifier means nothing was created or the parent is unbound.
		ICell parentCell = parent.isBound() && parent.isCell() ? parent.asCell(): null; 
		List<ICell> newCells = create(id, parentCell);
		if (!newCells.isEmpty()) if (parent.isBound()) return ElementHierarchyModifier.add(parent,newCells,templateIds);
		return null;
	}

	/**
	 * Same as the add variant, but the new cells go in at the given index.
	 */
	@Override public IElementModifier createInsertModifier(String id, IElement parent, String[] templateIds, int index) {
		ICell parentCell = parent.isBound() && parent.isCell() ? parent.asCell(): null; 
		List<ICell> newCells = create(id, parentCell);
		if (!newCells.isEmpty()) if (parent.isBound()) return ElementHierarchyModifier.insert(parent,newCells,index,templateIds);
		return null;
	}

	


	
}
