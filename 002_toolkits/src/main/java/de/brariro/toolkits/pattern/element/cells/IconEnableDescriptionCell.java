/*
 * Extends the enabled description cell with an optional icon id and a comma-separated tag string.
 * An unset icon falls back to the inherited default, and hasDefaultIconId reports that case.
 */
package de.brariro.toolkits.pattern.element.cells;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.general.IDefaultIconId;
import de.brariro.toolkits.pattern.general.IEnabled;
import de.brariro.toolkits.pattern.general.ITagged;

public class IconEnableDescriptionCell extends EnableDescriptionCell implements IEnabled, ITagged, IDefaultIconId {

	@FieldAnnotation(annotation = iconId.class)
	public String iconId;

	@FieldAnnotation(annotation = tags.class)
	public String tags;

	public IconEnableDescriptionCell() {
		super();
	}

	// --------------------------------------------------------------------------
	// Getter / Setter
	// --------------------------------------------------------------------------

	@Override
	public String getIconId() {
		return iconId != null ? iconId : super.getIconId();
	}

	@Override
	public boolean hasDefaultIconId() {
		// True exactly when getIconId falls back to the superclass value.
		return iconId == null;
	}

	@Override
	public String[] getTagArray() {
		// Splits on bare commas without trimming: "a, b" gives "a" and " b", "a,b," gives two
		// entries because trailing empties are dropped, and an empty string gives one empty tag.
		// Null gives an empty array.
		return tags != null ? tags.split(",") : new String[0];
	}

	@Override
	public String getTags() {
		return tags;
	}

	// --------------------------------------------------------------------------
	// Subclasses
	// --------------------------------------------------------------------------
	static class tags {
		public final static String label = I18n.General_Tags;
		public final static String description = I18n.General_Tags_Description;
	}

	static class iconId {
		public final static String label = I18n.General_Icon;
		public final static String description = I18n.General_Icon_Description;
	}

}
