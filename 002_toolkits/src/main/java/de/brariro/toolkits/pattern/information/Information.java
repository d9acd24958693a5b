/*
 * A plain value holder for id, label, icon id, description and help URL. It is filled from
 * positional strings, copied from another IInformation, or set by subclasses through the protected
 * fields, and equals compares all five fields.
 */
package de.brariro.toolkits.pattern.information;

import de.brariro.toolkits.core.Utils;

public class Information implements IInformation {

	protected String id;
	protected String label;
	protected String iconId;
	protected String description;
	protected String helpURL;

	public Information() {
		super();
	}

	public Information(String id) {
		super();
		this.id = id;
	}

	/**
	 * The values are positional: label, icon id, description, help URL, and any missing trailing
	 * ones stay null. For example, ("a", "A", "icon") gives label A and icon id icon, with no
	 * description or help URL.
	 */
	public Information(String id, String... values) {
		super();
		this.id = id;
		this.label = values != null && values.length > 0 ? values[0] : null;
		this.iconId = values != null && values.length > 1 ? values[1] : null;
		this.description = values != null && values.length > 2 ? values[2] : null;
		this.helpURL = values != null && values.length > 3 ? values[3] : null;
	}
	
	public Information(IInformation dsc) {
		super();
		if (dsc != null) {
			id = dsc.getId();
			label = dsc.getLabel();
			iconId = dsc.getIconId();
			description = dsc.getDescription();
			helpURL = dsc.getHelpURL();
		}
		
	}
	
	/**
	 * Passes values[0] to values[3] to the handler's four parameters in order, substituting null
	 * for each one that is missing; entries beyond the fourth are ignored.
	 */
	public static void extract(IInformationsExtract extractor,String... values) {
		extractor.handle(values != null && values.length > 0 ? values[0] : null,
			    values != null && values.length > 1 ? values[1] : null,
			    values != null && values.length > 2 ? values[2] : null,
				values != null && values.length > 3 ? values[3] : null);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getLabel() {
		return label;
	}
	
	@Override
	public String getDescription() {
		return description;
	}
	
	@Override
	public String getIconId() {
		return iconId;
	}
	
	@Override
	public String getHelpURL() {
		return helpURL;
	}

	@Override
	public boolean equals(Object pObject) {
		// Any Information subclass can match, so an InformationGroup equals a plain Information
		// with the same field values.
		if (!(pObject instanceof Information))
			return false;
		
		Information check = (Information)pObject;
		
		// Id
		if (!Utils.equals(id, check.id))
			return false;
		
		// Label
		if (!Utils.equals(label, check.label))
			return false;
		
		// Description
		if (!Utils.equals(description, check.description))
			return false;
		
		// Icon-Id
		if (!Utils.equals(iconId, check.iconId))
			return false;
		
		// Help URL
		if (!Utils.equals(helpURL, check.helpURL))
			return false;
		
		return true;
	}
	
	@Override
	public String toString() {
		// Shows the label, which may be null.
		return getLabel();
	}
	
	public interface IInformationsExtract {
		public void handle(String id,String label,String icodId,String description);
	}

}
