/*
 * Cell registered under the type filter.element that configures one filter. id names its
 * registered descriptor, properties is marked as affected by id, and mode takes MODE_NORMAL or
 * MODE_INVERSE.
 */
package de.brariro.toolkits.ui.filter;

import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.cells.EnableDescriptionCell;

@CellAnnotation(id = ElementFilterCell.TYPE)
public class ElementFilterCell extends EnableDescriptionCell {
	
	public static final String TYPE = "filter.element";

	public String id;

	@FieldAnnotation(affectedBy={"id"}) public String[][] properties;
	
	public static final int MODE_NORMAL = 0;
	public static final int MODE_INVERSE = 1;
	public int mode;

	
}
