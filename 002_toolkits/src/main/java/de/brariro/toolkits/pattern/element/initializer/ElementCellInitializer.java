package de.brariro.toolkits.pattern.element.initializer;

import de.brariro.toolkits.pattern.element.ICell;

import java.util.ArrayList;
import java.util.List;

public class ElementCellInitializer extends ElementInitializer {
	
	/**
	 * Template cells for the initial children; only their clones reach an element.
	 */
	protected List<ICell> cells = new ArrayList<ICell>();

	/**
	 * Instantiates a new element cell initializer.
	 * 
	 * @param cellType the cell type
	 */
	public ElementCellInitializer(String cellType) {
		super(cellType);
		// init() runs from this constructor, before any subclass constructor body, so subclass
		// fields are still unset there.
		init();
	}

	/* (non-Javadoc)
	 * @see de.brariro.toolkits.pattern.element.initializer.AbstractElementInitializer#getInitialChildren()
	 */
	@Override
	protected List<ICell> getInitialChildren() {
		return cells;
	}

	/**
	 * Called from the constructor; subclasses may add their initial cells here.
	 */
	protected void init() {}
	
	/**
	 * Adds a new cell to the initializer.
	 *
	 * @return the element cell initializer
	 */
	public ElementCellInitializer add(ICell cell) {
		cells.add(cell);
		return this;
	}

}
