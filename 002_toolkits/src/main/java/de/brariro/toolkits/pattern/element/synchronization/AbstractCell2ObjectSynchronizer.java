/*
 * Base for synchronizing a tree of cells into objects of type T. Source children are each cell's
 * children of the configured classes, minus those filterSourceChild rejects, optionally capped
 * with a marker cell. Pairing and updating are delegated to targets that implement
 * ICellSyncronizedObject. Once clearSynchronized has created the map, each sync records which
 * object a cell was paired with, so getSynchronized can look it up.
 */
package de.brariro.toolkits.pattern.element.synchronization;

import de.brariro.toolkits.pattern.element.Cell;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class AbstractCell2ObjectSynchronizer<T> extends AbstractSynchronizer<ICell, T> {

	/**
	 * Marker entry appended when the source list is cut by maxSources; its name carries the count
	 * of dropped children.
	 */
	public class ExceedCell extends Cell {
	}

	private Class<? extends ICell>[] sourceClasses = new Class[] { ICell.class };

	/**
	 * Stays null until clearSynchronized runs, so sync and addSynchronized record nothing and
	 * getSynchronized returns null before that.
	 */
	private Map<ICell, T> synchronizedCells;

	public AbstractCell2ObjectSynchronizer(Class<? extends ICell>[] sourceClasses) {
		super();
		this.sourceClasses = sourceClasses;
	}

	public AbstractCell2ObjectSynchronizer(boolean recursive, boolean removeUnused, Class<? extends ICell>[] sourceClasses) {
		super(recursive, removeUnused);
		this.sourceClasses = sourceClasses;
	}

	public AbstractCell2ObjectSynchronizer(boolean recursive, boolean removeUnused) {
		super(recursive, removeUnused);
	}

	public AbstractCell2ObjectSynchronizer() {
		super();
	}

	protected Iterable<ICell> getSourceChildren(Object parent, Object target) {
		// Reached through synchronizeFromFirstChild; the source children then come from the stored
		// firstChild rather than from a parent cell.
		if (parent == dummyRoot)
			return Elements.getCells((ICell) firstChild);
		if (parent instanceof ICell) {
			List<ICell> children = ((ICell) parent).getChildren(sourceClasses);
			children.removeIf((Predicate<ICell>) child -> filterSourceChild((ICell) parent, child));
			// With maxSources 3 and 10 remaining children, rem is 7, the view keeps the first 3,
			// and appending to it yields four entries, the last named "+ 7 more".
			if (maxSources >= 0 && children.size() > maxSources) {
				int rem = children.size() - maxSources;
				children = children.subList(0, maxSources);
				Cell exceedCell = new ExceedCell();
				exceedCell.setName("+ " + rem + " more");
				children.add(exceedCell);
			}
			return children;
		}
		return ICell.EMPTY_LIST;
	}

	/**
	 * Hook for subclasses; returning true drops the child before the maxSources cap is applied.
	 * The default keeps every child.
	 */
	protected boolean filterSourceChild(ICell parent, ICell child) {
		return false;
	}

	@Override
	protected boolean matches(ICell cell, T object, int index) {
		// Targets that don't implement ICellSyncronizedObject never match, so the base loop treats
		// them as unused.
		if (object instanceof ICellSyncronizedObject) {
			return ((ICellSyncronizedObject) object).matches(cell, index);
		} else {
			return false;
		}
	}

	@Override
	protected boolean sync(ICell cell, T object, int index) {
		if (synchronizedCells != null)
			synchronizedCells.put(cell, object);
		if (object instanceof ICellSyncronizedObject && ((ICellSyncronizedObject) object).needSync(cell, index)) {
			((ICellSyncronizedObject) object).sync(cell, index);
			return true;
		}
		return false;
	}

	public Class<? extends ICell>[] getSourceClasses() {
		return sourceClasses;
	}

	public void setSourceClasses(Class<? extends ICell>[] sourceClasses) {
		this.sourceClasses = sourceClasses;
	}

	public void addSynchronized(ICell cell, T object) {
		if (synchronizedCells != null)
			synchronizedCells.put(cell, object);
	}

	public void clearSynchronized() {
		synchronizedCells = new HashMap<>();
	}

	public T getSynchronized(ICell element) {
		return synchronizedCells != null ? synchronizedCells.get(element) : null;
	}

}
