package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.pattern.element.Cell;

/**
 * The Cell describing unknown cells.
 * 
 */
public class UnknownCell extends Cell {
	/** Not known element */
	public UnknownCell() {
	};
}
