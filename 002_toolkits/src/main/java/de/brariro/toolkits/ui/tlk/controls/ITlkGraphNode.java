/*
 * Graph node: a tree item that holds graph items and can be connected by edges. It tracks whether
 * it can expand, whether it is expanded, whether its children are synced, and a check state.
 */
package de.brariro.toolkits.ui.tlk.controls;

public interface ITlkGraphNode extends ITlkTreeItemBase<ITlkGraphNode, ITlkGraphItem>, ITlkGraphConnectable, ITlkGraphNodeAccess{

	/**
	 * Check states 1, 0 and -1, matching the CHECK_ values in ITlkCheck.
	 */
	public static final int CHECK_TRUE          = 1;
	public static final int CHECK_FALSE         = 0;
	public static final int CHECK_INDETERMINATE = -1;	
	
	public static final String Expandable = "Expandable";

	public static final String ChildrenSynced = "ChildrenSynced";

	public static final String Expanded = "Expanded";
		
	public boolean isExpandable();
	public boolean setExpandable(boolean expand);	
	public boolean areChildrenSynced();
	public boolean setChildrenSynced(boolean childrenSynced);
	public boolean isExpanded();
	public boolean setExpanded(boolean expand);
	public int getCheck();
	public void setCheck(int check);

}
