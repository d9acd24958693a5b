/*
 * Tree control whose items and selection elements are both ITlkTreeItem, creatable at top level or
 * under a parent.
 */
package de.brariro.toolkits.ui.tlk.controls;

public interface ITlkTree extends ITlkTreeBase<ITlkTreeItem, ITlkTreeItem>, ITlkColumnControl {

	ITlkTreeItem create( int style );
	
	ITlkTreeItem create( ITlkTreeItem parent, int style );
	
}
