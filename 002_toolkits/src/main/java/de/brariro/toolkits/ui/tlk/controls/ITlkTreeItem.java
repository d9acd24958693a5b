/*
 * Fixes the generic tree item to ITlkTreeItem and narrows getControl to ITlkTree.
 */
package de.brariro.toolkits.ui.tlk.controls;

/**
 * The Interface TreeItem.
 */
public interface ITlkTreeItem extends ITlkTreeItemBase<ITlkTreeItem, ITlkTreeItem> {
	@Override
	public ITlkTree getControl();
}
