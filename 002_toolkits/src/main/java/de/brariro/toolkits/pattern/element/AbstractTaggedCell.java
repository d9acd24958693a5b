package de.brariro.toolkits.pattern.element;

/**
 * A abstract tagged application cell.
 *
 */
public class AbstractTaggedCell extends Cell {

	/**
	 * Unlike AbstractProjectCell.tags this is a flat array, and it is marked with FieldAnnotation.
	 */
	@FieldAnnotation
	public String[] tags;

}
