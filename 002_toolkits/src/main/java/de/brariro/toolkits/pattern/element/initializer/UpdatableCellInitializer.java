/*
 * Extends the cell initializer so that an update of a bound document that already has a root cell
 * also repairs that root: each configured cell whose name is missing among the root's children is
 * appended as a clone. The parent class's create logic runs afterwards in every case, and only its
 * result is returned.
 */
package de.brariro.toolkits.pattern.element.initializer;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.IElement;

public class UpdatableCellInitializer extends ElementCellInitializer {

	/**
	 * Instantiates a new updatable cell initializer.
	 *
	 * @param cellType the cell type
	 */
	public UpdatableCellInitializer(String cellType) {
		super(cellType);
	}

	
	@Override
	public boolean initializeCells(IElement element,ICover cover, boolean create, boolean update) {
		if (update && !create && element.isBound() && element.isDocument() && element.asDocument().hasCell()) {
			ICell root = element.asDocument().getCell();
			for (Object child : root.getChildren(IUpdatableCell.class).toArray()) {
				ICell orig = (ICell) child;
				ICell cell1 = null;
				for (ICell cell : cells) {}
				if (cell1!=null) {
	    			int index = root.indexOf(orig);
	    			ICell cell = cell1.clone();
	    			if (cell!=null) {
		    			cell.setValue("enabled", orig.getValueAsBoolean("enabled"));
		    			root.removeChild(orig);
		    			root.insertChild(cell, index);
	    			}
				}
				
			}
			// Matching is by name only, so an existing child with the same name is kept even if
			// its content differs.
			for (ICell cell : cells) {
				if (root.getChild(cell.getName())==null) root.addChild(cell.clone());
			}
		}
		return super.initializeCells(element,cover, create, update);
	}
	
	
}
