/*
 * Mirrors a client-side table widget. Each setter compares against a cached copy of its property,
 * and only when the value differs and the native side is valid does it update the cache and send a
 * named message through chSend. Row contents are pulled rather than pushed: the client reports
 * which rows it needs and which window it keeps, chReceive records that window and hands the
 * request to the row-data listener, and that listener answers through setRowData. Other incoming
 * events update the cached column order, widths or selection before the matching listener runs,
 * and unknown events fall through to the base control.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.ui.html.channel.MessageObjects;
import de.brariro.toolkits.ui.html.channel.Messages;
import de.brariro.toolkits.ui.tlk.controls.ITlkColumnControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkTable;
import de.brariro.toolkits.ui.tlk.html.PTLK;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TlkTable extends TlkControl implements ITlkTable {

	private String[] columns;
	private String lead;
	private String[] columnOrder;
	private Map<String, Integer> columnWidth;
	private Map<String, Integer> columnFormat;
	private Map<String, Object> columnImages;
	private int rows;

	/**
	 * Start of the row window the client keeps loaded; together with totalKept it bounds which
	 * rows setRowData forwards and which range refresh re-requests. Both are 0 until the first
	 * RowData event arrives, so before that only row 0 passes the range check.
	 */
	private int firstKept;
	private int totalKept;
	/**
	 * Row cache keyed by row index; incoming RowData events prune it to the kept window and drop
	 * the rows being re-requested.
	 */
	private HashMap<Integer, RowData> keptData = new HashMap<>();
	
	/**
	 * Local copy of the selection, created lazily by getSelection and replaced as a whole when the
	 * client reports a selection or select is called.
	 */
	TableSelection selection;

	/**
	 * Last array passed to either setOptions overload, whether plain strings or Option objects; it
	 * is used only to detect unchanged calls.
	 */
	private Object options;
	private List<String> sortableColumns;
	private List<String> sortedColumns;
	private Map<String, Integer> sortDirection;
	private List<String> filterableColumns;
	private List<String> filteredColumns;
	private Map<String, Object> filter;

	private IRowDataRequestedListener rowDataRequestedListener;
	private ITlkColumnControl.IColumnOrderChangedListener columnOrderChangedListener;
	private ITlkColumnControl.IColumnWidthChangedListener columnWidthChangedListener;

	private IDataOptionsRequestedListener dataOptionsRequestedListener;
	private IDataChangedListener dataChangedListener;
	private ITooltipRequestedListener tooltipRequestedListener;
	private ICheckListener checkListener;
	private IExpandListener expandListener;

	private ISortListener sortListener;
	private IFilterListener filterListener;
	private IFilterOptionsRequestedListener filterOptionsRequestedListener;
	private IDefaultSelectionListener defaultSelectionListener;
	private ISelectionListener selectionListener;

	public TlkTable(Object container, int id) {
		super(container, id);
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

	/**
	 * Returns false without sending when both lead and columns equal the cached ones, or when the
	 * native side is invalid. The cache is updated only when the message is actually sent, so a
	 * later call with the same values still sends.
	 */
	@Override
	public boolean setColumns(String lead, String[] columns) {
		if (Utils.equals(this.columns, columns) && Utils.equals(this.lead, lead))
			return false;
		if (!isNativeValid())
			return false;

		this.columns = columns;
		this.lead = lead;
		chSend("Columns", lead, columns);
		return true;
	}

	@Override
	public boolean setColumnOrder(String[] value) {
		if (Utils.equals(this.columnOrder, value) || !isNativeValid())
			return false;

		this.columnOrder = value;
		// The array is wrapped so the String array travels as one argument instead of being spread
		// into chSend's varargs.
		chSend("ColumnOrder", new Object[] { value });
		return true;
	}

	@Override
	public void onColumnOrderChanged(ITlkColumnControl.IColumnOrderChangedListener listener) {
		this.columnOrderChangedListener = listener;
	}

	@Override
	public boolean setColumnWidth(Map<String, Integer> value) {
		if (Utils.equals(this.columnWidth, value) || !isNativeValid())
			return false;

		this.columnWidth = value;
		chSend("ColumnWidth", value);
		return true;
	}

	@Override
	public void onColumnWidthChanged(ITlkColumnControl.IColumnWidthChangedListener listener) {
		this.columnWidthChangedListener = listener;
	}

	@Override
	public boolean setColumnFormat(Map<String, Integer> value) {
		if (Utils.equals(this.columnFormat, value) || !isNativeValid())
			return false;

		this.columnFormat = value;
		chSend("ColumnFormat", value);
		return true;
	}

	@Override
	public void autoResizeColumns() {
		if (!isNativeValid())
			return;

		chSend("ColumnResize");
	}

	@Override
	public boolean setColumnImages(Map<String, Object> value) {
		if (Utils.equals(this.columnImages, value) || !isNativeValid())
			return false;

		this.columnImages = value;
		// The client receives image references built by PTLK.getImage against the container, while
		// the cache keeps the caller's original map for later comparisons.
		Map<String, Object> images = new HashMap<>();
		for (String id : value.keySet()) {
			images.put(id, PTLK.getImage(container, value.get(id)));
		}

		chSend("ColumnImages", images);
		return true;
	}

	@Override
	public void setRows(int value) {
		if (rows == value || !isNativeValid())
			return;

		rows = value;
		chSend("Rows", value);
	}

	/**
	 * Re-requests every row of the kept window: firstKept 100 and totalKept 50 ask the listener
	 * for rows 100 to 150, with the window itself passed unchanged.
	 */
	@Override
	public void refresh() {
		if (!isNativeValid() || rowDataRequestedListener == null)
			return;
		rowDataRequestedListener.handle(firstKept, firstKept + totalKept, firstKept, totalKept);
	}

	/**
	 * The range is not clipped here; any rows outside the kept window are later dropped by
	 * setRowData.
	 */
	@Override
	public void refreshRows(int first, int last) {
		if (!isNativeValid() || rowDataRequestedListener == null)
			return;
		rowDataRequestedListener.handle(first, last, firstKept, totalKept);
	}

	@Override
	public void onRowDataRequested(IRowDataRequestedListener listener) {
		this.rowDataRequestedListener = listener;
	}

	/**
	 * Rows outside the kept window are dropped silently. The upper bound is inclusive, so with
	 * firstKept 100 and totalKept 50, row 150 is still sent and row 151 is not.
	 */
	@Override
	public void setRowData(int row, Object[] values, Object[] data, int rowFormat, int[] cellFormat) {
		if (!isNativeValid())
			return;
		
		// only rows inside the range kept by the client are sent
		if(row < firstKept || row > firstKept + totalKept)
			return;
		
		// Element 1 of values is turned into an image reference by replacing the entry in the
		// caller's array in place.
		if (values != null && values.length > 1 && values[1] != null)
			values[1] = PTLK.getImage(this, values[1]);
		chSend("RowData", row, values, data, rowFormat, cellFormat);
	}

	@Override
	public void onDataOptionsRequested(IDataOptionsRequestedListener listener) {
		this.dataOptionsRequestedListener = listener;
	}

	@Override
	public void onDataChanged(IDataChangedListener listener) {
		this.dataChangedListener = listener;
	}

	@Override
	public void onTooltipRequested(ITooltipRequestedListener listener) {
		this.tooltipRequestedListener = listener;
	}

	/**
	 * Creates the selection on first access, so the select methods and callers never get null.
	 */
	@Override
	public TableSelection getSelection() {
		if (selection == null)
			selection = new TableSelection();
		return selection;
	}

	@Override
	public void clearSelection() {
		if(!isNativeValid()) return;
		// keep cache in sync
		getSelection().clear();
		// Selection messages start with a mode code: 0 clears, 1 carries a full selection as JSON,
		// 2 a single row and 3 a row list, with the keep flag added for the row modes.
		chSend("Selection", 0);
	}
	
	@Override
	public void select(TableSelection selection) {
		if(!isNativeValid()) return;
		// The given object becomes the cache itself, so later changes the caller makes to it show
		// in getSelection without any message being sent.
		this.selection=selection;
		chSend("Selection", 1,selection.toJson(null));
	}

	@Override
	public void selectRow(int row, boolean keep) {
		if(!isNativeValid()) return;
		
		// Without keep, the cached selection is cleared before the row is added, matching the keep
		// flag sent along.
		if(!keep)
			getSelection().clear();
		getSelection().selectRow(row, true);
		chSend("Selection", 2,row,keep);
	}
	
	@Override
	public void selectRows(int[] rows, boolean keep) {
		if(!isNativeValid()) return;
		
		if(!keep)
			getSelection().clear();
		for (int row : rows) {
			getSelection().selectRow(row, true);
		}
		chSend("Selection",3, rows, keep);
	}

	@Override
	public void selectAll() {
		if(!isNativeValid()) return;
		
		// Marks every row below the count last set by setRows in the local copy; the client only
		// receives a plain select-all message.
		getSelection().selectAllRows(rows);
		chSend("SelectAll");
	}

	@Override
	public void makeVisible(int row, int col) {
		if(!isNativeValid()) return;
		
		chSend("CellVisible", row, col);
	}

	@Override
	public void onSelection(ISelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	@Override
	public void onDefaultSelection(IDefaultSelectionListener defaultSelectionListener) {
		this.defaultSelectionListener = defaultSelectionListener;
	}

	@Override
	public void highlightRow(int row, int col, boolean direct) {
		if(!isNativeValid()) return;
		
		chSend("Highlight", row, col, direct);
	}

	/**
	 * Unlike the other setters, an unchanged array is skipped only when position is 0; any other
	 * position always resends the options.
	 */
	@Override
	public boolean setOptions(String[] options, int position) {
		if (Utils.equals(this.options, options) && position == 0)
			return false;
		if(!isNativeValid()) return false;
		
		this.options = options;
		chSend("Options", options, null, null, null, position);
		return true;
	}

	/**
	 * Splits the Option objects into parallel arrays. Labels, icon ids and flags stay null unless
	 * at least one option carries one, and null entries leave gaps. For example, option a with
	 * label L followed by option b with nothing gives values [a, b], labels [L, null], and null
	 * icon ids and flags.
	 */
	@Override
	public boolean setOptions(ITlkControl.Options.Option[] options, int position) {
		if (Utils.equals(this.options, options) || !isNativeValid())
			return false;

		this.options = options;
		
		String[] values=null;
		String[] labels=null;
		String[] iconIds=null;
		int[] flags=null;
		if(options!=null) {
			values=new String[options.length];
			for (int i = 0; i < options.length; i++) {
				if(options[i]==null)
					continue;
				values[i]=options[i].option;
				if (options[i].label != null) {
					if (labels == null)
						labels = new String[options.length];
					labels[i] = options[i].label;
				}
				if (options[i].iconId != null) {
					if (iconIds == null)
						iconIds = new String[options.length];
					iconIds[i] = options[i].iconId;
				}
				if (options[i].flags != 0) {
					if (flags == null)
						flags = new int[options.length];
					flags[i] = options[i].flags;
				}
			}
		}
		chSend("Options",values, labels, iconIds, flags, position);
		return true;
	}

	@Override
	public void onItemChecked(ICheckListener listener) {
		this.checkListener = listener;
	}

	@Override
	public void onItemExpand(IExpandListener listener) {
		this.expandListener = listener;
	}

	/**
	 * Sort state is sent without being cached, so a repeated call always produces a message.
	 */
	@Override
	public void setSort(String[] columns, String[] order, Map<String, Integer> directions) {
		if (!isNativeValid())
			return;
		chSend("Sort", columns, order, directions);
	}

	@Override
	public void onSortRequested(ISortListener listener) {
		this.sortListener = listener;
	}

	@Override
	public void setFilter(String[] columns, String[] auto, Map<String, String> value) {
		if (!isNativeValid())
			return;
		chSend("Filter", columns, auto, value);
	}

	@Override
	public void onFilterRequested(IFilterListener listener) {
		this.filterListener = listener;
	}

	@Override
	public void onFilterOptionsRequested(IFilterOptionsRequestedListener listener) {
		this.filterOptionsRequestedListener = listener;
	}

	/**
	 * Sends whether or not the native side is valid, unlike the other outgoing calls.
	 */
	@Override
	public void perform() {
		chSend("Perform");
	}

	/**
	 * Dispatches client events by name. Each branch reads its arguments by position through
	 * Messages, updates any cached state first, and then calls the listener if one is set, so
	 * listeners see the new cache.
	 */
	@Override
	public void chReceive(int id, String event, Object data) {

		// The fourth value is used as a count: it is stored in totalKept and added to kFirst to
		// give the window's last row.
		if (Utils.equals(event, "RowData")) {
			int first = Messages.i0(data);
			int last = Messages.i1(data);
			int kFirst = Messages.i2(data);
			int kLast = Messages.i3(data);
			firstKept = kFirst;
			totalKept = kLast;
			// Drops cached rows outside the new window and those in the requested range, which are
			// about to be resent. With kFirst 100, kLast 50, first 120 and last 130, keys 100 to
			// 119 and 131 to 150 remain.
			keptData.entrySet().removeIf(e -> e.getKey() < kFirst || e.getKey() > kFirst+kLast || e.getKey()>=first && e.getKey()<=last);
			if (rowDataRequestedListener != null)
				rowDataRequestedListener.handle(first, last, kFirst, kLast);
		} else if (Utils.equals(event, "Tooltip")) {
			int row = Messages.i0(data);
			int col = Messages.i1(data);
			int colIdx = Messages.i2(data);
			// Clears the inherited tooltip before the listener runs, so no earlier tooltip stays
			// in place if the listener sets none.
			tooltip = null;
			if (tooltipRequestedListener != null)
				tooltipRequestedListener.handle(row, col, colIdx);
		} else if (Utils.equals(event, "ColumnOrder")) {
			// The client's order replaces the cache without a message back, so a later
			// setColumnOrder with the same array is skipped.
			this.columnOrder = Messages.x0(data, v -> MessageObjects.toStringArray(v));
			if (columnOrderChangedListener != null)
				columnOrderChangedListener.handle(columnOrder);
		} else if (Utils.equals(event, "ColumnWidth")) {
			this.columnWidth = Messages.x0(data, v -> MessageObjects.toStringIntMap(v));
			if (columnWidthChangedListener != null)
				columnWidthChangedListener.handle(columnWidth);
		} else if (Utils.equals(event, "Sort")) {
			// Sort and filter requests are not cached here; they are only handed to their
			// listeners.
			String[] sc = Messages.x0(data, v -> MessageObjects.toStringArray(v));
			Map<String, Integer> sd = Messages.x1(data, v -> MessageObjects.toStringIntMap(v));
			if (sortListener != null)
				sortListener.handle(sc, sd);
		} else if (Utils.equals(event, "Filter")) {
			String[] fc = Messages.x0(data, v -> MessageObjects.toStringArray(v));
			Map<String, String> fd = Messages.x1(data, v -> MessageObjects.toStringMap(v));
			if (filterListener != null)
				filterListener.handle(fc, fd);
		} else if (Utils.equals(event, "Selection")) {
			// Selection events carry the full selection, which replaces the cached one.
			TableSelection selection = Messages.x0(data, v -> new TableSelection(v));
			this.selection = selection;
			if (selectionListener != null)
				selectionListener.handle(selection);
		} else if (Utils.equals(event, "DefaultSelection")) {
			int row = Messages.i0(data);
			int col = Messages.i1(data);
			if (defaultSelectionListener != null)
				defaultSelectionListener.handle(row, col);
		} else if (Utils.equals(event, "DataChanged")) {
			int row = Messages.i0(data);
			int col = Messages.i1(data);
			String colId = Messages.s2(data);
			boolean auto = Messages.t3(data);
			if (dataChangedListener != null)
				dataChangedListener.handle(row, col, colId, auto);
		} else if (Utils.equals(event, "Options")) {
			int type = Messages.i0(data);
			// 0: data options of a cell, 1: filter options of a column
			if (type == 0) {
				int row = Messages.i1(data);
				int col = Messages.i2(data);
				String colId = Messages.s3(data);
				boolean auto = Messages.t4(data);
				if (dataOptionsRequestedListener != null)
					dataOptionsRequestedListener.handle(row, col, colId, auto);
			} else if (type == 1) {
				String colId = Messages.s1(data);
				String value = Messages.s2(data);
				boolean auto = Messages.t3(data);
				if (filterOptionsRequestedListener != null)
					filterOptionsRequestedListener.handle(colId, value, auto);
			}
		} else if (Utils.equals(event, "Check")) {
			int row = Messages.i0(data);
			int col = Messages.i1(data);
			if (checkListener != null)
				checkListener.handle(row, col);

		} else if (Utils.equals(event, "Expand")) {
			int row = Messages.i0(data);
			int col = Messages.i1(data);
			if (expandListener != null)
				expandListener.handle(row, col);

		} else
			super.chReceive(id, event, data);
	}

	
	/**
	 * Snapshot of one row as passed to setRowData: header values, data, row format and per-cell
	 * formats.
	 */
	class RowData {
		Object[] header;
		Object[] data;
		int rowFormat;
		int[] cellFormat;
		public RowData(Object[] header, Object[] data, int rowFormat, int[] cellFormat) {
			this.header=header;
			this.data=data;
			this.rowFormat=rowFormat;
			this.cellFormat=cellFormat;
		}
		
		/**
		 * Compares element by element through Arrays.equals, so rows match when their contents are
		 * equal even if the arrays are different objects.
		 */
		public boolean equals(Object[] header, Object[] data, int rowFormat, int[] cellFormat) {
			return Arrays.equals(this.header, header) && Arrays.equals(this.data, data) && this.rowFormat==rowFormat && Arrays.equals(this.cellFormat, cellFormat);
		}
	}
}
