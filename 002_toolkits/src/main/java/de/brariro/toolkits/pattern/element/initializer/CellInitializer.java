package de.brariro.toolkits.pattern.element.initializer;

import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.IElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class CellInitializer.
 */
public class CellInitializer extends ElementInitializer {

	/**
	 * Template cells. Each is cloned when applied, so the templates themselves are never attached
	 * to a cover.
	 */
	protected List<ICell> cells = new ArrayList<ICell>();

	/**
	 * Instantiates a new cell initializer.
	 * 
	 * @param cellType
	 *            the cell type
	 */
	public CellInitializer(String cellType) {
		super(cellType);
		// Runs after cellType is set, so subclasses can add templates here. Subclass field
		// initializers have not run yet at this point.
		init();
	}

	protected void init() {
	}

	/* (non-Javadoc)
	 * @see de.brariro.toolkits.pattern.element.initializer.IElementInitializer#initializeCells(de.brariro.toolkits.pattern.element.IElement, de.brariro.toolkits.pattern.element.ICover, boolean, boolean)
	 */
	@Override
	public boolean initializeCells(IElement element, ICover cover, boolean initialize, boolean synchronize) {
		// Acts only when initializing a cover that already has a cell, and only if there is at
		// least one template. Otherwise it reports false.
		if (initialize && cover.hasCell() && !cells.isEmpty()) {
			// A cover cell of another type is replaced by a new cellType cell before the templates
			// are added.
			if (cellType != null && !cellType.equals(cover.getCell().getType()))
				cover.setCell(Elements.cells.newInstance(cellType));
			if (cover.hasCell()) {
				for (ICell cell : cells) {
					// Every call appends a fresh set of clones.
					cover.getCell().addChild(cell.clone());
				}
				return true;
			}
			return true;
		}
		return false;
	}

	/**
	 * Adds a template cell.
	 * 
	 * @param cell
	 *            the cell
	 * @return the cell initializer
	 */
	public CellInitializer add(ICell cell) {
		cells.add(cell);
		return this;
	}

}
