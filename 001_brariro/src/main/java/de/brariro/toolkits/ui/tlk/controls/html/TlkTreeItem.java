/*
 * Node of the HTML tree that keeps its own list of children and a link to its parent; an item
 * whose parent is null is a root and is registered directly with the tree. Construction, disposal
 * and moves keep three things in step: the parent's childItems, the tree's root list, and the
 * tree's itemAdded, itemRemoved and itemMoved hooks. State setters follow the tree's pattern of
 * changing a field only when the value differs and then sending a named message. TlkTree can also
 * write the expanded and checked fields directly when the client reports a change.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.ui.tlk.controls.ITlkTreeItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * html implementation of the tree item
 *
 */
public class TlkTreeItem extends TlkItem implements ITlkTreeItem {
	
	protected TlkTreeItem parent;
	protected List<TlkTreeItem> childItems = new ArrayList<TlkTreeItem>();
	protected boolean expanded;
	protected boolean expandable;

	protected boolean selected;
	protected int checked = -2;
	protected boolean synced;

	public TlkTreeItem(TlkTree parent, int style) {
		super(parent, style);
		// A root item joins the tree's own list only if its container really is a TlkTree.
		if (hasTree()) {
			getControl().addItem(this);
		}
	}

	public TlkTreeItem(TlkTreeItem parent, int style) {
		super(parent.getControl(), parent, style);
		this.parent = parent;
		// The child is appended at the end of the parent's children, which also fires the tree's
		// itemAdded hook.
		getParentItem().addItem(this);
	}

	@Override
	public void dispose() {
		// Children are disposed first, depth first. getItems returns a copy, so each child
		// removing itself from childItems during its own dispose does not disturb this loop.
		for (ITlkTreeItem item : getItems()) {
			if (item != null) {
				item.dispose();
			}
		}
		if (isRootItem()) {
			if (hasTree()) {
				getControl().removeItem(this);
			}
		} else {
			getParentItem().removeItem(this);
		}
		if (hasTree()) {
			// itemRemoved is called for every disposed item in a tree, roots and children alike.
			getControl().itemRemoved(this);
		}
		childItems.clear();
		super.dispose();
	}

	public boolean hasTree() {
		return container instanceof TlkTree;
	}

	@Override
	public TlkTree getControl() {
		return container instanceof TlkTree ? (TlkTree) container : null;
	}

	@Override
	public TlkTreeItem getParentItem() {
		return parent;
	}

	@Override
	public List<ITlkTreeItem> getItems() {
		ArrayList<ITlkTreeItem> list = new ArrayList<>();
		list.addAll(childItems);
		return Collections.unmodifiableList(list);
	}

	@Override
	public TlkTreeItem getItem(int style) {
		// The argument is used as a position in childItems; a value out of range throws
		// IndexOutOfBoundsException.
		return childItems != null ? childItems.get(style) : null;
	}

	@Override
	public int getItemCount() {
		return childItems != null ? childItems.size() : 0;
	}

	@Override
	public boolean setChildrenSynced(boolean state) {
		if (synced != state && isNativeValid()) {
			synced = state;
			chSend("ChildrenSynced", state);
			return true;
		}
		return false;
	}

	@Override
	public boolean areChildrenSynced() {
		return synced;
	}

	@Override
	public int index() {
		if (isRootItem()) {
			// A root outside any tree reports 0; a child missing from its parent gets -1 from
			// List.indexOf.
			return hasTree() ? getControl().indexOf(this) : 0;
		} else {
			return getParentItem().indexOf(this);
		}
	}

	@Override
	public void moveItem(ITlkTreeItem item, int index) {
		// An index equal to size appends. The item is removed before it is inserted, so for an
		// item already present the index is limited to the size after removal.
		if (item != null && index <= childItems.size()) {
			// Example: with children A, B, C, moving A to 3 passes the check, removal leaves B, C,
			// the index is cut to 2 and A ends last. The tree hook receives this parent, not the
			// moved item.
			childItems.remove(item);
			index = Math.min(index, childItems.size());
			childItems.add(index, ((TlkTreeItem) item));
			if (hasTree()) {
				getControl().itemMoved(this);
			}
			chSend("MoveItem", item, index);
		}
	}

	public boolean isRootItem() {
		return this.parent == null;
	}

	public int depth() {
		// Counts ancestors by following parent links, so a root has depth 0 and its direct
		// children have depth 1.
		TlkTreeItem p = parent;
		int h = 0;
		while (p != null) {
			h++;
			p = p.parent;
		}
		return h;
	}

	protected void addItem(TlkTreeItem item) {
		childItems.add(item);
		if (hasTree()) {
			getControl().itemAdded(item);
		}
	}

	protected void addTo(List<TlkTreeItem> list, boolean withChildren) {
		list.add(this);
		if (withChildren) {
			for (TlkTreeItem child : childItems) {
				child.addTo(list, withChildren);
			}
		}
	}

	protected void removeItem(TlkTreeItem item) {
		childItems.remove(item);
	}

	@Override
	public int indexOf(ITlkTreeItem item) {
		return childItems.indexOf(item);
	}

	@Override
	public void clear() {
		// iterate over a copy, disposing a child removes it from childItems
		new ArrayList<>(childItems).forEach((i) -> i.dispose());
	}

	public boolean isExpandable() {
		return expandable;
	}

	@Override
	public boolean setExpandable(boolean state) {
		if (expandable != state && isNativeValid()) {
			expandable = state;
			chSend("Expandable", state);
			return true;
		}
		return false;
	}

	@Override
	public boolean isExpanded() {
		return expanded;
	}

	@Override
	public boolean setExpanded(boolean state) {
		if (expanded != state && isNativeValid()) {
			expanded = state;
			chSend("Expanded", state);
			return true;
		}
		return false;
	}

	private void checkExpanded() {
	}

	public boolean isVisible() {
		checkExpanded();
		// An item is visible only if every ancestor is expanded; roots are always visible.
		if (parent != null) {
			return parent.isExpanded() && parent.isVisible();
		}
		return true;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public int getCheck() {
		return checked;
	}

	@Override
	public void setCheck(int state) {
		if (checked != state) {
			checked = state;
			chSend("Check", state);
		}
	}

	@Override
	public boolean setText(int style, String text) {
		// The message is sent only when the superclass reports that the text actually changed.
		if (super.setText(style, text) && isNativeValid()) {
			chSend("Text", style, text);
			return true;
		}
		return false;
	}

	@Override
	public void chReceive(int channel, String method, Object value) {
		super.chReceive(channel, method, value);
	}

}
