/*
 * Cell with a free-text description field, labelled through the nested description holder;
 * getDescription returns the value as it is, and null when it is unset.
 */
package de.brariro.toolkits.pattern.element.cells;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.Cell;
import de.brariro.toolkits.pattern.element.FieldAnnotation;

public class DescriptionCell extends Cell {

	@FieldAnnotation(annotation = description.class)
	public String description;

	public DescriptionCell() {
		super();
	}

	@Override
	public String getDescription() {
		return description;
	}


	// --------------------------------------------------------------------------
	// Subclasses
	// --------------------------------------------------------------------------
	static class description {
		/**
		 * Constants the field annotation refers to for the description field's label and
		 * explanatory text.
		 */
		public final static String label = I18n.General_Description;
		public final static String description = I18n.General_Description_Description;
	}

}
