/*
 * Class-filtered access to graph items: list, move and locate items, counting only those of a
 * given class.
 */
package de.brariro.toolkits.ui.tlk.controls;

import java.util.List;

public interface ITlkGraphNodeAccess{

	public <T extends ITlkGraphItem> List<T> getItems(Class<T> structureOfInterest);
	public void moveItem(ITlkGraphItem iTlkGraphItem, int index, Class<? extends ITlkGraphItem> structureOfInterest);
	public int indexOf(ITlkGraphItem iTlkGraphItem, Class<? extends ITlkGraphItem> onlyActive);
	
}
