/*
 * Graph control whose create methods add an item of a given class at an index, under a parent node
 * or at top level.
 */
package de.brariro.toolkits.ui.tlk.controls;

public interface ITlkGraph extends ITlkTreeBase<ITlkGraphItem, ITlkGraphItem>, ITlkGraphNodeAccess{
	public <T extends  ITlkGraphItem> T create(Class<T> structure, ITlkGraphNode parentNode, int index);
	public <T extends  ITlkGraphItem> T create(Class<T> structure, int index);
}
