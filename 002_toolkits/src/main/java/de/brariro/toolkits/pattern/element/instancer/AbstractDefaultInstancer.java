/*
 * Builds the list of creatable variants for one cell type: a default entry plus one entry per
 * stored template of that type, each tagged with its group. The lists are rebuilt whenever init
 * runs, which happens after registry initialization and on every preference change, and createOne
 * maps template ids back to cloned template cells.
 */
package de.brariro.toolkits.pattern.element.instancer;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.information.IInformationGroup;
import de.brariro.toolkits.pattern.information.InformationGroup;
import de.brariro.toolkits.pattern.registry.IRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbstractDefaultInstancer extends AbstractInstancer<IInstancerInformation, IInformationGroup> implements IBaseInstancer {

	
    protected List<IInstancerInformation> informations = new ArrayList<IInstancerInformation>();
	
    protected List<IInformationGroup> groups = new ArrayList<IInformationGroup>();

	protected static final String TEMPLATES = "templates";
	
	protected static final InformationGroup TEMPLATE_GROUP  = new InformationGroup(TEMPLATES, I18n.General_Templates,I18n.General_Templates_IconId,I18n.General_Templates_Description,I18n.General_Templates_HelpURL);
	
	/**
	 * Keeps TEMPLATE_GROUP in the group list at most once per rebuild, and only when at least one
	 * template exists.
	 */
	protected boolean templateGroupAdded;

	
	public AbstractDefaultInstancer() {super();}

	/**
	 * Instantiates a new default instancer as a copy of the given one.
	 *
	 * @param abstractInstancer the abstract instancer
	 */
	public AbstractDefaultInstancer(AbstractDefaultInstancer abstractInstancer) {
		super(abstractInstancer);
		if (abstractInstancer!=null)  {
			// Copies the list entries, not the entry objects, so both instancers share the same
			// information and group instances until either rebuilds its lists.
			this.informations.addAll(abstractInstancer.informations);
			this.groups.addAll(abstractInstancer.groups);
		}
	}

	@Override
	public boolean init(IRegistry registry) {
		if (!super.init(registry)) return false;
		init();
		return true;
	}

	
	protected void init() {
		// Clearing first keeps repeated calls from piling up duplicate entries.
		groups.clear();
		informations.clear();
		templateGroupAdded = false;
		groups.add(DEFAULT_GROUP);
		informations.add(new BaseInstancerInformation(this,DEFAULT_GROUP,getDefaultId(),getLabel(),getIconId(),getDescription(),getHelpURL()));
		ICell cell = Elements.templates != null ? Elements.templates.getPreferences(): null;
		if (cell!=null) for (ICell icell : cell.getChildren(getCellType())) {
			if (!templateGroupAdded) groups.add(TEMPLATE_GROUP);
			templateGroupAdded = true;
			// Template ids are TEMPLATES followed by the cell's index, e.g. "templates2";
			// createOne passes that number back to getChild on the preferences cell.
			informations.add(new BaseInstancerInformation(this,TEMPLATE_GROUP,TEMPLATES+icell.index(),icell.getLabel(),icell.getIconId(),icell.getDescription(),icell.getHelpURL()));
		}
	}


	@Override
	public void preferenceModified(IElementEvent event) {
		init();
	}

	/**
	 * Returns the default group.
	 */
	protected IInformationGroup getDefaultGroup() {
		return DEFAULT_GROUP;
	}

	/**
	 * Returns all informations.
	 */
	@Override
	public Collection<IInstancerInformation> getAll() {
		// Returns the live list itself, so it reflects the latest rebuild.
		return informations;
	}


	

	/**
	 * Returns all groups.
	 */
	@Override
	public List<IInformationGroup> getAllGroups() {
		return groups;
	}

	
	@Override
	public ICell createOne(String id, ICell parent) {
		// An id like "templates2" clones preference child 2; a non-numeric suffix is parsed with
		// -1 as the fallback, and any miss falls through to a new cell of the cell type.
		if (id.startsWith(TEMPLATES)) {
			ICell preferences = Elements.templates != null ? Elements.templates.getPreferences(): null;
			if (preferences != null) {
				ICell cell = preferences.getChild(Utils.parseInt(id.substring(TEMPLATES.length()), -1));
				if (cell != null) return cell.clone();
			}
		}
		return super.createOne(id, parent);

	}
	


}
