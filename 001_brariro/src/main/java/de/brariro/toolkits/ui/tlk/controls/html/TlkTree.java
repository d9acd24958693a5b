/*
 * Server-side model of an HTML tree control that keeps column settings, selection and item state
 * in step with the client over a message channel. Each setter compares the new value with the
 * cached one via Utils.equals. Only when it differs and the native side is valid does it store the
 * value, send a named message with chSend and return true; otherwise it returns false and keeps
 * the old value. Incoming messages arrive in chReceive, which updates the local state (selection
 * list, item expanded or checked flags) before calling the registered listener for that event.
 * Each listener setter replaces the previous listener, so at most one is kept per event.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.json.Json;
import de.brariro.toolkits.ui.html.channel.MessageObjects;
import de.brariro.toolkits.ui.html.channel.Messages;
import de.brariro.toolkits.ui.html.channel.Objects;
import de.brariro.toolkits.ui.tlk.controls.ITlkColumnControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkObject;
import de.brariro.toolkits.ui.tlk.controls.ITlkTree;
import de.brariro.toolkits.ui.tlk.controls.ITlkTreeBase;
import de.brariro.toolkits.ui.tlk.controls.ITlkTreeItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * html implementation of the tree
 */
public class TlkTree extends TlkAbstractItemControl<ITlkTreeItem> implements ITlkTree {

	/**
	 * Column names as last set; null until setColumns succeeds. getOrderedColumns combines them
	 * with columnOrder.
	 */
	private String[] columns;
	private String lead;
	private String[] columnOrder;
	private Map<String, Integer> columnWidth, columnFormat;
	private Map<String, Object> columnImages;
	/**
	 * Local record of the selected items. It is changed by the select calls and is rebuilt in full
	 * whenever a Selection message comes from the client.
	 */
	private List<ITlkTreeItem> selection = new ArrayList<>();

	private ITlkColumnControl.IColumnOrderChangedListener columnOrderChangedListener;
	private ITlkColumnControl.IColumnWidthChangedListener columnWidthChangedListener;

	private ITlkTreeBase.IItemExpansionListener<ITlkTreeItem> itemExpansionListener;
	private ITlkTreeBase.IItemSyncRequestedListener<ITlkTreeItem> itemSyncRequestedListener;
	private ITlkTreeBase.IItemVisibilityChangedListener<ITlkTreeItem> itemVisibilityChangedListener;

	private ITlkTreeBase.ISelectionListener<ITlkTreeItem> selectionListener;
	private ITlkTreeBase.IDefaultSelectionListener<ITlkTreeItem> defaultSelectionListener;
	private ITlkTreeBase.ITooltipRequestedListener<ITlkTreeItem> tooltipRequestedListener;

	private ITlkTreeBase.ICheckListener itemCheckListener;

	public TlkTree(Object object, int style) {
		super(object, style);
	}

	/**
	 * Returns null instead of an item while the native side is invalid, so callers must check the
	 * result. The new item registers itself with this tree in its constructor.
	 */
	public ITlkTreeItem create(int style) {
		return isNativeValid() ? new TlkTreeItem(this, style) : null;
	}

	/**
	 * The parent must be a TlkTreeItem or the cast throws; the new item appends itself to that
	 * parent's children.
	 */
	public ITlkTreeItem create(ITlkTreeItem parentItem, int style) {
		return isNativeValid() ? new TlkTreeItem((TlkTreeItem) parentItem, style) : null;
	}

	@Override
	public void clear() {
		// The local selection is cleared only while the native side is valid, after the superclass
		// has cleared the items.
		super.clear();
		if (isNativeValid()) {
			selection.clear();
		}
	}

	@Override
	public void onItemExpansionChanged(ITlkTreeBase.IItemExpansionListener<ITlkTreeItem> listener) {
		itemExpansionListener = listener;
	}

	@Override
	public void onItemSyncRequested(ITlkTreeBase.IItemSyncRequestedListener<ITlkTreeItem> listener) {
		itemSyncRequestedListener = listener;
	}

	@Override
	public void onItemVisibilityChanged(ITlkTreeBase.IItemVisibilityChangedListener<ITlkTreeItem> listener) {
		itemVisibilityChangedListener = listener;
	}

	@Override
	public void onItemChecked(ITlkTreeBase.ICheckListener<ITlkTreeItem> listener) {
		itemCheckListener = listener;
	}

