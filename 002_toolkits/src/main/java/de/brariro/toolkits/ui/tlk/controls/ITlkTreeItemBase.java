/*
 * Tree item contract adding expandable, expanded and children-synced flags to child, parent and
 * selectable item behaviour, plus tri-state check constants.
 */
package de.brariro.toolkits.ui.tlk.controls;

/**
 * The Interface TreeItemBase.
 */
public interface ITlkTreeItemBase<N extends ITlkItem,M  extends ITlkItem> extends  ITlkItem.ChildItem<N>, ITlkItem.ItemParent<M>,  ITlkItem.SelectableItem {
	
	final public static int	CHECK_INDETERMINATE	= -1;					// fullfilled entries > 0 && < totalEntries
	final public static int	CHECK_TRUE			= 1;					// fullfilled entries > 0 && == totalEntries
	final public static int	CHECK_FALSE			= 0;				// fullfilled entries == 0
	final public static int	CHECK_NONE			= -2;					// 0 entries or not necessary
	
	final static String	Expandable	= "Expandable";
	final static String	ChildrenSynced	= "ChildrenSynced";
	final static String	Expanded	= "Expanded";
	
	public boolean isExpandable();

	public boolean setExpandable(boolean expandable);
	
	public boolean areChildrenSynced();

	public boolean setChildrenSynced(boolean expandable);

	public boolean isExpanded();

	public boolean setExpanded(boolean expanded);

	/**
	 * Walks up through the parents: an item is viewable only when each tree-item ancestor is
	 * expanded and the chain ends at a null parent. A parent that is not a tree item makes it
	 * false. Example: for A (top level, expanded) > B (collapsed) > C, B is viewable but C is not.
	 */
	public default boolean isViewable() {
		ITlkItem parent = getParentItem();
		if(parent instanceof ITlkTreeItemBase) {
			return ((ITlkTreeItemBase<?, ?>)parent).isExpanded() && ((ITlkTreeItemBase<?, ?>)parent).isViewable();
		}
		else {
			return parent==null;
		}
	}

}
