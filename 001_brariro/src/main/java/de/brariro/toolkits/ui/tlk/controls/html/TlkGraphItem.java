/*
 * Base for graph nodes, ports and edges: a new item registers with the graph when it is created at
 * root level, or with its parent node when it has one, and dispose undoes that registration. The
 * parent chain gives each item's depth.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.ui.tlk.controls.ITlkGraphItem;

public class TlkGraphItem extends TlkItem implements ITlkGraphItem {

	protected TlkGraphNode parent;
	protected boolean selected;

	public TlkGraphItem(TlkGraph control, int index) {
		super(control, index);
		// An item whose container is not a TlkGraph is not registered anywhere.
		if (hasControl())
			getControl().addItem(this);
	}

	public TlkGraphItem(TlkGraphNode parent, int index) {
		super(parent.getControl(), parent, index);
		this.parent = parent;
		getParentItem().addItem(this);
	}

	@Override
	public void dispose() {
		// Root items leave the graph's lists and child items leave their parent's lists; the
		// graph's itemRemoved hook then runs whenever the item belongs to a graph.
		if (isRootItem()) {
			if (hasControl())
				getControl().removeItem(this);
		} else
			getParentItem().removeItem(this);

		if (hasControl())
			getControl().itemRemoved(this);

		super.dispose();
	}

	public boolean hasControl() {
		return this.container instanceof TlkGraph;
	}

	@Override
	public TlkGraph getControl() {
		return this.container instanceof TlkGraph ? (TlkGraph) this.container : null;
	}

	@Override
	public TlkGraphNode getParentItem() {
		return this.parent;
	}

	public boolean isRootItem() {
		return this.parent == null;
	}

	/**
	 * Counts parent links up to the root, so a root item has depth 0 and a child of a root node
	 * has depth 1.
	 */
	public int depth() {
		int i = 0;
		TlkGraphNode parent = this.parent;
		while (parent != null) {
			i++;
			parent = parent.parent;
		}
		return i;
	}

	public boolean isSelected() {
		return selected;
	}

	@Override
	public void chReceive(int kind, String id, Object value) {
		super.chReceive(kind, id, value);
	}

}
