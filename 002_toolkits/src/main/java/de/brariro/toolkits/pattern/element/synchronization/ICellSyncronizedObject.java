/*
 * Contract for an object tied to a cell: an enable flag, cell assignment, and per-position
 * matching, sync check and sync.
 */
package de.brariro.toolkits.pattern.element.synchronization;

import de.brariro.toolkits.pattern.element.ICell;

public  interface ICellSyncronizedObject  { 
	
	boolean isEnabled();
	
	ICell getAssignedCell();
	void assign(ICell cell);

	
	boolean matches(ICell cell, int i);
	
	boolean needSync(ICell cell, int i);
	
	void sync(ICell cell, int i);
}
