/*
 * Keeps a graph node's children in three separate lists of nodes, ports and edges, and presents
 * them as one flat sequence with nodes first, then ports, then edges. getItem, indexOf and
 * moveItem convert between a flat index and a position in one list by adding or subtracting the
 * sizes of the lists ahead of it. Children enter and leave through addItem and removeItem, which
 * also tell the owning control. The item readers return empty, null, -1 or 0 while isNativeValid
 * is false. The expansion and sync setters change a field only when the value differs and the
 * native side is valid, then push it with chSend.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.ui.tlk.controls.ITlkGraphEdge;
import de.brariro.toolkits.ui.tlk.controls.ITlkGraphItem;
import de.brariro.toolkits.ui.tlk.controls.ITlkGraphNode;
import de.brariro.toolkits.ui.tlk.controls.ITlkGraphPort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TlkGraphNode extends TlkGraphItem implements ITlkGraphNode {

	/**
	 * Each list is created by addItem when the first child of its kind arrives, so null means no
	 * such child was added or the node was disposed.
	 */
	protected List<ITlkGraphNode> nodeItems;
	protected List<ITlkGraphPort> portItems;
	protected List<ITlkGraphEdge> edgeItems;

	protected boolean expanded;
	protected boolean expandable;
	protected int checked;
	protected boolean synced;

	public TlkGraphNode(TlkGraph parent, int style) {
		super(parent, style);
	}

	public TlkGraphNode(TlkGraphNode parent, int style) {
		super(parent, style);
	}

	@Override
	public void dispose() {
		// Children are disposed from the copy that getItems returns, so changes to these lists
		// during a child's dispose cannot disturb the iteration; the lists are nulled only
		// afterwards.
		getItems().forEach(item -> item.dispose());
		this.nodeItems = null;
		this.portItems = null;
		this.edgeItems = null;
		super.dispose();
	}

	public List<ITlkGraphItem> getItems() {
		// Concatenates in the fixed order nodes, ports, edges; getItem, indexOf and moveItem rely
		// on this same order.
		ArrayList<ITlkGraphItem> items = new ArrayList();
		if (isNativeValid()) {
			if (nodeItems != null)
				items.addAll(nodeItems);
			if (portItems != null)
				items.addAll(portItems);
			if (edgeItems != null)
				items.addAll(edgeItems);
		}
		return Collections.unmodifiableList(items);
	}

	@SuppressWarnings("unchecked")
	public <T extends ITlkGraphItem> List<T> getItems(Class<T> class1) {
		if (isNativeValid()) {
			// The class must equal one of the three interfaces exactly; ITlkGraphItem or any other
			// class yields an empty list, and a matching list is returned as a new ArrayList.
			if (ITlkGraphNode.class.equals(class1))
				return nodeItems != null ? new ArrayList(nodeItems) : Collections.EMPTY_LIST;
			else if (ITlkGraphPort.class.equals(class1))
				return portItems != null ? new ArrayList(portItems) : Collections.EMPTY_LIST;
			else if (ITlkGraphEdge.class.equals(class1))
				return edgeItems != null ? new ArrayList(edgeItems) : Collections.EMPTY_LIST;
		}
		return Collections.EMPTY_LIST;
	}

	@Override
	public ITlkGraphItem getItem(int index) {
		if (isNativeValid()) {
			// start and end bound the flat range of the current list; with 2 nodes and 3 ports,
			// index 3 falls in [2,5) and returns portItems.get(1), while index 5 with no edges
			// returns null.
			int start = 0;
			int end = 0;
			if (nodeItems != null) {
				end = end + nodeItems.size();
				if (index >= start && index < end)
					return nodeItems.get(index - start);
			}
			if (portItems != null) {
				start = end;
				end = end + portItems.size();
				if (index >= start && index < end)
					return portItems.get(index - start);
			}
			if (edgeItems != null) {
				start = end;
				end = end + edgeItems.size();
				if (index >= start && index < end)
					return edgeItems.get(index - start);
			}
		}
		return null;
	}

	public int getItemCount() {
		return isNativeValid()
				? (nodeItems != null ? nodeItems.size() : 0) + (portItems != null ? portItems.size() : 0)
						+ (edgeItems != null ? edgeItems.size() : 0)
				: 0;
	}

	@Override
	public int indexOf(ITlkGraphItem item) {
		if (isNativeValid()) {
			if (item instanceof ITlkGraphNode) {
				// Nodes come first, so their list index is already the flat index; ports and edges
				// are offset by the sizes of the lists ahead of them.
				return nodeItems != null ? nodeItems.indexOf((ITlkGraphNode) item) : -1;
			}
			if (item instanceof ITlkGraphPort) {
				int indexOf = portItems != null ? portItems.indexOf((ITlkGraphPort) item) : -1;
				return indexOf >= 0 ? ((nodeItems != null ? nodeItems.size() : 0) + indexOf) : -1;
			}
			if (item instanceof ITlkGraphEdge) {
				int indexOf = edgeItems != null ? edgeItems.indexOf((ITlkGraphEdge) item) : -1;
				return indexOf >= 0
						? ((nodeItems != null ? nodeItems.size() : 0) + (portItems != null ? portItems.size() : 0)
								+ indexOf)
						: -1;
			}
		}
		return -1;
	}

	/**
	 * Unlike indexOf(item), this returns the position inside the chosen list only, with no offset.
	 */
	public int indexOf(ITlkGraphItem item, Class<? extends ITlkGraphItem> class1) {
		if (isNativeValid()) {
			if (ITlkGraphNode.class.equals(class1)) {
				return nodeItems != null ? nodeItems.indexOf(item) : -1;
			} else if (ITlkGraphPort.class.equals(class1)) {
				return portItems != null ? portItems.indexOf(item) : -1;
			} else if (ITlkGraphEdge.class.equals(class1)) {
				return edgeItems != null ? edgeItems.indexOf(item) : -1;
			}
		}
		return -1;
	}

	public int index() {
		if (isNativeValid()) {
			// A child node asks its parent for its flat index, and a root node asks the control;
			// without either it reports 0.
			if (!isRootItem())
				return getParentItem().indexOf(this);
			else if (hasControl())
				return getControl().indexOf(this);
		}
		return 0;
	}

	protected void addItem(TlkGraphItem item) {
		// The item is classified by the first interface it implements, in the order node, port,
		// edge; an item of none of these is not stored but is still reported to the control.
		if (item instanceof ITlkGraphNode) {
			if (nodeItems == null)
				nodeItems = new ArrayList();
			nodeItems.add((ITlkGraphNode) item);
		} else if (item instanceof ITlkGraphPort) {
			if (portItems == null)
				portItems = new ArrayList();
			portItems.add((ITlkGraphPort) item);
		} else if (item instanceof ITlkGraphEdge) {
			if (edgeItems == null)
				edgeItems = new ArrayList();
			edgeItems.add((ITlkGraphEdge) item);
		}
		if (hasControl())
			getControl().itemAdded(item);
	}

	protected void removeItem(TlkGraphItem item) {
		if (item instanceof ITlkGraphNode) {
			if (nodeItems != null)
				nodeItems.remove((ITlkGraphNode) item);
		} else if (item instanceof ITlkGraphPort) {
			if (portItems != null)
				portItems.remove((ITlkGraphPort) item);
		} else if (item instanceof ITlkGraphEdge) {
			if (edgeItems != null)
				edgeItems.remove((ITlkGraphEdge) item);
		}
		if (hasControl())
			getControl().itemRemoved(item);
	}

	public void moveItem(ITlkGraphItem item, int index, Class<? extends ITlkGraphItem> class1) {
		List list = null;
		if (isNativeValid()) {
			if (ITlkGraphNode.class.equals(class1)) {
				list = nodeItems;
			} else if (ITlkGraphPort.class.equals(class1)) {
				list = portItems;
			} else if (ITlkGraphEdge.class.equals(class1)) {
				list = edgeItems;
			}
			if (item != null && list != null) {
				// Returns unchanged when the index is past the end or negative, the item is absent
				// or already there; index equal to size means the end, so with [a,b,c], moving a
				// to 3 leaves [b,c], clamps 3 to 2 and gives [b,c,a].
				if (index > list.size() || index < 0 || !list.contains(item) || list.indexOf(item) == index)
					return;
				list.remove(item);
				index = Math.min(index, list.size());
				list.add(index, item);
				// The control is told about this node, not the moved item, and the new index is
				// then sent over the channel.
				if (hasControl())
					getControl().itemMoved(this);
				chSend("MoveItem", item, index);
			}
		}
	}

	@Override
	public void moveItem(ITlkGraphItem item, int index) {
		if (item instanceof ITlkGraphNode) {
			moveItem(item, index, ITlkGraphNode.class);
		} else if (item instanceof ITlkGraphPort) {
			// Converts the flat index to a port position by subtracting the node count; with 2
			// nodes, flat index 4 becomes port position 2.
			moveItem(item, index - (nodeItems != null ? nodeItems.size() : 0), ITlkGraphPort.class);
		} else if (item instanceof ITlkGraphEdge) {
			moveItem(item, index - ((nodeItems != null ? nodeItems.size() : 0)
					+ (portItems != null ? portItems.size() : 0)), ITlkGraphEdge.class);
		}
	}

	public void clear() {
		// Each child is disposed from a copy of the items; the lists themselves are not reset
		// here.
		getItems().forEach(i -> i.dispose());
	}

	public boolean setChildrenSynced(boolean sync) {
		// Returns true only when the value changed and was sent; the same holds for setExpandable
		// and setExpanded.
		if ((this.synced != sync) && isNativeValid()) {
			this.synced = sync;
			chSend("ChildrenSynced", sync);
			return true;
		}
		return false;
	}

	public boolean areChildrenSynced() {
		return this.synced;
	}

	public boolean isExpandable() {
		return this.expandable;
	}

	public boolean setExpandable(boolean expandable) {
		if ((this.expandable != expandable) && isNativeValid()) {
			this.expandable = expandable;
			chSend("Expandable", expandable);
			return true;
		}
		return false;
	}

	public boolean isExpanded() {
		return this.expanded;
	}

	public boolean setExpanded(boolean expanded) {
		if ((this.expanded != expanded) && isNativeValid()) {
			this.expanded = expanded;
			chSend("Expanded", expanded);
			return true;
		}
		return false;
	}

	public int getCheck() {
		return checked;
	}

	/**
	 * Unlike the boolean setters, this sends whenever the value differs, without checking
	 * isNativeValid, and returns nothing.
	 */
	public void setCheck(int checked) {
		if (this.checked != checked) {
			this.checked = checked;
			chSend("Check", checked);
		}
	}

	@Override
	public void chReceive(int id, String event, Object data) {

		super.chReceive(id, event, data);
	}
}
