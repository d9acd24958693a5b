/*
 * Adds a group name and an optional help link to the icon, tag and enabled description cell. When
 * the help link is set, it replaces the inherited one.
 */
package de.brariro.toolkits.pattern.element.cells;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.general.ITagged;
import de.brariro.toolkits.pattern.information.IGroupedInformation;

public class InformationCell extends IconEnableDescriptionCell implements IGroupedInformation, ITagged.TagInformation {

	@FieldAnnotation(annotation = group.class)
	public String group;

	@FieldAnnotation(annotation = helpUrl.class)
	public String helpUrl;

	public InformationCell() {
		super();
	}

	// --------------------------------------------------------------------------
	// Getter / Setter
	// --------------------------------------------------------------------------

	@Override
	public String getHelpURL() {
		// A null helpUrl defers to the superclass, so only a value that has been set overrides it;
		// an empty string still counts as set.
		return helpUrl != null ? helpUrl : super.getHelpURL();
	}
	
	// --------------------------------------------------------------------------
	// Subclasses
	// --------------------------------------------------------------------------
	static class group {
		/**
		 * Labels for the group and help fields, referred to from their annotations.
		 */
		public final static String label = I18n.General_Group;
		public final static String description = I18n.General_GroupDescription;
	}

	static class helpUrl {
		public final static String label = I18n.General_Help;
		public final static String description = I18n.General_Help_Description;
	}

}