	@Override
	public String[] getColumns() {
		return columns;
	}

	@Override
	public String[] getOrderedColumns() {
		return ITlkColumnControl.orderedColumns(columns, columnOrder);
	}

	@Override
	public String getLeadColumn() {
		return lead;
	}

	@Override
	public boolean setColumns(String lead, String[] columns) {
		// The call is skipped only when both lead and columns are unchanged; a change in either
		// one resends both together.
		if (!(Utils.equals(this.columns, columns) && Utils.equals(this.lead, lead)) && isNativeValid()) {
			this.columns = columns;
			this.lead = lead;
			chSend("Columns", lead, columns);
			return true;
		}
		return false;
	}

	@Override
	public boolean setColumnOrder(String[] columns) {
		if (!Utils.equals(columnOrder, columns) && isNativeValid()) {
			columnOrder = columns;
			// The column array is wrapped so that varargs passes it as a single argument instead
			// of spreading it into separate String arguments.
			chSend("ColumnOrder", new Object[] { columns });
			return true;
		}
		return false;
	}

	@Override
	public void onColumnOrderChanged(ITlkColumnControl.IColumnOrderChangedListener listener) {
		columnOrderChangedListener = listener;
	}

	@Override
	public boolean setColumnWidth(Map<String, Integer> widthMap) {
		if (!Utils.equals(columnWidth, widthMap) && isNativeValid()) {
			columnWidth = widthMap;
			chSend("ColumnWidth", widthMap);
			return true;
		}
		return false;
	}

	@Override
	public void onColumnWidthChanged(ITlkColumnControl.IColumnWidthChangedListener listener) {
		columnWidthChangedListener = listener;
	}

	@Override
	public boolean setColumnFormat(Map<String, Integer> formatMap) {
		if (!Utils.equals(columnFormat, formatMap) && isNativeValid()) {
			columnFormat = formatMap;
			chSend("ColumnFormat", formatMap);
			return true;
		}
		return false;
	}

	@Override
	public void autoResizeColumns() {
		if (isNativeValid()) {
			chSend("ColumnResize");
		}
	}

	@Override
	public boolean setColumnImages(Map<String, Object> imageMap) {
		if (!Utils.equals(columnImages, imageMap) && isNativeValid()) {
			columnImages = imageMap;
			chSend("ColumnImages", imageMap);
			return true;
		}
		return false;
	}

	@Override
	public List<ITlkTreeItem> getSelection() {
		// Returns a copy, so callers cannot change the internal list; when the native side is
		// invalid the shared immutable empty list is returned.
		return isNativeValid() ? new ArrayList<>(selection) : Collections.EMPTY_LIST;
	}

	@Override
	public void clearSelection() {
		if (isNativeValid()) {
			selection.clear();
			// The value after the name is a mode code: 0 clears, 1 carries one item and 2 carries
			// a JSON list of items, each followed by the add flag.
			chSend("Selection", 0);
		}
	}

	@Override
	public void select(ITlkTreeItem item, boolean add) {
		if (isNativeValid()) {
			// Without add, the previous selection is dropped first so the local list matches a
			// replace. With add, an item already in the list is appended again.
			if (!add) {
				selection.clear();
			}
			selection.add(item);
			chSend("Selection", 1, item, add);
		}
	}

	@Override
	public void select(List<ITlkTreeItem> items, boolean add) {
		if (isNativeValid()) {
			if (!add) {
				selection.clear();
			}
			selection.addAll(items);
			chSend("Selection", 2, MessageObjects.toJson(items), add);
		}
	}

	@Override
	public void selectAll() {
		if (isNativeValid()) {
			// Only the client is told; the local selection list stays as it is until a Selection
			// message arrives.
			chSend("SelectAll");
		}
	}

	@Override
	public void onSelection(ITlkTreeBase.ISelectionListener<ITlkTreeItem> listener) {
		selectionListener = listener;
	}

	@Override
	public void onDefaultSelection(ITlkTreeBase.IDefaultSelectionListener<ITlkTreeItem> listener) {
		defaultSelectionListener = listener;
	}

	@Override
	public void makeVisible(List<ITlkTreeItem> items) {
		if (isNativeValid()) {
			chSend("MakeVisible", MessageObjects.toJson(items));
		}
	}

