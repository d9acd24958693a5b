/*
 * Base for synchronizing objects of type T into a tree of cells. Target children are the target
 * cell's children of the configured classes, and pairing and updating are delegated to target
 * cells that implement ICellSyncronizedObject. Source traversal and creation of cells are left to
 * subclasses.
 */
package de.brariro.toolkits.pattern.element.synchronization;

import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;

public abstract class AbstractObject2CellSynchronizer<T> extends AbstractSynchronizer<T, ICell> {

	private Class<? extends ICell>[] targetClasses = new Class[] { ICell.class };

	public AbstractObject2CellSynchronizer(Class<? extends ICell>[] targetClasses) {
		super();
		this.targetClasses = targetClasses;
	}

	public AbstractObject2CellSynchronizer(boolean recursive, boolean removeUnused, Class<? extends ICell>... targetClasses) {
		super(recursive, removeUnused);
		this.targetClasses = targetClasses;
	}

	public AbstractObject2CellSynchronizer(boolean recursive, boolean removeUnused) {
		super(recursive, removeUnused);
	}

	public AbstractObject2CellSynchronizer() {
		super();
	}


	/**
	 * Reads children from target, not parent, because during recursion the matched cell is passed
	 * as target; at the root set by synchronizeFromFirstChild they come from firstChild instead.
	 */
	protected Iterable<ICell> getTargetChildren(Object parent, Object target) {
		if (parent == dummyRoot)
			return Elements.getCells((ICell) firstChild);
		if (target instanceof ICell)
			return ((ICell) target).getChildren(targetClasses);
		return ICell.EMPTY_LIST;
	}


	/**
	 * The source object is cast to ICell here and in sync, so sources must be cells whenever the
	 * target cell implements ICellSyncronizedObject.
	 */
	protected boolean matches(T object, ICell cell, int index) {
		if (cell instanceof ICellSyncronizedObject)
			return ((ICellSyncronizedObject) cell).matches((ICell)object, index);
		else
			return false;
	}


	protected boolean sync(T object, ICell cell, int index) {
		if (cell instanceof ICellSyncronizedObject && ((ICellSyncronizedObject) cell).needSync((ICell)object, index)) {
			((ICellSyncronizedObject) cell).sync((ICell)object, index);
			return true;
		}
		return false;
	}

	public Class<? extends ICell>[] getTargetClasses() {
		return targetClasses;
	}

	public void setTargetClasses(Class<? extends ICell>... targetClasses) {
		this.targetClasses = targetClasses;
	}

}
