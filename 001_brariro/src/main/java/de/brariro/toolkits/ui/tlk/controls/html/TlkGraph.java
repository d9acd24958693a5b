/*
 * Holds a graph control's nodes, ports and edges in three lazily created lists and presents them
 * as one flat sequence ordered nodes, then ports, then edges, so a combined index is an offset
 * into that sequence. Items register themselves through addItem and removeItem, which fire the
 * itemAdded and itemRemoved hooks. Methods that change order, selection, highlight or visibility
 * update local state and then push a message with chSend. chReceive reads incoming messages,
 * updates selection, expansion and check state, and passes each event to its one registered
 * listener. While isNativeValid() is false, the read methods return empty results, null, 0 or -1.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.json.Json;
import de.brariro.toolkits.ui.html.channel.MessageObjects;
import de.brariro.toolkits.ui.html.channel.Messages;
import de.brariro.toolkits.ui.html.channel.Objects;
import de.brariro.toolkits.ui.tlk.controls.ITlkGraph;
import de.brariro.toolkits.ui.tlk.controls.ITlkGraphEdge;
import de.brariro.toolkits.ui.tlk.controls.ITlkGraphItem;
import de.brariro.toolkits.ui.tlk.controls.ITlkGraphNode;
import de.brariro.toolkits.ui.tlk.controls.ITlkGraphPort;
import de.brariro.toolkits.ui.tlk.controls.ITlkObject;
import de.brariro.toolkits.ui.tlk.controls.ITlkTreeBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TlkGraph extends TlkControl implements ITlkGraph {

	/**
	 * These lists stay null until the first item of their kind is added, so every reader checks
	 * for null before using them.
	 */
	protected List<ITlkGraphNode> nodeItems;
	protected List<ITlkGraphPort> portItems;
	protected List<ITlkGraphEdge> edgeItems;
	/**
	 * Local mirror of the selection: select and clearSelection change it, and an incoming
	 * Selection message replaces its whole contents.
	 */
	private List<ITlkGraphItem> selection = new ArrayList<ITlkGraphItem>();

	private ITlkTreeBase.IItemExpansionListener<ITlkGraphItem> itemExpandListener;

	private ITlkTreeBase.IItemSyncRequestedListener<ITlkGraphItem> itemSyncRequestedListener;
	private ITlkTreeBase.ISelectionListener<ITlkGraphItem> selectionListener;
	private ITlkTreeBase.IDefaultSelectionListener<ITlkGraphItem> defaultSelectionListener;
	private ITlkTreeBase.ICheckListener<ITlkGraphItem> itemCheckListener;
	private ITlkTreeBase.ITooltipRequestedListener<ITlkGraphItem> tooltipRequestedListener;

	public TlkGraph(Object container, int style) {
		super(container, style);
	}

	/**
	 * The type must be one of the three interface classes exactly, so passing an implementation
	 * class returns null, as does a node that is not a TlkGraphNode.
	 */
	public <T extends ITlkGraphItem> T create(Class<T> type, ITlkGraphNode node, int index) {
		if (type == ITlkGraphNode.class && (node instanceof TlkGraphNode))
			return (T) new TlkGraphNode((TlkGraphNode) node, index);
		else if (type == ITlkGraphPort.class && (node instanceof TlkGraphNode))
			return (T) new TlkGraphPort((TlkGraphNode) node, index);
		else if (type == ITlkGraphEdge.class && (node instanceof TlkGraphNode))
			return (T) new TlkGraphEdge((TlkGraphNode) node, index);
		return null;
	}
	
	/**
	 * Creates a root-level item of this graph; the type is compared by identity with the three
	 * interface classes, and any other class yields null.
	 */
	public <T extends ITlkGraphItem> T create(Class<T> type, int index) {
		if (type == ITlkGraphNode.class)
			return (T) new TlkGraphNode(this, index);
		else if (type == ITlkGraphPort.class)
			return (T) new TlkGraphPort(this, index);
		else if (type == ITlkGraphEdge.class)
			return (T) new TlkGraphEdge(this, index);
		return null;
	}

	@Override
	public List<ITlkGraphItem> getItems() {
		// A fresh list in node, port, edge order, wrapped read-only so callers cannot change the
		// internal lists through it.
		ArrayList<ITlkGraphItem> list = new ArrayList<ITlkGraphItem>();
		if (isNativeValid()) {
			if (nodeItems != null)
				list.addAll(nodeItems);
			if (portItems != null)
				list.addAll(portItems);
			if (edgeItems != null)
				list.addAll(edgeItems);
		}
		return Collections.unmodifiableList(list);
	}

	/**
	 * Returns a copy of the one list that matches clazz; any other class, or an invalid native
	 * state, gives the shared immutable empty list, which cannot be added to.
	 */
	public <T extends ITlkGraphItem> List<T> getItems(Class<T> clazz) {
		if (isNativeValid()) {
			if (ITlkGraphNode.class.equals(clazz))
				return nodeItems != null ? (List<T>) new ArrayList<ITlkGraphNode>(nodeItems) : Collections.EMPTY_LIST;
			if (ITlkGraphPort.class.equals(clazz))
				return portItems != null ? (List<T>) new ArrayList<ITlkGraphPort>(portItems) : Collections.EMPTY_LIST;
			if (ITlkGraphEdge.class.equals(clazz))
				return edgeItems != null ? (List<T>) new ArrayList<ITlkGraphEdge>(edgeItems) : Collections.EMPTY_LIST;
		}
		return Collections.EMPTY_LIST;
	}

	/**
	 * Returns the item at the given, zero-relative index in the receiver, or
	 * null if the index is out of range.
	 */
	@Override
	public ITlkGraphItem getItem(int index) {
		if (isNativeValid()) {
			// start and end bound the current segment of the combined index; e.g. with 3 nodes and
			// 2 ports, index 4 misses nodes [0,3), falls in ports [3,5) and returns
			// portItems.get(1). A null list adds no width.
			int start = 0;
			int end = 0;
			if (nodeItems != null) {
				end += nodeItems.size();
				if (index >= start && index < end)
					return nodeItems.get(index - start);
			}
			if (portItems != null) {
				start = end;
				end += portItems.size();
				if (index >= start && index < end)
					return portItems.get(index - start);
			}
			if (edgeItems != null) {
				start = end;
				end += edgeItems.size();
				if (index >= start && index < end)
					return edgeItems.get(index - start);
			}
		}
		return null;
	}

	/**
	 * Returns the number of items contained in the receiver.
	 */
	public int getItemCount() {
		return isNativeValid() ? (nodeItems != null ? nodeItems.size() : 0) + (portItems != null ? portItems.size() : 0)
				+ (edgeItems != null ? edgeItems.size() : 0) : 0;
	}

	/**
	 * Returns the index of the specified item, or -1 if the item is not in the
	 * receiver.
	 */
	@Override
	public int indexOf(ITlkGraphItem item) {
		if (isNativeValid()) {
			// The type picks the segment, and the position found inside it is shifted by the sizes
			// of the segments before it; e.g. the first edge with 3 nodes and 2 ports gets 5. An
			// item missing from its own list gives -1, not an offset.
			if (item instanceof ITlkGraphNode) {
				if (nodeItems != null)
					return nodeItems.indexOf((ITlkGraphNode) item);
			} else if (item instanceof ITlkGraphPort) {
				if (portItems != null) {
					int indexOf = portItems.indexOf((ITlkGraphPort) item);
					return indexOf >= 0 ? (nodeItems != null ? nodeItems.size() : 0) + indexOf : -1;
				}
			} else if (item instanceof ITlkGraphEdge) {
				if (edgeItems != null) {
					int indexOf = edgeItems.indexOf((ITlkGraphEdge) item);
					return indexOf >= 0 ? (nodeItems != null ? nodeItems.size() : 0)
							+ (portItems != null ? portItems.size() : 0) + indexOf : -1;
				}
			}
		}
		return -1;
	}

	/**
	 * Unlike indexOf(item), this returns the position within the single list named by clazz, with
	 * no offset added.
	 */
	public int indexOf(ITlkGraphItem item, Class<? extends ITlkGraphItem> clazz) {
		if (isNativeValid()) {
			if (ITlkGraphNode.class.equals(clazz)) {
				if (nodeItems != null)
					return nodeItems.indexOf(item);
			} else if (ITlkGraphPort.class.equals(clazz)) {
				if (portItems != null)
					return portItems.indexOf(item);
			} else if (ITlkGraphEdge.class.equals(clazz)) {
				if (edgeItems != null)
					return edgeItems.indexOf(item);
			}
		}

		return -1;
	}

	/**
	 * newIndex is relative to the list chosen by clazz; after reordering, the itemMoved hook runs
	 * and the MoveItem message carries the final index.
	 */
	public void moveItem(ITlkGraphItem item, int newIndex, Class<? extends ITlkGraphItem> clazz) {
		List list = null;
		if (isNativeValid()) {
			if (ITlkGraphNode.class.equals(clazz))
				list = nodeItems;
			else if (ITlkGraphPort.class.equals(clazz))
				list = portItems;
			else if (ITlkGraphEdge.class.equals(clazz))
				list = edgeItems;

			// newIndex may equal size to move the item to the end; the call does nothing when the
			// item is absent, the list is missing or the item is already at that position.
			if (item == null || list == null || newIndex > list.size() || newIndex < 0 || !list.contains(item) || list.indexOf(item) == newIndex)
				return;
			// Removing first shifts later elements down, so newIndex addresses the list without
			// the item, and is limited to its end.
			list.remove(item);
			// e.g. moving a to 3 in [a,b,c] removes it to give [b,c], limits 3 to 2 and yields
			// [b,c,a], so 2 is the index sent.
			newIndex = Math.min(newIndex, list.size());
			list.add(newIndex, item);
			itemMoved(item);
			chSend("MoveItem", item, newIndex);
		}
	}

	@Override
	public void moveItem(ITlkGraphItem item, int newIndex) {
		// Turns a combined index into one within the item's own list by subtracting the sizes of
		// the earlier segments; e.g. with 3 nodes, port index 4 becomes 1. An item of none of the
		// three types is ignored.
		if (item instanceof ITlkGraphNode)
			moveItem(item, newIndex, ITlkGraphNode.class);
		else if (item instanceof ITlkGraphPort)
			moveItem(item, newIndex - (nodeItems != null ? nodeItems.size() : 0), ITlkGraphPort.class);
		else if (item instanceof ITlkGraphEdge)
			moveItem(item, newIndex - ((nodeItems != null ? nodeItems.size() : 0) + (portItems != null ? portItems.size() : 0)),
					ITlkGraphEdge.class);

	}

	public void clear() {
		if (isNativeValid()) {
			// Iterates the snapshot from getItems because disposing a root item removes it from
			// the live lists during the loop.
			getItems().forEach(child -> child.dispose());
			selection.clear();
		}
	}

	/**
	 * Called from item constructors; the item is appended, so its combined index follows insertion
	 * order within its kind. An item of none of the three types is not stored but still reaches
	 * itemAdded.
	 */
	protected void addItem(ITlkGraphItem item) {
		if (item instanceof ITlkGraphNode) {
			if (nodeItems == null)
				nodeItems = new ArrayList<ITlkGraphNode>();
			nodeItems.add((ITlkGraphNode) item);
		} else if (item instanceof ITlkGraphPort) {
			if (portItems == null)
				portItems = new ArrayList<ITlkGraphPort>();
			portItems.add((ITlkGraphPort) item);
		} else if (item instanceof ITlkGraphEdge) {
			if (edgeItems == null)
				edgeItems = new ArrayList<ITlkGraphEdge>();
			edgeItems.add((ITlkGraphEdge) item);
		}
		itemAdded(item);
	}

	/**
	 * An item not present leaves the lists unchanged but still reaches itemRemoved.
	 */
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
		itemRemoved(item);
	}

	/**
	 * Each on* method keeps one listener; a later call replaces the earlier one, and null turns
	 * the event off because chReceive checks for null.
	 */
	@Override
	public void onItemExpansionChanged(ITlkTreeBase.IItemExpansionListener<ITlkGraphItem> listener) {
		this.itemExpandListener = listener;

	}

	@Override
	public void onItemSyncRequested(
			ITlkTreeBase.IItemSyncRequestedListener<ITlkGraphItem> itemSyncRequestedListener) {
		this.itemSyncRequestedListener = itemSyncRequestedListener;
	}

	@Override
	public void onItemVisibilityChanged(
			ITlkTreeBase.IItemVisibilityChangedListener<ITlkGraphItem> listener) {

	}

	@Override
	public void onItemChecked(
			ITlkTreeBase.ICheckListener<ITlkGraphItem> itemCheckListener) {
		this.itemCheckListener = itemCheckListener;

	}

	public List<ITlkGraphItem> getSelection() {
		// Returns a copy so callers cannot change the mirror.
		return isNativeValid() ? new ArrayList<ITlkGraphItem>(selection) : Collections.EMPTY_LIST;
	}

	/**
	 * Clears the selection.
	 */
	public void clearSelection() {
		if (isNativeValid()) {
			selection.clear();
			// The number after Selection tells the message forms apart: 0 clears, 1 carries one
			// item and 2 a JSON list of items.
			chSend("Selection", 0);
		}
	}

	@Override
	public void select(ITlkGraphItem item, boolean append) {
		if (isNativeValid()) {
			if (!append)
				selection.clear();
			// The list does not check for duplicates, so appending an item already selected adds
			// it again.
			selection.add(item);
			chSend("Selection", 1, item, append);
		}
	}

	public void select(List<ITlkGraphItem> items, boolean append) {
		if (isNativeValid()) {
			if (!append)
				selection.clear();
			selection.addAll(items);
			chSend("Selection", 2, MessageObjects.toJson(items), append);
		}
	}

	/**
	 * Selects all of the items in the receiver.
	 *
	 */
	public void selectAll() {
		// The local selection is not changed here; only select, clearSelection or an incoming
		// Selection message change it.
		if (isNativeValid())
			chSend("SelectAll");
	}

	@Override
	public void onSelection(ITlkTreeBase.ISelectionListener<ITlkGraphItem> listener) {
		this.selectionListener = listener;
	}

	@Override
	public void onDefaultSelection(
			ITlkTreeBase.IDefaultSelectionListener<ITlkGraphItem> listener) {
		this.defaultSelectionListener = listener;
	}

	@Override
	public void makeVisible(List<ITlkGraphItem> nodes) {
		if (isNativeValid())
			chSend("MakeVisible", MessageObjects.toJson(nodes));
	}

	@Override
	public void onTooltipRequested(
			ITlkTreeBase.ITooltipRequestedListener<ITlkGraphItem> tooltipRequestedListener) {
		this.tooltipRequestedListener = tooltipRequestedListener;
	}

	@Override
	public void highlightItem(ITlkGraphItem item, int color, boolean resetColor) {
		if (isNativeValid()) {
			chSend("Highlight", item, color, resetColor);
		}
	}

	@Override
	public void perform() {
		if (isNativeValid())
			chSend("Perform");
	}

	/**
	 * Empty hooks for subclasses; addItem, removeItem, moveItem and item disposal call them after
	 * the lists have changed.
	 */
	protected void itemAdded(ITlkGraphItem item) {

	}

	protected void itemRemoved(ITlkGraphItem item) {

	}

	protected void itemMoved(ITlkGraphItem item) {

	}

	/**
	 * Dispatches on the message id; any id not handled here goes to the superclass.
	 */
	@Override
	public void chReceive(int kind, String id, Object value) {
		if (Utils.equals(id, "Selection")) {
			// The selection is replaced by those entries of the received JSON array that resolve
			// to graph items, and other entries are skipped. The listener receives the live list,
			// not a copy.
			Object jsonSelection = Messages.x0(value);
			selection.clear();
			for (int i = 0; i < Json.length(jsonSelection); i++) {
				ITlkObject object = Objects.getObject(Json.get(jsonSelection, i));
				if (object instanceof ITlkGraphItem)
					selection.add((ITlkGraphItem) object);
			}
			if (selectionListener != null)
				selectionListener.handle(selection);
		} else if (Utils.equals(id, "DefaultSelection")) {
			ITlkObject object = Messages.o0(value);
			if (defaultSelectionListener != null && object instanceof ITlkGraphItem) {
				defaultSelectionListener.handle((ITlkGraphItem) object);
			}
		} else if (Utils.equals(id, "ItemExpansion")) {
			ITlkObject object = Messages.o0(value);
			// Unlike ItemCheck, the expansion flag is stored on the node even when no expansion
			// listener is registered.
			boolean expand = Messages.t1(value);
			// The expansion is always stored on the node, then the listener is told if one is
			// registered.
			if (object instanceof TlkGraphNode)
				((TlkGraphNode) object).expanded = expand;
			if (itemExpandListener != null && object instanceof TlkGraphNode) {
				itemExpandListener.handle((TlkGraphNode) object, expand);
			}
		} else if (Utils.equals(id, "ItemCheck")) {
			ITlkObject object = Messages.o0(value);
			int checked = Messages.i1(value);
			// The checked state is stored on the node only when a check listener is registered.
			if (itemCheckListener != null && object instanceof TlkGraphNode) {
				((TlkGraphNode) object).checked = checked;
				itemCheckListener.handle((TlkGraphNode) object, checked);
			}
		} else if (Utils.equals(id, "ItemSyncRequested")) {
			ITlkObject object = Messages.o0(value);
			if (itemSyncRequestedListener != null && object instanceof TlkGraphNode) {
				itemSyncRequestedListener.handle((TlkGraphNode) object);
			}
		} else if (Utils.equals(id, "Tooltip")) {
			ITlkObject object = Messages.o0(value);
			int selection = Messages.i1(value);
			// The inherited tooltip field is reset before the listener runs; in this branch the
			// local int named selection shadows the selection field.
			tooltip = null;
			if (tooltipRequestedListener != null && object instanceof ITlkGraphItem) {
				tooltipRequestedListener.handle((ITlkGraphItem) object, selection);
			}
		}

		else
			super.chReceive(kind, id, value);
	}

}
