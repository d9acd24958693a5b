/*
 * Cell carrying public project metadata fields, including a two-dimensional tag table.
 */
package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.core.Utils;

/**
 * A abstract project application cell.
 *
 */
public class AbstractProjectCell extends Cell {

	public String title;

	public String subject;

	public String author;

	public String company;

	/**
	 * Filled from Utils.now() whenever an instance is constructed.
	 */
	public String created = Utils.now();

	public String description;

	public String[][] tags;

}
