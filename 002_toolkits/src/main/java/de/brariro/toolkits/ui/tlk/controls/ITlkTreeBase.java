/*
 * Generic contract shared by tree controls: listeners for expansion, child sync requests,
 * visibility changes, selection, default selection, tooltips and checks. It also provides calls to
 * read, set, clear and extend the selection, highlight items and bring items into view. Item
 * events use one type parameter and selection events another, so an implementation can select a
 * different type than it reports for item events.
 */
package de.brariro.toolkits.ui.tlk.controls;

import java.util.List;

public interface ITlkTreeBase<I extends ITlkItem,S> extends ITlkItemControl<I> {
	
	final static String	MakeVisible	= "MakeVisible";
	final static String	ItemExpansion	= "ItemExpansion";
	final static String	ItemCheck	= "ItemCheck";
	final static String	ItemSyncRequested	= "ItemSyncRequested";
	final static String	ItemVisibilityChanged	= "ItemVisibilityChanged";

	void onItemExpansionChanged(IItemExpansionListener<I> l);

	void onItemSyncRequested(IItemSyncRequestedListener<I> l);
	
	void onItemVisibilityChanged(IItemVisibilityChangedListener<I> l);

	public List<S> getSelection();

	public void clearSelection();

	public void select(List<S> items, boolean clear);

	public void select(S  items, boolean clear);

	public void selectAll();

	public void makeVisible(List<S> items);

	public void onSelection(ISelectionListener<S> l);

	public void onDefaultSelection(IDefaultSelectionListener<S> l);

	public void onTooltipRequested(ITooltipRequestedListener<S> l);

	public void highlightItem(I item, int type, boolean highlight);
	
	public void onItemChecked(ICheckListener<I> l);
	
	public interface IItemExpansionListener<I>  extends ITlkListener {
		void handle(I item, boolean expanded);
	}
	
	public interface IItemSyncRequestedListener<I>  extends ITlkListener {
		void handle(I item);
	}
	
	public interface IItemVisibilityChangedListener<I>  extends ITlkListener {
		void handle(I item, boolean first, int position, int length);
	}
	
	public interface ISelectionListener<S>  extends ITlkListener {
		void handle(List<S> items);
	}
	
	public interface IDefaultSelectionListener<S>  extends ITlkListener {
		void handle(S items);
	}
	
	public interface ITooltipRequestedListener<S>  extends ITlkListener {
		void handle(S items, int type);
	}
	
	public interface ICheckListener<I>  extends ITlkListener {
		void handle( I item , int checkValue );
	}

}
