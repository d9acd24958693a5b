/*
 * Synchronizer over cells that can report the object paired with a given cell.
 */
package de.brariro.toolkits.pattern.element.synchronization;

import de.brariro.toolkits.pattern.element.ICell;

public interface ICellSynchronizer<T> extends ISynchronizer<ICell, T>{

	public T getSynchronized(ICell element);
}
