package de.brariro.toolkits.pattern.element.instancer;

import de.brariro.toolkits.pattern.information.GroupedInformation;
import de.brariro.toolkits.pattern.information.IInformationGroup;

import java.util.List;

/**
 * Grouped information entry that keeps a reference to the instancer it belongs to.
 */
public class BaseInstancerInformation extends GroupedInformation implements IInstancerInformation {
	
	private IInstancer<? extends IInstancerInformation, ?> instancer;

	/**
	 * Instantiates a new base instancer information.
	 *
	 * @param instancer the instancer
	 * @param group the group
	 * @param id the id
	 * @param text the text
	 */
	public BaseInstancerInformation(IInstancer<? extends IInstancerInformation, ?> instancer, IInformationGroup group, String id, String... text) {
		super(group, id,text);
		this.instancer = instancer;
	}

	/**
	 * Instantiates a new base instancer information.
	 *
	 * @param instancer the instancer
	 * @param group the group
	 * @param id the id
	 */
	public BaseInstancerInformation(IInstancer<? extends IInstancerInformation, ?> instancer, IInformationGroup group, String id) {
		// Without text arguments, the icon id comes from the instancer for this id; a null
		// instancer leaves it null.
		super(group, id);
		this.instancer = instancer;
		iconId = instancer != null ? instancer.getIconId(id) : null;
	}
	
	
	
	/**
	 * Instantiates a new base instancer information.
	 *
	 * @param instancer the instancer
	 * @param groups the groups
	 * @param id the id
	 * @param text the text
	 */
	public BaseInstancerInformation(IInstancer<? extends IInstancerInformation, ?> instancer, List<IInformationGroup> groups, String id, String... text) {
		super(groups, id,text);
		this.instancer = instancer;
	}

	/**
	 * Instantiates a new base instancer information.
	 *
	 * @param instancer the instancer
	 * @param groups the groups
	 * @param id the id
	 */
	public BaseInstancerInformation(IInstancer<? extends IInstancerInformation, ?> instancer, List<IInformationGroup> groups, String id) {
		super(groups, id);
		this.instancer = instancer;
		iconId = instancer != null ? instancer.getIconId(id) : null;
	}

	@Override public IInstancer<? extends IInstancerInformation, ?> getInstancer() {return instancer;}

	/**
	 * Returns an empty string rather than null when there is no instancer.
	 */
	@Override public String getInstancerId() {return instancer != null ? instancer.getId() : "";}



	
}