	@Override
	public void onTooltipRequested(ITlkTreeBase.ITooltipRequestedListener<ITlkTreeItem> listener) {
		this.tooltipRequestedListener = listener;
	}

	@Override
	public void highlightItem(ITlkTreeItem item, int col, boolean highlight) {
		if (isNativeValid()) {
			chSend("Highlight", item, col, highlight);
		}
	}

	@Override
	public void perform() {
		if (isNativeValid()) {
			chSend("Perform");
		}
	}

	/**
	 * itemAdded, itemRemoved and itemMoved are called by TlkTreeItem; all four hooks do nothing
	 * here and can be overridden.
	 */
	protected void itemAdded(TlkTreeItem item) {
	}

	protected void expandableChanged(TlkTreeItem item) {
	}

	protected void itemRemoved(TlkTreeItem item) {
	}

	protected void itemMoved(TlkTreeItem item) {
	}

	@Override
	public void chReceive(int channel, String method, Object value) {
		if (Utils.equals(method, "Selection")) {
			Object array = Messages.x0(value);
			// The incoming array replaces the local list, and entries that do not resolve to a
			// TlkTreeItem are skipped. The listener receives the internal list itself, not a copy.
			selection.clear();
			for (int i = 0; i < Json.length(array); i++) {
				ITlkObject object = Objects.getObject(Json.get(array, i));
				if (object instanceof TlkTreeItem) {
					selection.add(((TlkTreeItem) object));
				}
			}
			if (selectionListener != null) {
				selectionListener.handle(selection);
			}
		} else if (Utils.equals(method, "DefaultSelection")) {
			ITlkObject item = Messages.o0(value);
			if (defaultSelectionListener != null && item instanceof TlkTreeItem) {
				defaultSelectionListener.handle(((TlkTreeItem) item));
			}
		} else if (Utils.equals(method, "ItemExpansion")) {
			ITlkObject item = Messages.o0(value);
			boolean expand = Messages.t1(value);
			// The flag is written directly instead of through setExpanded, so the state the client
			// reported is not sent back to it. It is set before the listener runs, so isExpanded
			// already shows the new state.
			if (item instanceof TlkTreeItem)
				((TlkTreeItem) item).expanded = expand;
			if (itemExpansionListener != null && item instanceof TlkTreeItem) {
				itemExpansionListener.handle(((ITlkTreeItem) item), expand);
			}
		} else if (Utils.equals(method, "ItemCheck")) {
			ITlkObject item = Messages.o0(value);
			int state = Messages.i1(value);
			// The checked field is updated here only when a listener is registered and the object
			// is a tree item.
			if (itemCheckListener != null && item instanceof TlkTreeItem) {
				((TlkTreeItem) item).checked = state;
				itemCheckListener.handle(((ITlkTreeItem) item), state);
			}
		} else if (Utils.equals(method, "ItemSyncRequested")) {
			ITlkObject item = Messages.o0(value);
			if (itemSyncRequestedListener != null && item instanceof TlkTreeItem) {
				itemSyncRequestedListener.handle(((ITlkTreeItem) item));
			}
		} else if (Utils.equals(method, "ColumnOrder")) {
			// The order is decoded and passed to the listener but not stored in columnOrder, so
			// getOrderedColumns keeps the last order set from this side; ColumnWidth below is
			// handled the same way.
			String[] arguments = Messages.x0(value, (v) -> MessageObjects.toStringArray(v));
			if (columnOrderChangedListener != null) {
				columnOrderChangedListener.handle(arguments);
			}
		} else if (Utils.equals(method, "ColumnWidth")) {
			Map<String, Integer> map = Messages.x1(value, (v) -> MessageObjects.toStringIntMap(v));
			if (columnWidthChangedListener != null) {
				columnWidthChangedListener.handle(map);
			}
		} else if (Utils.equals(method, "Tooltip")) {
			ITlkObject item = Messages.o0(value);
			int col = Messages.i1(value);
			// The inherited tooltip is reset before the listener runs, so a listener that sets
			// nothing leaves no tooltip.
			tooltip = null;
			if (tooltipRequestedListener != null && item instanceof TlkTreeItem) {
				tooltipRequestedListener.handle(((ITlkTreeItem) item), col);
			}
		} else {
			// Any other message name is handled by the superclass.
			super.chReceive(channel, method, value);
		}
	}
}
