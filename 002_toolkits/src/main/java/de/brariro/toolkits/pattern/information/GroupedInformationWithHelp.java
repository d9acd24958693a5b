/*
 * Adds an optional help URL to a grouped information, taken from a copied base or given
 * explicitly, and left null otherwise.
 */
package de.brariro.toolkits.pattern.information;

import java.util.List;

public class GroupedInformationWithHelp extends GroupedInformation implements IInformationHelp
	{
	protected String helpUrl;
	
	/**
	 * Copies the base through super, and takes over its help URL only when the base also
	 * implements IInformationHelp; any other base leaves the URL null.
	 */
	public GroupedInformationWithHelp(IGroupedInformation base)
		{
		super(base);
		
		if (base instanceof IInformationHelp)
			{
			this.helpUrl = ((IInformationHelp) base).getHelpURL();
			}
		}
	
	/**
	 * The parameters list description before iconId, but super receives iconId then description,
	 * so the arguments are passed in a different order here.
	 */
	public GroupedInformationWithHelp(IInformationGroup group, String id, String label, String description, String iconId)
		{
		super(group, id, label, iconId, description);
		}
	
	public GroupedInformationWithHelp(IInformationGroup group, String id, String label, String description)
		{
		super(group, id, label, null, description);
		}
	
	public GroupedInformationWithHelp(IInformationGroup group, String id)
		{
		super(group, id);
		}
	
	/**
	 * The cast selects the super constructor that takes a String id, so the id stays null.
	 */
	public GroupedInformationWithHelp(IInformationGroup group)
		{
		super(group, (String) null);
		}
	
	public GroupedInformationWithHelp(List<IInformationGroup> groups, String id, String label, String description, String iconId)
		{
		super(groups, id, label, iconId, description);
		}
	
	public GroupedInformationWithHelp(List<IInformationGroup> groups, String id, String label, String description)
		{
		super(groups, id, label, null, description);
		}
	
	public GroupedInformationWithHelp(List<IInformationGroup> groups, String id)
		{
		super(groups, id);
		}
	
	public GroupedInformationWithHelp(List<IInformationGroup> groups)
		{
		super(groups, (String) null);
		}
	
	/**
	 * Only this constructor and the list-based six-argument one set the help URL from a parameter.
	 */
	public GroupedInformationWithHelp(IInformationGroup group, String id, String label, String description, String iconId, String helpUrl)
		{
		super(group, id, label, iconId, description);
		this.helpUrl = helpUrl;
		}
	
	public GroupedInformationWithHelp(List<IInformationGroup> groups, String id, String label, String description, String iconId, String helpUrl)
		{
		super(groups, id, label, iconId, description);
		this.helpUrl = helpUrl;
		}
	
	@Override
	public String getHelpURL()
		{
		return helpUrl;
		}
	
	}
