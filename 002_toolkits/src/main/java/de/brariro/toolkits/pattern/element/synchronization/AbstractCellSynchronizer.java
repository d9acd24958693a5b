/*
 * Reconciles the children of a cell with the children of an arbitrary object, in either direction.
 * synchronizeObject makes the object side follow the cells, and synchronizeCell makes the cells
 * follow the objects. Each runs three passes: remove unmatched children, add missing ones, then
 * sync matched pairs. Pairing, child lookup and the actual changes come from overridable hooks,
 * and each call reports whether any hook or structural step changed something.
 */
package de.brariro.toolkits.pattern.element.synchronization;

import de.brariro.toolkits.pattern.element.ICell;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class AbstractCellSynchronizer {

	protected ArrayList<Object> EMPTY = new ArrayList<Object>();
	private ICell baseCell;
	private Class<? extends ICell> childrenClass;
	private Object baseObject;
	/**
	 * When false, both directions skip the removal pass, so unmatched children on the target side
	 * are kept.
	 */
	private boolean remove = true;

	public AbstractCellSynchronizer(ICell baseCell, Class<? extends ICell> childrenClass) {
		super();
		this.baseCell = baseCell;
		this.childrenClass = childrenClass;
	}

	public AbstractCellSynchronizer(Object baseObject, Class<? extends ICell> childrenClass) {
		super();
		this.baseObject = baseObject;
		this.childrenClass = childrenClass;
	}

	public AbstractCellSynchronizer(Class<? extends ICell> childrenClass) {
		super();
		this.childrenClass = childrenClass;
	}

	public AbstractCellSynchronizer() {

	}

	/**
	 * Calls synchronizeObject with the current base object.
	 */
	public boolean synchronizeObject() {
		return synchronizeObject(baseObject);
	}

	/**
	 * Stores the given object as baseObject so the no-argument form reuses it; baseCell must
	 * already be set, because cell children are read from it.
	 */
	public boolean synchronizeObject(Object baseObject) {
		boolean changed = false;
		this.baseObject = baseObject;
		// remove unmatched
		if (remove) {
			for (Object childObject : getObjectChildren(baseObject)) {
				// Null object children are skipped in every pass, so they are never removed,
				// matched or synced.
				if (childObject != null) {
					boolean found = false;
					for (ICell childCell : getCellChildren(baseCell)) {
						if (matches(childCell, childObject)) {
							found = true;
							break;
						}
					}
					if (!found)
						changed |= remove(childObject);
				}
			}
		}

		// add missings
		for (ICell childCell : getCellChildren(baseCell)) {
			boolean found = false;
			for (Object childObject : getObjectChildren(baseObject)) {
				if (childObject != null && matches(childCell, childObject)) {
					found = true;
					break;
				}
			}
			if (!found)
				changed |= add(baseObject, childCell);
		}

		// sync each cell with its first matching object
		int index = 0;
		for (ICell childCell : getCellChildren(baseCell)) {
			for (Object childObject : getObjectChildren(baseObject)) {
				if (childObject != null && matches(childCell, childObject)) {
					// The index counts synced pairs, not cells: with three cells where only the
					// first and third match, they get 0 and 1. The break means each cell syncs
					// with just its first matching object.
					changed |= sync(childCell, childObject, index++);
					break;
				}
			}
		}
		return changed;
	}

	/**
	 * Calls synchronizeCell with the current base cell.
	 */
	public boolean synchronizeCell() {
		return synchronizeCell(baseCell);
	}

	/**
	 * Stores the given cell as baseCell; baseObject must already be set, since object children
	 * come from it.
	 */
	public boolean synchronizeCell(ICell baseCell) {
		boolean changed = false;
		this.baseCell = baseCell;
		// remove unmatched
		if (remove) {
			for (ICell childCell : getCellChildren(baseCell)) {
				boolean found = false;
				for (Object childObject : getObjectChildren(baseObject)) {
					if (childObject != null && matches(childCell, childObject)) {
						found = true;
						break;
					}
				}
				if (!found) {
					changed = true;
					baseCell.removeChild(childCell);
				}
			}
		}

		// add missings
		for (Object childObject : getObjectChildren(baseObject)) {
			if (childObject != null) {
				boolean found = false;
				for (ICell childCell : getCellChildren(baseCell)) {
					if (matches(childCell, childObject)) {
						found = true;
						break;
					}
				}
				if (!found) {
					try {
						// Each missing object gets a fresh instance of childrenClass, which needs
						// an accessible no-argument constructor; if creation fails, that object
						// gets no cell and changed is left as it was.
						ICell childCell = childrenClass.newInstance();
						boolean initialized = initCell(childCell, childObject);
						changed |= initialized;
						// The cell is added only when initCell reported a change for it.
						if (initialized)
							baseCell.addChild(childCell);
					} catch (InstantiationException | IllegalAccessException e) {

					}
				}
			}
		}

		// sync matched
		int index = 0;
		for (ICell childCell : getCellChildren(baseCell)) {
			// Unlike synchronizeObject there is no break here, so a cell matching two objects is
			// synced with both and uses up two index values.
			for (Object childObject : getObjectChildren(baseObject)) {
				if (childObject != null && matches(childCell, childObject))
					changed |= sync(childObject, childCell, index++);
			}
		}
		return changed;
	}

	/**
	 * Subclasses override this and the other boolean hooks below; each default returns false, so
	 * without overrides nothing matches and no change is reported.
	 */
	protected boolean matches(ICell childCell, Object childObject) {
		return false;
	}

	protected boolean initCell(ICell childCell, Object childObject) {
		return false;
	}

	protected Iterable<?> getObjectChildren(Object baseObject) {
		return null;
	}

	/**
	 * Returns a new list of the given cell's children filtered by childrenClass, so callers can
	 * remove children from that cell while walking the result.
	 */
	protected List<ICell> getCellChildren(ICell childCell) {
		return new ArrayList<ICell>(childCell.getChildren(childrenClass));
	}

	protected boolean add(Object baseObject, ICell childCell) {
		return false;
	}

	protected boolean remove(Object childObject) {
		return false;
	}

	protected boolean sync(ICell childCell, Object childObject, int index) {
		return false;
	}

	/**
	 * Same as the other sync with the arguments swapped; the argument order selects the direction,
	 * and synchronizeCell calls this one.
	 */
	protected boolean sync(Object childObject, ICell childCell, int index) {
		return false;
	}

	public ICell getBaseCell() {
		return baseCell;
	}

	public void setBaseCell(ICell baseCell) {
		this.baseCell = baseCell;
	}

	public Class<? extends ICell> getChildrenClass() {
		return childrenClass;
	}

	public void setChildrenClass(Class<? extends ICell> childrenClass) {
		this.childrenClass = childrenClass;
	}

	public Object getBaseObject() {
		return baseObject;
	}

	public void setBaseObject(Object baseObject) {
		this.baseObject = baseObject;
	}

	public boolean isRemove() {
		return remove;
	}

	public void setRemove(boolean remove) {
		this.remove = remove;
	}

}
