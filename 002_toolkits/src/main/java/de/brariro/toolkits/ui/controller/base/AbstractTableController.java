/*
 * Binds a table control to a list of row objects, filters and sorts that list in a background job,
 * and supplies cell data to the table only when the table asks for it. setControl routes each
 * table event to an overridable hook. doUpdateControl reads the value object and all rows, then
 * filters and sorts them under a Progress. On the main thread it swaps in rowObjects and applies
 * columns, formats, row count and selection. Sort and filter state is kept in
 * sortedColumns/sortDirection and filteredColumns/filterDefinitions, saved as "column.sort.*" and
 * "column.filter*" hints and restored in doUpdateHints. Subclasses supply rows through
 * getAllRowObjects and cell values through getDataValue.
 */
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.core.Ranges;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.ElementHierarchyModifier;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.expression.IBasicExpression;
import de.brariro.toolkits.pattern.filter.FilterExpression;
import de.brariro.toolkits.pattern.threading.Actives;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.pattern.threading.Progress;
import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkObject;
import de.brariro.toolkits.ui.tlk.controls.ITlkTable;
import de.brariro.toolkits.utils.text.HtmlText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractTableController<V, W> extends AbstractController<ITlkTable> {

	/**
	 * Row limit passed to forEachRow when collecting selected row objects or selected text, so a
	 * very large selection stops after this many rows.
	 */
	protected static int MAX_SELECTED_ROWS = 10000;

	/**
	 * Lead column text is leadPrefix followed by the row's position in allRowObjects plus
	 * leadOffset; see getLead.
	 */
	protected String leadPrefix;
	protected int leadWidth;
	protected int leadOffset;
	/**
	 * When true, columns, widths and images come from getColumns, getColumnWidth and
	 * getColumnImages on every update, and column order and width are neither saved to hints nor
	 * restored from them.
	 */
	private boolean variableColumns;
	private boolean handleSortHints = true;
	private boolean handleFilterHints = true;

	/**
	 * sortedColumns keeps the order in which sorts are applied; sortDirection maps a column to the
	 * direction handed to Utils.compare, and 0 means the column is skipped.
	 */
	protected List<String> sortedColumns = new ArrayList<>();
	protected Map<String,Integer> sortDirection = new HashMap<>();
	/**
	 * filteredColumns holds the filters that remove rows. filterDefinitions can also hold compiled
	 * expressions for columns that are not in that list; those only mark matching cells through
	 * getCellFormat.
	 */
	protected List<String> filteredColumns = new ArrayList<>();
	protected Map<String,FilterExpression> filterDefinitions = new HashMap<>();

	/**
	 * Seeds the sort hints once, and only if no "column.sort" hint exists yet; directions are
	 * stored as strings to match the hint format.
	 */
	protected Map<String,String> initialSortHints = null;
	protected V valueObject;
	/**
	 * allRowObjects is the unfiltered list from getAllRowObjects. rowObjects is the filtered and
	 * sorted view, and table row indices refer to it. selectedRowObjects caches the selection
	 * until it changes.
	 */
	protected List<W> allRowObjects;
	protected List<W> rowObjects;
	protected List<W> selectedRowObjects;
	protected String[][] selectedText2D;
	/**
	 * Last edit reported by dataChanged; editing stays true until the table reports the edit as
	 * finished.
	 */
	protected boolean editing;
	protected int editColumnIndex;
	protected int editRowIndex;
	protected Object editNewValue;

	/**
	 * The sort and filter job currently running; a newer update cancels it, and its result is
	 * discarded once this field points to another job.
	 */
	private Progress sorting;

	public AbstractTableController(ITlkPart part, Object converted) {
		super(part, converted);
	}

	/**
	 * Empties the row and selection lists after the base class has released the control.
	 */
	@Override
	public void dispose() {
		super.dispose();
		if (selectedRowObjects != null)
			selectedRowObjects.clear();
		if (rowObjects != null)
			rowObjects.clear();
	}

	public AbstractTableController<V,W> initLead(String leadPrefix, int leadWidth, int leadOffset) {
		this.leadPrefix = leadPrefix;
		this.leadWidth = leadWidth;
		this.leadOffset = leadOffset;
		return this;
	}

	public AbstractTableController<V,W> initVariableColumns(boolean variableColumns) {
		this.variableColumns = variableColumns;
		return this;
	}

	/**
	 * Can be chained; several columns may be given, each with its own direction.
	 */
	public AbstractTableController<V,W> initColumnSortHint(String columnName, int direction) {
		if( initialSortHints == null)
			initialSortHints = new HashMap<>();
		
		initialSortHints.put(columnName, String.valueOf(direction));
		return this;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isControlValid() {
		return control instanceof ITlkTable;
	}

	@Override
	public void setControl(ITlkControl control, int index) {
		super.setControl(control, index);

		// Every table callback forwards to a protected hook, so subclasses change behaviour by
		// overriding hooks rather than registering listeners.
		access((table) -> {
			table.onSelection((sel) -> onSelectionChanged() );
			table.onDefaultSelection((row,col )	-> defaultSelected(row,col) );
			// Only internal anchors are resolved and passed to anchorSelected; for any other
			// anchor the callback returns false, so the anchor is not reported as handled.
			table.onAnchorSelection((anchor,rows ) -> {
					if (HtmlText.isInternalAnchor(anchor)) {
						 anchorSelected(HtmlText.resolveInternalAnchor(anchor),rows);
						 return true;
					}
					return false;
			});
			table.onColumnOrderChanged((names) -> columnOrderChanged(names));
			table.onColumnWidthChanged((info) -> columnWidthChanged(info));
			table.onRowDataRequested((start, end, offset, count) ->  rowDataRequested(start, end, offset, count));
			table.onTooltipRequested((row, col,type) ->  tooltipRequested(row, col,type));
			table.onDataOptionsRequested((row, col, text, resolved) -> {
					ITlkControl.Options.Option[] options = fetchDataOptions(col, row, text, resolved);
					// Data options are set only when the hook returns some, while filter options
					// below are set even when null.
					if( options != null)
						access((t) -> table.setOptions(options, 2) ); 
			});
			table.onFilterOptionsRequested((ref, text, resolved) -> {
					ITlkControl.Options.Option[] options = fetchFilterOptions(ref, text, resolved);
					access((t) -> table.setOptions(options, 1) ); 
			});
			table.onDataChanged((row, col,text,finished) ->  dataChanged( col, row, text, finished));
			// User-initiated sort and filter requests pass store=true, which saves hints and
			// triggers a full update.
			table.onSortRequested((columns, orders) -> sort(columns, orders, true) );
			table.onFilterRequested((columns, expressions) -> filter(columns, expressions, true) );
			table.onItemChecked((row, state) -> checkChanged(row, state) );
			table.onItemExpand((row, state) -> expandChanged(row, state) );
	});

	}

	@Override
	protected void setContextMenus() {
		tlk().addMenu(control, this, "MENU", "de.brariro.toolkits.popupmenu.table", null, getContextMenuHideTags());
	}
	
	@Override
	public boolean needsUpdate(IElementEvent event) {
		return super.needsUpdate(event) || isAffected(event);
	}

	@Override
	public void doUpdateControl(IElementEvent event) {
		super.doUpdateControl(event);

		// The current selection is read here, before doUpdateTableData replaces rowObjects, so the
		// selected indices still map to the old rows and those row objects can be selected again
		// in the new order.
		List<W> toBeSelectedRowObjects = getToBeSelectedRowObjects(converted, valueObject);
		List<W> fToBeSelectedRowObjects = toBeSelectedRowObjects != null ? toBeSelectedRowObjects : getSelectedRowObjects();

		doUpdateTableData( event, (table) -> doUpdateTable( event, table, fToBeSelectedRowObjects) );
	}

	/**
	 * Fetches fresh rows and then runs update on the table, but only after the background filter
	 * and sort of this call has finished and no newer update has started.
	 */
	protected void doUpdateTableData( IElementEvent event, ITlkObject.IAccessWithResultVoid<ITlkTable> update) {
		valueObject = getValueObject();
		allRowObjects = getAllRowObjects(valueObject);

		// Only the newest update may publish rows, so any job still running is cancelled first.
		if( sorting != null) {
			sorting.cancel();
			sorting = null;
		}
		
		Progress newSorting = new Progress("Sort&Filter");
		sorting = newSorting;
		newSorting.start();
		
		
		Actives.run((a)->{
			final List<W> newRowObjects = getFilteredAndSortedRowObjects(allRowObjects, a);
			// Identity is checked in the worker and again on the main thread, because a newer
			// update may start between the two and its rows must not be overwritten.
			if( newSorting != sorting) return;
			
			Actives.runInMain((a1)->{
				if( newSorting != sorting) return;
				rowObjects = newRowObjects; 
				accessAndPerform(update);
			});
		}, newSorting, true);	
	}
	/**
	 * Column definitions are reset only for variable columns; formats, row count, enabled state
	 * and selection are applied on every update.
	 */
	protected void doUpdateTable(IElementEvent event, ITlkTable table, List<W> fToBeSelectedRowObjects) {
		if (variableColumns) {
			String leadColumn = getLeadColumn();
			String[] columns = getColumns();
			table.setColumns( leadColumn ,columns);
			table.setColumnOrder(columns);
			table.setColumnWidth(getColumnWidth());
			table.setColumnImages(getColumnImages());
		}

		// Only columns with a non-zero format go into the map.
		Map<String, Integer> fmt = new HashMap<String, Integer>();
		for( int i = 0; i < getColumns().length; i++) {
			 int format = getColumnFormat(i,columnIndex2Name(i) );
			 if( format != 0)
				 fmt.put(columnIndex2Name(i), format);
		}
		table.setColumnFormat(fmt);
		table.setRows(getRowCount());

		table.setEnabled(enabled);
		// ctrlPressed=false replaces the existing selection instead of adding to it.
		if (fToBeSelectedRowObjects != null)
			selectRows(fToBeSelectedRowObjects, false);

		table.refresh();
	}

	/**
	 * Restores column order, widths, sort and filters from hints, in that order, with sort and
	 * filter applied without saving them again.
	 */
	@Override
	protected boolean doUpdateHints() {
		super.doUpdateHints();		
		accessAndPerform((table)->{
			String[] columns = table.getColumns();

			if (!variableColumns) {
				List<String> order = new ArrayList<String>();
				// Reads "column.order.0", "column.order.1", … until the first empty hint;
				// columnOrderChanged clears the hint after the last entry so that older, longer
				// orders end there.
				for (int i = 0; true; i++) {
					String s = getHint("column.order." + i);
					if (Utils.isEmpty(s))
						break;
					order.add( s);
				}
				table.setColumnOrder(order.toArray(new String[order.size()]));
			}

			if (!variableColumns) {
				Map<String, Integer> columnWidth = new HashMap<>();
				// Stops at the first missing width hint. An unparsable width becomes 100, and an
				// entry without a name is skipped.
				for (int i = 0; true; i++) {
					String sValue = getHint("column.width." + i);
					if (sValue == null)
						break;
					int value = Utils.parseInt(sValue, 100);
					sValue = getHint("column.name." + i);
					if (!Utils.isEmpty(sValue))
						columnWidth.put(sValue, value);
				}
				// Without stored widths the first column gets 30 + tlk().wc(15); any column still
				// without a width gets 30 plus wc of its name length, e.g. "Name" gets 30 +
				// tlk().wc(4).
				if( columns.length > 0 && columnWidth.isEmpty())
					columnWidth.put(columns[0], 30 + tlk().wc(15));
				for (int i = 0; i < columns.length; i++) {
					if (columns[i] != null && !columnWidth.containsKey(columns[i]))
						columnWidth.put(columns[i], 30+tlk().wc(columns[i].length()));
				}
				table.setColumnWidth(columnWidth);
			}

			if( handleSortHints ) {
				// Setting the "column.sort" marker means the initial hints are seeded only once,
				// even after the user later removes every sort.
				if( !hasHint("column.sort") && initialSortHints != null) {
					for( String columnName : initialSortHints.keySet())
						setHint("column.sort."+columnName, initialSortHints.get(columnName) );
					setHint("column.sort", "true");
				}
				List<String> sortColumns = new ArrayList<>();
				Map<String, Integer> sortOrders = new HashMap<>();
				for( String columnName : columns ) {
					// A missing or zero direction leaves the column unsorted.
					int order = Utils.parseInt(getHint("column.sort."+columnName), 0);
					if( order != 0) {
						sortColumns.add(columnName);
						sortOrders.put(columnName,order);
					}
				}
				if( !sortColumns.isEmpty()) {
					String[] columns2 = sortColumns.toArray(new String[sortColumns.size()]);
					// store=false, so restoring neither rewrites the hints nor triggers another
					// update.
					sort( columns2, sortOrders, false);
					table.setSort( null, columns2, sortOrders);
				}
			}

			if( handleFilterHints ) {
				// A column with a definition but without "column.filter.<name>"=true still gets
				// its expression compiled, but it only marks cells and does not remove rows.
				List<String> filterColumns = new ArrayList<>();
				Map<String, String> filterDefS = new HashMap<>();
				for( String columnName : columns ) {
					String filterDef = getHint("column.filterdef."+columnName);
					if( !Utils.isEmpty(filterDef)) {
						filterDefS.put(columnName,filterDef);
						boolean conditional = Utils.parseBoolean(getHint("column.filter."+columnName),false);
						if( conditional )
							filterColumns.add(columnName);
					}
				}
				if( !filterDefS.isEmpty()) {
					String[] columns2 = filterColumns.toArray(new String[filterColumns.size()]);
					filter( columns2, filterDefS, false);
					table.setFilter( null, columns2, filterDefS);
				}
			}
		});
		return true;
	}
	protected String[] getColumns() {
		return access(new String[0], (table) -> table.getColumns() );
	}
	protected String[] getOrderedColumns() {
		return access(new String[0], (table) -> table.getOrderedColumns() );
	}	
	protected String getLeadColumn() {
		return access((String)null, (table) -> table.getLeadColumn() );
	}
	/**
	 * Returns -1 for a name that is not a current column.
	 */
	protected int columnName2Index(String columnName) {
		return Arrays.asList(getColumns()).indexOf(columnName);
	}
	/**
	 * Returns null for an index outside the current columns.
	 */
	protected String columnIndex2Name(int columnIndex) {
		String[] columns = getColumns();
		return columnIndex >= 0 && columnIndex < columns.length ? columns[columnIndex] : null;
	}

	protected Map<String, Integer> getColumnWidth() {
		return Collections.EMPTY_MAP;
	}

	protected Map<String, Object> getColumnImages() {
		return null;
	}

	public int getRowCount() {
		if (rowObjects != null)
			return rowObjects.size();
		return 0;
	}

	/**
	 * Fills rows startIdx to endIdx inclusive, refilling the same arrays for each row before
	 * handing them to setRowData.
	 */
	protected void rowDataRequested(int startIdx, int endIdx, int columnStartIdx, int columnCount) {
		accessAndPerform((table) -> {
			String[] columns = table.getColumns();

			// lead text, icon id, check state, expand state
			Object[] leads = new Object[4];
			// formats2D is sent only when fillRowData reports at least one non-zero cell format.
			Object[] texts = new Object[columns.length];
			int[] formats2D = new int[columns.length];
			int[] alignment = new int[1];

			for (int i = startIdx; i <= endIdx; i++) {
				int format = fillRowData(i, columns, leads, texts, alignment, formats2D);
				table.setRowData(i, leads, texts, alignment[0], format!=0? formats2D:null);
			}
		});
	}

	protected V getValueObject() {
		return null;
	}

	protected List<W> getAllRowObjects(V valueObject) {
		return null;
	}
	
	protected boolean filterRowObjects(W rowObject) {
		return false;
	}

	/**
	 * Works on a copy of all. It first drops rows for which filterRowObjects is true, then applies
	 * each active column filter, then sorts once per sorted column. Each pass uses List.sort,
	 * which is stable, so the last column in sortedColumns ends up as the primary key: with [A,
	 * B], rows are ordered by B, and rows tied on B keep their A order.
	 */
	protected List<W> getFilteredAndSortedRowObjects(List<W> all, IProgress p) {
		if (all == null)
			return null;
		int count = 0;
		final List<W> result = new ArrayList<>(all);
		
		try {
			Iterator<W> it = result.iterator();
			while( it.hasNext()) {
				W rowObject = it.next();
				if( filterRowObjects(rowObject))
					it.remove();
			}
			
			// Filters with an unknown column or without a compiled expression are skipped.
			for( String cName : filteredColumns) {
				final int cIdx = columnName2Index(cName);
				final FilterExpression filter = filterDefinitions.get(cName);
				if( cIdx < 0 || filter == null) continue;
				Iterator<W> it2 = result.iterator();
				while( it2.hasNext()) {
					W rowObject = it2.next();
					
					// Cancellation is checked every 100 rows so that a superseded job stops early.
					if( (count++)%100 == 0)
						p.throwIfCanceled();
					
					// Filters test the raw value, while sorting compares getDataValue, so the two
					// can differ when a subclass overrides getRawDataValue.
					Object o = getRawDataValue(-1,rowObject,cIdx,cName);
					if( !filter.matches( o, rowObject) )
						it2.remove();
				}
			}

			// A cancel seen here returns the partly processed list; doUpdateTableData then
			// discards it because sorting has changed.
			for( String cName : sortedColumns) {
				if( (count++)%100 == 0)
					if( p.isCanceled()) return result;

				final int cIdx = columnName2Index(cName);
				if( cIdx < 0 || sortDirection.get(cName)==0) continue;
				
				result.sort (new Comparator<W>() {
					int cc = 0;
					@Override
					public int compare( W o1, W o2) {
						if( (cc++)%100 == 0)
							p.throwIfCanceled();
						return Utils.compare(getDataValue(-1,o1,cIdx,cName), getDataValue(-1,o2,cIdx,cName),sortDirection.get(cName));
					}
				});
			}
		} catch( Throwable e) {
		}
		return result;
	}

	protected W getRowObject(int rowIndex) {
		if (rowObjects != null && rowIndex >= 0 && rowIndex < rowObjects.size())
			return rowObjects.get(rowIndex);
		return null;
	}

	protected Object getDataValue(int rowIndex, int colIndex, String colName) {
		return getDataValue(rowIndex, getRowObject(rowIndex), colIndex, colName);
	}
	
	protected int getColumnFormat(int colIndex, String columnName) {
		return 0;
	}
	protected void setDataValue(int colIndex, int rowIndex, Object value, boolean finished) {}
	protected IValidationResult validateData( int colIndex, int rowIndex, Object value) {
		return null;
	}
	
	protected ITlkControl.Options.Option[] fetchDataOptions(int col, int row, String text, boolean resolved) {
		return null;		
	}
	
	/**
	 * Type codes: 0 cell, 1 row header, 2 column header, 3 corner, 4 filter; any other type is
	 * ignored.
	 */
	protected void tooltipRequested(int row, int col,int type){
		if( type == 0)
			applyDataTooltip( row, col);
		else if( type == 1)
			applyRowHeaderTooltip(row, col);
		else if( type == 2)
			applyColumnHeaderTooltip( col);
		else if( type == 4)
			applyFilterTooltip( col) ;
		else if( type == 3)
			applyCornerTooltip(col);
	}



	protected void applyDataTooltip(int row, int col) {
	}
	
	
	protected void applyDataTooltipOnChange(int row, int col, IValidationResult validation) {
	}

	protected void applyRowHeaderTooltip(int row, int col) {
	}

	protected void applyColumnHeaderTooltip(int col) {
	}

	protected void applyFilterTooltip(int col) {
		applyTooltip( I18n.General_FilterInfo, 0, null, 16);
	}

	protected void applyCornerTooltip(int col) {
	}

	/**
	 * Fills leads with lead text, icon id, check state and expand state, fills texts and formats2D
	 * per column, and returns 1 if any cell format is non-zero, otherwise 0.
	 */
	protected int fillRowData(int idx, String[] columns, Object[] leads, Object[] texts, int[] alignment,
			int[] formats2D) {
		W rowObject = getRowObject(idx);
		
		leads[0] = getLead(idx,rowObject);
		leads[1] = getIconId(idx,rowObject);
		leads[2] = getChecked(idx,rowObject);
		leads[3] = getExpanded(idx,rowObject);

		boolean format = false;
		for (int i = 0; i < texts.length; i++) {
			 texts[i] = getDataValue(idx,rowObject, i, columns[i]);
			 formats2D[i] = getCellFormat(idx,rowObject, i, columns[i]);
			 format = format || formats2D[i] != 0;
		}
		alignment[0] = getRowFormat(idx,rowObject);
		return format? 1:0;
	}

	/**
	 * Numbering uses the row's position in allRowObjects, so a row keeps its number after
	 * filtering and sorting: the fifth original row shown first gets 4 + leadOffset.
	 */
	protected String getLead(int idx, W rowObject) {
		if( rowObject != null && allRowObjects != null)
			idx = allRowObjects.indexOf(rowObject);
		return leadPrefix != null? leadPrefix + String.valueOf(idx + leadOffset)
								 : String.valueOf(idx + leadOffset);
	}
	protected String getIconId(int idx, W rowObject) {
		return null;
	}

	protected int getChecked(int idx, W rowObject) {
		return -2;
	}

	protected int getExpanded(int idx, W rowObject) {
		return -1;
	}
	
	protected Object getDataValue(int rowIndex, W rowObject, int colIndex, String colName) {
		return null;
	}
	
	/**
	 * Used by filters and cell marking; defaults to the display value.
	 */
	protected Object getRawDataValue(int rowIndex, W rowObject, int colIndex, String colName) {
		return getDataValue(rowIndex, rowObject, colIndex, colName);
	}
	
	protected int getRowFormat(int rowIndex, W rowObject) {
		return 0;
	}

	/**
	 * In columns whose filter is defined but not active, cells whose raw value matches the
	 * expression get format 2048; active filter columns get 0 because their non-matching rows are
	 * already removed.
	 */
	protected int getCellFormat(int rowIndex, W rowObject, int colIndex, String columnName) {
		if( filteredColumns == null || !filteredColumns.contains(columnName) ) {
			final FilterExpression filter = filterDefinitions != null? filterDefinitions.get(columnName): null;
			if( filter != null && filter.matches( getRawDataValue(rowIndex,rowObject,colIndex,columnName),rowObject))
				return 2048;
		}
		return 0;
	}

	/**
	 * With store, hints of the previous sort columns are cleared first so that columns dropped
	 * from the sort lose their hint, and the new state is saved before the update.
	 */
	protected void sort( String[] columns, Map<String,Integer> sortOrder, boolean store) {
		if( store ) {
			for( String cName : sortedColumns)
				clearHint("column.sort."+cName);
		}
		sortedColumns.clear();
		sortedColumns.addAll( Arrays.asList(columns) );
		sortDirection.clear();
		sortDirection.putAll(sortOrder);
		if( store ) {
			for( String cName : sortedColumns)
				setHint("column.sort."+cName, String.valueOf( sortOrder.get(cName)) );
		}

		if( store )
			updateControl(true);
	}
	
	/**
	 * Only columns still in the table with a non-zero direction count as sorted.
	 */
	protected boolean isSorted() {
		for( String cName : sortedColumns) {
			int cIdx = columnName2Index(cName);
			if( cIdx < 0 || sortDirection.get(cName)==0) continue;
			return true;
		}
		return false;
	}

	/**
	 * Empty definitions are dropped. With store, both the active flag and the definition text of
	 * every remaining column are saved, so inactive definitions survive a reload.
	 */
	protected void filter( String[] columns, Map<String,String> filterDef, boolean store) {
		if( store ) {
			for( String cName : filterDefinitions.keySet()) {
				clearHint("column.filter."+cName);
				clearHint("column.filterdef."+cName);
			}
		}
		filteredColumns.clear();
		filteredColumns.addAll( Arrays.asList(columns) );
		filterDefinitions.clear();
		for( String cName : filterDef.keySet()) {
			if( !Utils.isEmpty(filterDef.get(cName)))
				filterDefinitions.put(cName, createFilterExpression(cName,filterDef.get(cName)));
		}
		
		if( store ) {
			for( String cName : filterDefinitions.keySet()) {
				setHint("column.filter."+cName, String.valueOf( filteredColumns.contains(cName)) );
				setHint("column.filterdef."+cName, filterDef.get(cName) );
			}
		}

		if( store )
			updateControl(true);
	}

	protected boolean isFiltered() {
		for( String cName : filteredColumns) {
			final int cIdx = columnName2Index(cName);
			final FilterExpression filter = filterDefinitions.get(cName);
			if( cIdx < 0 || filter == null) continue;
			return true;
		}
		return false;
	}

	/**
	 * Subclasses can override this to compile column filter text differently.
	 */
	protected FilterExpression createFilterExpression(String columnName, String def) {
		return new FilterExpression(def, 7, IBasicExpression.Builder.class, "v","o");
	}
	
	protected ITlkControl.Options.Option[] fetchFilterOptions(String ref, String text, boolean resolved) {
		return null;
	}
	
	@Override
	public int getSelectionTypes() {
		return 4;
	}

	/**
	 * The result is cached until the selection changes. If the selection names no columns, all
	 * columns are returned in displayed order; null values become "".
	 */
	@Override
	public String[][] getSelectedText2D() {
		if (selectedText2D != null)
			return selectedText2D;

		return access(new String[][] { { "" } }, (table) -> {

			ITlkTable.TableSelection sel = table.getSelection();
			if (sel == null)
				return new String[][] { { "" } };

			String[] orderedColumns = getOrderedColumns();

			selectedText2D = new String[sel.totalRows][sel.totalColumns > 0 ? sel.totalColumns : orderedColumns.length];

			sel.forEachRow((i, row) -> {
				if (sel.totalColumns > 0) {

					sel.forEachColumn((c, column) -> {
						Object value = getDataValue(row, column, columnIndex2Name(column));
						selectedText2D[i][c] = value != null ? String.valueOf(value) : "";
					});

				} else {

					for (int c = 0; c < orderedColumns.length; c++) {
						String columnName = orderedColumns[c];
						int column = columnName2Index(columnName);
						Object value = getDataValue(row, column, columnName);
						selectedText2D[i][c] = value != null ? String.valueOf(value) : "";
					}
				}
			}, MAX_SELECTED_ROWS);

			return selectedText2D;
		});
	}

	public int getSelectedTopRow() {
		// The cast selects the long-result access overload; -1 means there is no selection.
		return (int) access(-1l, (ITlkObject.IAccessWithResultLong<ITlkTable>) (table) -> {
			ITlkTable.TableSelection sel = table.getSelection();
			if (sel == null)
				return -1l;
			return sel.getTopRow();
		});
	}

	public int getLastSelectedRow() {
		return (int) access(-1l, (ITlkObject.IAccessWithResultLong<ITlkTable>) (table) -> {
			ITlkTable.TableSelection sel = table.getSelection();
			if (sel == null)
				return -1l;
			return sel.getLastRow();
		});
	}

	public int[] getSelectedColumns() {
		return access((int[]) null, (table) -> {
			ITlkTable.TableSelection sel = table.getSelection();
			if (sel == null)
				return null;
			return sel.columns;
		});
	}

	/**
	 * Maps selected column indices to names; an out-of-range index gives a null name.
	 */
	public String[] getSelectedColumnNames() {
		int[] cols = getSelectedColumns();
		if (cols != null && cols.length > 0) {
			String[] cols2 = new String[cols.length];
			for (int i = 0; i < cols.length; i++)
				cols2[i] = columnIndex2Name(cols[i]);
			return cols2;
		}
		return new String[0];
	}

	public void clearSelection() {
		access((table) -> table.clearSelection());
	}

	public void selectRow(int rowIndex, boolean ctrlPressed) {
		access((table) -> table.selectRow(rowIndex, ctrlPressed));
	}

	public void selectRows(int[] indizes, boolean ctrlPressed) {
		access((table) -> table.selectRows(indizes, ctrlPressed));
	}

	public void makeVisible(int rowIndex, int columnIndex) {
		access((table) -> table.makeVisible(rowIndex, columnIndex));
	}

	public void highlightRow(int rowIndex) {
		access((table) -> {
			table.highlightRow(rowIndex,0,false);		
			table.perform();
		});
	}

	/**
	 * If the object is not in rowObjects, the row index passed is -1.
	 */
	public void makeVisible(W rowObject) {
		if (rowObjects != null)
			makeVisible(rowObjects.indexOf(rowObject), -1);
	}

	public void highlightRow(W rowObject) {
		if (rowObjects != null) {
			int index = rowObjects.indexOf(rowObject);
			if (index != -1)
				highlightRow(index);
		}
	}

	public void highlightRow(String id) {
	}

	/**
	 * Built from the table selection and cached; selected indices without a row object are
	 * skipped.
	 */
	protected List<W> getSelectedRowObjects() {
		if (selectedRowObjects != null)
			return selectedRowObjects;

		List<W> rowobjects = new ArrayList<>();
		return access(rowobjects, (table) -> {
			ITlkTable.TableSelection sel = table.getSelection();
			if (sel == null)
				return rowobjects;

			sel.forEachRow((i, rowIndex) -> {
				W rowObject = getRowObject(rowIndex);
				if (rowObject != null)
					rowobjects.add(rowObject);
			}, MAX_SELECTED_ROWS);
			selectedRowObjects = rowobjects;
			return selectedRowObjects;
		});
	}

	protected List<W> getToBeSelectedRowObjects(Object converted, V value) {
		return null;
	}

	public void selectRow(W rowObject, boolean ctrlPressed) {
		if (rowObjects != null)
			accessAndPerform((table) -> {
				int index = rowObjects.indexOf(rowObject);
				table.selectRow(index, ctrlPressed);
			});
	}

	/**
	 * An object not found in rowObjects gives index -1 in the array passed to the table.
	 */
	protected void selectRows(List<W> toBeSelectedRowObjects, boolean ctrlPressed) {
		if (rowObjects != null)
			accessAndPerform((table) -> {
				int[] indizes = new int[toBeSelectedRowObjects.size()];
				for (int i = 0; i < toBeSelectedRowObjects.size(); i++) {
					W rowObject = toBeSelectedRowObjects.get(i);
					indizes[i] = rowObjects.indexOf(rowObject);
				}
				table.selectRows(indizes, ctrlPressed);
			});
	}

	protected Ranges getToBeSelectedRange() {
		return access(Ranges.EMPTY_RANGE, (table) -> {
			ITlkTable.TableSelection sel = table.getSelection();
			if (sel == null)
				return Ranges.EMPTY_RANGE;
			return sel.getRanges();
		});
	}
	
	/**
	 * Drops both selection caches so the next read rebuilds them from the table.
	 */
	@Override
	protected void onSelectionChanged() {
		super.onSelectionChanged();
		selectedRowObjects = null;
		selectedText2D = null;
	}

	/**
	 * Validation and its tooltip run on every change, but the value is stored only when the edit
	 * is finished and the validation is null or valid.
	 */
	protected void dataChanged(int col, int row, Object text, boolean finished) {
		editing = !finished;
		editColumnIndex = col;
		editRowIndex = row;
		editNewValue = text;

		IValidationResult validation = validateData( col, row, text);
		applyDataTooltipOnChange( row, col, validation);

		if( finished && (validation == null || validation.isValid()) )
			setDataValue(col, row, text, true);
	}

	protected void checkChanged(int row, int checkState) {
	}

	protected void expandChanged(int row, int expandState) {
	}

	/**
	 * Saves the order as indexed hints and clears the hint after the last one, which is where
	 * doUpdateHints stops reading.
	 */
	protected void columnOrderChanged(String[] columns) {
		if (!variableColumns) {
			for (int i = 0; i < columns.length; i++)
				setHint("column.order." + i, columns[i]);
			clearHint("column.order." + columns.length);
		}
	}

	/**
	 * Stores name and width pairs under the same index, in map iteration order, and clears the
	 * pair after the last one.
	 */
	protected void columnWidthChanged( Map<String,Integer> info) {
		if (!variableColumns) {
			int i = 0;
			for (Iterator iterator = info.keySet().iterator(); iterator.hasNext();) {
				String column = (String) iterator.next();
				setHint("column.name." + i, column);
				setHint("column.width." + i, String.valueOf(info.get(column)));
				i++;
			}
			clearHint("column.name." + i);
			clearHint("column.width." + i);
		}
	}
	/**
	 * Finds the first and last positions where the new order differs from the current columns.
	 * With current [A,B,C,D] and new [B,C,A,D], A has moved right, so child A is reordered to
	 * indexOf(C)+1 = 3. With new [C,A,B,D], C has moved left, so child C is reordered to
	 * indexOf(A) = 0.
	 */
	protected void columnOrderChanged(String[] columns, ICell element) {
		int firstMovedIdx = -1;
		int lastMovedIdx = -1;
		List<String> columns2 = Arrays.asList(getColumns());
		for( int i = 0; i < columns.length; i++) {
			if( columns2.indexOf(columns[i]) == i) continue;
			if( firstMovedIdx == -1)
				firstMovedIdx = i;
			lastMovedIdx = i;
		}
		if( firstMovedIdx >= 0) {
			if( Utils.equals( columns2.get(firstMovedIdx), columns[lastMovedIdx])) {
				ICell dest = element.getChild(columns2.get(firstMovedIdx));
				int index = element.indexOf(columns2.get(lastMovedIdx));
				if( dest != null)
					part.apply(null,null,null,null, true, null, ElementHierarchyModifier.reorder(element,dest, index+1));
			}
			else {
				ICell dest = element.getChild(columns2.get(lastMovedIdx));
				int index = element.indexOf(columns2.get(firstMovedIdx));
				part.apply(null,null,null,null, true, null, ElementHierarchyModifier.reorder(element,dest, index));
			}
			
			
		}
	}

	/**
	 * Keeps each width as a "column.width" hint on the matching child cell; columns without a
	 * child are ignored.
	 */
	protected void columnWidthChanged(Map<String,Integer> info, ICell element) {
			for (Iterator iterator = info.keySet().iterator(); iterator.hasNext();) {
				String column = (String) iterator.next();
				ICell dest = element.getChild(column);
				if( dest != null)
					dest.setHint("column.width", String.valueOf(info.get(column)));
			}			
	}	
	/**
	 * Widths come from the child cells' hints and default to 100 when a hint is missing or
	 * unparsable.
	 */
	protected Map<String,Integer> getColumnWidth(ICell element) {
		Map<String,Integer> result = new HashMap<>();
		for( String name : getColumns()) {
			ICell dest = element.getChild(name);
			if( dest != null)
				result.put( name,Utils.parseInt(dest.getHint("column.width"),100));
		}
		return result;
	}

	/**
	 * Only a default selection in column 0 runs execute.
	 */
	protected void defaultSelected(final int rowIndex, int columnIndex) {
		if( columnIndex == 0) {
			execute(null, null);
		}
	}

	protected void anchorSelected(String action, int row) {
	}
	
	/**
	 * Up and Down moves are refused while a sort is active, since the sort determines the visible
	 * order.
	 */
	@Override
	protected boolean allowModification(IController.Commands command, String id, String value,Object commandContext) {
		if ((command == IController.Commands.Up || command == IController.Commands.Down) && isSorted()) {
			return false;
		}
		return super.allowModification(command, id, value,commandContext);
	}
	
	/**
	 * Option 0 selects all rows and reports the selection change; option 1 only reports whether
	 * select-all is possible; other options return null.
	 */
	@Override
	protected Object doEditSelectAll(String id, String value, int option, Object commandContext) {
		return access(null, (ITlkObject.IAccessWithResultObject<ITlkTable, Boolean>) (table) -> {
			if( option != 0 && option != 1)
				return null;

			// select all needs a table with multi selection
			if( (table.getStyle() & 2) == 0)
				return false;

			if( option == 0) {
				table.selectAll();
				onSelectionChanged();
			}
			return true;
		});
	}
	
}
