/*
 * Creates a cell of a configured type for an element's cover and fills it with cloned initial
 * children, while taking the place of an object-to-cell synchronizer whose add, remove and
 * source-child hooks return null or false.
 */
package de.brariro.toolkits.pattern.element.initializer;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.synchronization.AbstractObject2CellSynchronizer;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public abstract class AbstractElementInitializer<T> extends AbstractObject2CellSynchronizer<T> implements IElementInitializer {
	
	protected String cellType;

	public AbstractElementInitializer(String cellType) {
		super();
		this.cellType = cellType;
	}

	@Override
	public String getCellType(IElement element) {
		return cellType;
	}

	@Override
	public InputStream getInitialResourceData(IElement element) {
		return null;
	}

	/**
	 * By default there are no initial children, so initializeCells sets only the cell itself; each
	 * child a subclass returns here is added as a clone.
	 */
	protected List<ICell> getInitialChildren() {
		return Collections.EMPTY_LIST;
	}
	
	/**
	 * Only the create pass does work: a new cell replaces the cover's cell when cellType is
	 * non-empty, then initial children are cloned into the cover's cell; update is ignored here,
	 * and the result is true if either step ran.
	 */
	@Override
	public boolean initializeCells(IElement element, ICover cover, boolean create, boolean update) {
		boolean changed = false;
		if (create && !Utils.isEmpty(cellType)) {
			cover.setCell(Elements.cells.newInstance(cellType));
			changed = true;
		}
		if (create && cover.hasCell())
			if (!getInitialChildren().isEmpty()) { 
				for (ICell icell : getInitialChildren()) cover.getCell().addChild(icell.clone());
				changed = true;
			}
		return changed;
	}

	@Override protected ICell add(T item, Object parent, int index) {return null;}

	@Override protected boolean remove(ICell cell) {return false;}

	@Override protected Iterable<T> getSourceChildren(Object source, Object parent) {return null;}


}
