package de.brariro.toolkits.pattern.information;

/**
 * Extends Information directly rather than InformationGroup, so it is not an instance of that
 * class. Type tests must use IInformationGroup.
 */
public class InformationGroupWithHelp extends Information implements IInformationGroup, IInformationHelp
	{
	
	protected String helpUrl;
	
	public InformationGroupWithHelp()
		{
		}
	
	public InformationGroupWithHelp(IInformation base)
		{
		super(base);
		this.helpUrl = helpURL;
		}
	
	public InformationGroupWithHelp(String id, String label, String description, String iconId)
		{
		super(id, label, iconId, description);
		}
	
	public InformationGroupWithHelp(String id, String label, String description)
		{
		super(id, label, null, description);
		}
	
	public InformationGroupWithHelp(String id)
		{
		super(id);
		}
	
	/**
	 * Besides the copy of a base, the only constructor that sets the help URL. Every other
	 * constructor leaves it null.
	 */
	public InformationGroupWithHelp(String id, String label, String description, String iconURI, String helpUrl)
		{
		super(id, label, iconURI, description);
		this.helpUrl = helpUrl;
		}
	
	@Override
	public String getHelpURL()
		{
		return helpUrl;
		}
	
	}
