/*
 * Declares the table control's contract: constants for check, expand, sort, data kinds and tooltip
 * areas, event names, and methods that push row data and selection in and register listeners for
 * row data, sorting, filtering, checking and expansion. TableSelection is the one concrete class
 * here. It keeps the selected rows as inclusive [start, end] ranges with a row count and focus
 * row, keeps the selected columns as a list with a column count and focus column, and converts
 * itself to and from a JSON object with "ro" and "co" arrays. Row and column edits rebuild those
 * arrays in place.
 */
package de.brariro.toolkits.ui.tlk.controls;

import de.brariro.toolkits.core.Ranges;
import de.brariro.toolkits.pattern.json.IJsonBase;
import de.brariro.toolkits.pattern.json.Json;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface ITlkTable extends ITlkColumnControl, ITlkControl.Options {

	/**
	 * Tri-state check values share the numbering of ITlkTreeItemBase, with CHECK_NONE marking a
	 * row that has no check state at all.
	 */
	final public static int					CHECK_INDETERMINATE				= -1;								// fullfilled entries > 0 && < totalEntries
	final public static int					CHECK_TRUE						= 1;								// fullfilled entries > 0 && == totalEntries
	final public static int					CHECK_FALSE						= 0;								// fullfilled entries == 0
	final public static int					CHECK_NONE						= -2;								// 0 entries or not necessary

	final public static int					EXPAND_TRUE						= 1;
	final public static int					EXPAND_FALSE					= 0;
	final public static int					EXPAND_NONE						= -1;

	final public static int					HEADER_INDEX_LEAD				= 0; // optional column lead index
	final public static int					HEADER_INDEX_ICON				= 1; // optional column icon index
	final public static int					HEADER_INDEX_CHECK				= 2; // optional column check index
	final public static int					HEADER_INDEX_EXPAND				= 3; // optional column expand index

	final public static int					DATA_TEXT						= 1;								// Text or String object 
	final public static int					DATA_BOOLEAN					= 2;								// Boolean object
	final public static int					DATA_DOUBLE						= 3;								// Double object
	final public static int					DATA_INTEGER					= 4;

	final public static int					TOOLTIP_DATA					= 0;
	final public static int					TOOLTIP_ROW_HEADER				= 1;
	final public static int					TOOLTIP_COLUMN_HEADER			= 2;
	final public static int					TOOLTIP_CORNER					= 3;
	final public static int					TOOLTIP_FILTER					= 4;

	final public static int					OPTIONS_FILTER_REQUESTED		= 1;
	final public static int					OPTIONS_DATA_REQUESTED			= 2;

	/**
	 * Sort direction as a sign: ascending positive, descending negative, zero for unsorted.
	 */
	final public static int					SORT_UP							= 1;
	final public static int					SORT_DOWN						= -1;
	final public static int					SORT_NONE						= 0;

	final static String						Rows							= "Rows";								// Event is called for every change in the table (when one of the listeners is valid)
	final static String						Refresh							= "Refresh";							// Event is called for a refresh request and for a change of visible rows as well (when one of the listeners is valid)
	final static String						RowData							= "RowData";							// Event is called for all visible cells (when one of the listeners is valid)
	final static String						DataChanged						= "DataChanged";						// Event is called for cell data change by direct select/deselect (when one of the listeners is valid)
	final static String						Options							= "Options";							// Event is called for all visible cells with check, combo, content assist, or text menu (when one of the listeners is valid)
	final static String						Sort							= "Sort";								// Event is called for the change of sort keys; multiselection possible
	final static String						Filter							= "Filter";								// Event is called for the change of filter keys and for filter requests; multiselection possible
	final static String						DefaultSelection				= "DefaultSelection";					// Event is called for the default selection of an cell (e.g. double clicked)
	final static String						CellVisible						= "CellVisible";						// generates a call for RowData for a change( all visible cells (when one of the listeners is valid)
	final static String						Check							= "Check";								// Event is called for the change of an check box cell (by direct select/deselect or arrow up/down) and the checked event is called immediately (also if not bound)
	final static String						Expand							= "Expand";								// Event is called for the change of an expandable cell (by direct select/deselect or arrow  right/left) and the expand event is called immediately (also if not bound)

	public void setRows( int items );

	public void refresh( );

	public void refreshRows( int filterStartRow , int size );

	public void onRowDataRequested( IRowDataRequestedListener l );

	public void setRowData( int row , Object[] cells , Object[] extras , int indexType , int[] states );

	public void onDataOptionsRequested( IDataOptionsRequestedListener l );

	public void onDataChanged( IDataChangedListener l );

	public void onTooltipRequested( ITooltipRequestedListener l );

	public TableSelection getSelection( );

	public void clearSelection( );

	public void select( TableSelection s );

	public void selectRow( int row , boolean focus );

	public void selectRows( int[] rows , boolean focus );

	public void selectAll( );

	public void makeVisible( int row , int column );

	public void onSelection( ISelectionListener l );

	public void onDefaultSelection( IDefaultSelectionListener l );

	public void highlightRow( int row , int l , boolean highlight );

	public void onItemChecked( ICheckListener checkListener );

	public void onItemExpand( IExpandListener expandListener );

	public void setSort( String[] sortKeys , String[] keys , Map<String, Integer> valueMap );

	public void onSortRequested( ISortListener l );

	public void setFilter( String[] filterKeys , String[] keys , Map<String, String> valueMap );

	public void onFilterRequested( final IFilterListener f );

	public void onFilterOptionsRequested( final IFilterOptionsRequestedListener f );

	public interface IRowDataRequestedListener extends ITlkListener {

		public void handle( int filterStartRow , int scrollStartRow , int filterEndRow , int scrollEndRow );
	}

	public static interface IDataOptionsRequestedListener extends ITlkListener {
		void handle( int filterStartRow , int scrollStartRow , String filterKey , final boolean isVisible );
	}

	public static interface IDataChangedListener extends ITlkListener {
		public void handle( int filterRow , int filterColumn , final Object value , boolean isCheckChange );
	}

	public static interface ITooltipRequestedListener extends ITlkListener {
		void handle( int filterRow , int scrollRow , int type );
	}

	/**
	 * rowRanges holds inclusive [start, end] pairs, and totalRows is meant to equal the number of
	 * rows they cover. columns lists explicit column indices, and totalColumns counts them. The
	 * focus fields default to -1 for no focus.
	 */
	public class TableSelection implements IJsonBase {
		public int[][]	rowRanges;
		public int		totalRows		= 0;
		public int		focusRow		= -1;
		public int[]	columns;
		public int		totalColumns	= 0;
		public int		focusColumn		= -1;

		public TableSelection( ) {
		}

		/**
		 * Reads "ro" laid out as [totalRows, focusRow, start0, end0, start1, end1, ...] and "co"
		 * as [totalColumns, focusColumn, col0, col1, ...]; an array of length two or less leaves
		 * its fields at their defaults. Any exception ends parsing silently, keeping whatever was
		 * read so far.
		 */
		public TableSelection( Object json ) {
			try {
				Object rows = Json.get( json , "ro" );
				if( Json.length( rows ) > 2 ) {
					totalRows = Json.get( rows , 0 , 0 );
					focusRow = Json.get( rows , - 1 , 1 );
					// Integer division pairs up the entries after the first two, so an odd
					// trailing value is dropped: a length of 7 gives 2 ranges.
					rowRanges = new int[( Json.length( rows ) - 2 ) / 2][];
					for( int i = 0; i < rowRanges.length; i++ ) {
						int[] r = new int[2];
						r[0] = Json.get( rows , 0 , 2 + i * 2 );
						r[1] = Json.get( rows , 0 , 2 + i * 2 + 1 );
						rowRanges[i] = r;
					}
				}
				Object cols = Json.get( json , "co" );
				if( Json.length( cols ) > 2 ) {
					totalColumns = Json.get( cols , 0 , 0 );
					focusColumn = Json.get( cols , - 1 , 1 );
					columns = new int[Json.length( cols ) - 2];
					for( int i = 0; i < columns.length; i++ ) {
						columns[i] = Json.get( cols , 0 , 2 + i );
					}
				}
			} catch (Throwable e) {
			}
		}

		@Override
		public Object toJson( Object options ) {
			Object json = Json.newObject( );
			Object rowsJson = Json.newArray( 2 + ( rowRanges != null ? rowRanges.length * 2 : 0 ) );
			Json.put( rowsJson , 0 , totalRows );
			Json.put( rowsJson , 1 , focusRow );
			if( rowRanges != null ) for( int i = 0; i < rowRanges.length; i++ ) {
				Json.put( rowsJson , 2 + i * 2 , rowRanges[i][0] );
				Json.put( rowsJson , 2 + i * 2 + 1 , rowRanges[i][1] );
			}
			Json.put( json , "ro" , rowsJson );
			Object colsJson = Json.newArray( 2 + ( columns != null ? columns.length : 0 ) );
			Json.put( colsJson , 0 , totalColumns );
			Json.put( colsJson , 1 , focusColumn );
			if( columns != null ) for( int i = 0; i < columns.length; i++ ) {
				Json.put( colsJson , 2 + i , columns[i] );
			}
			Json.put( json , "co" , colsJson );
			return json;
		}

		public void clear( ) {
			rowRanges = null;
			totalRows = 0;
			focusRow = - 1;
			columns = null;
			totalColumns = 0;
			focusColumn = - 1;
		}

		/**
		 * True only when both counts are zero; a selection with columns but no rows is not empty.
		 */
		public boolean isEmpty( ) {
			if( totalColumns == 0 && totalRows == 0 ) return true;
			return false;
		}

		/**
		 * Returns the start of the first range, which is the lowest row only when the ranges are
		 * ascending, as selectRow keeps them; returns -1 when there are no ranges.
		 */
		public int getTopRow( ) {
			if( rowRanges != null && rowRanges.length >= 1 ) return rowRanges[0][0];
			return - 1;
		}

		public interface IRowIterator {
			public void handle( int arrayIndex , int rowIndex );
		}

		public interface IColumnIterator {
			public void handle( int arrayIndex , int columnIndex );
		}

		public int getLastRow( ) {
			return focusRow;
		}

		public void forEachRow( IRowIterator itr ) {
			forEachRow( itr , - 1 );
		}

		/**
		 * With ranges, arrayIndex counts visited rows from 0 and rowIndex is the table row.
		 * Visiting stops once totalRows rows are seen or, for a positive length, once length rows
		 * are visited. Example: ranges {2,4},{7,7} with totalRows 4 give (0,2),(1,3),(2,4),(3,7);
		 * length 2 stops after (1,3).
		 */
		public void forEachRow( IRowIterator itr , int length ) {
			if( rowRanges != null ) {
				int index = 0;
				for( int[] rowRange : rowRanges ) {
					for( int i = rowRange[0]; i <= rowRange[1] && index < totalRows; i++ ) {
						itr.handle( index++ , i );
						if( length > 0 && index >= length ) return;
					}
				}
			} else {
				// Without ranges, rows 0 onward are visited up to the smaller of totalRows and
				// length, so a length of zero or less, as passed by the one-argument overload,
				// visits none.
				for( int i = 0; i < totalRows && i < length; i++ ) {
					itr.handle( i , i );
				}
			}
		}

		public boolean containsRow( int row ) {
			if( rowRanges != null ) {
				for( int[] rowRange : rowRanges ) {
					if( rowRange != null && rowRange[0] <= row && rowRange[1] >= row ) return true;
				}
			}
			return false;
		}

		/**
		 * Expects ascending, non-overlapping ranges. Ranges that are null, not pairs, or reversed
		 * are dropped when the array is rebuilt. The kept int arrays are edited in place, and
		 * rowRanges is replaced at the end.
		 */
		public void selectRow( int row , boolean select ) {
			List<int[]> rowRangeList = new ArrayList<int[]>( );
			if( rowRanges != null ) for( int[] rowRange : rowRanges ) {
				if( rowRange != null && rowRange.length == 2 && rowRange[1] >= rowRange[0] ) rowRangeList.add( rowRange );
			}
			// Ends as the index of the last range starting at or before row, or -1 when every
			// range starts after it.
			int index = - 1;
			for( int[] range : rowRangeList ) {
				if( row >= range[0] ) index++;
				else break;
			}
			if( select ) {
				// A row that is already selected returns early, so totalRows is counted only once.
				if( index >= 0 && row <= rowRangeList.get( index )[1] ) return;
				else if( index >= 0 && row == rowRangeList.get( index )[1] + 1 ) {
					rowRangeList.get( index )[1] = row;
					if( index + 1 < rowRangeList.size( ) && row == rowRangeList.get( index + 1 )[0] - 1 ) {
						rowRangeList.get( index )[1] = rowRangeList.get( index + 1 )[1];
						rowRangeList.remove( index + 1 );
					}
				} else if( index + 1 < rowRangeList.size( ) && row == rowRangeList.get( index + 1 )[0] - 1 ) {
					rowRangeList.get( index + 1 )[0] = row;
				} else {
					rowRangeList.add( index + 1 , new int[] { row , row } );
				}
				totalRows++ ;
			} else {
				// Deselecting a row that is not covered changes nothing and keeps totalRows.
				if( index == - 1 || row > rowRangeList.get( index )[1] ) return;
				else if( index >= 0 && row == rowRangeList.get( index )[0] ) {
					rowRangeList.get( index )[0] = row + 1;
					if( row == rowRangeList.get( index )[1] ) rowRangeList.remove( index );
				} else if( index >= 0 && row == rowRangeList.get( index )[1] ) {
					rowRangeList.get( index )[1] = row - 1;
					if( row == rowRangeList.get( index )[0] ) rowRangeList.remove( index );
				} else {
					rowRangeList.add( index + 1 , new int[] { row + 1 , rowRangeList.get( index )[1] } );
					rowRangeList.get( index )[1] = row - 1;
				}
				totalRows-- ;
			}
			rowRanges = rowRangeList.toArray( new int[rowRangeList.size( )][] );
		}

		/**
		 * A rows value of 0 yields the range {0,-1}, which matches no row.
		 */
		public void selectAllRows( int rows ) {
			rowRanges = new int[][] { { 0 , rows - 1 } };
			totalRows = rows;
		}

		public void forEachColumn( IColumnIterator itr ) {
			forEachColumn( itr , - 1 );
		}

		/**
		 * Explicit column indices are used only when their count equals totalColumns. Otherwise
		 * columns 0 to totalColumns-1 are visited in order. A negative length means no limit, and
		 * a length of 0 visits none.
		 */
		public void forEachColumn( IColumnIterator itr , int length ) {
			if( columns != null && columns.length == totalColumns ) {
				for( int i = 0; i < columns.length; i++ ) {
					if( length < 0 || i < length ) itr.handle( i , columns[i] );
					else break;
				}
			} else {
				for( int i = 0; i < totalColumns; i++ ) {
					if( length < 0 || i < length ) itr.handle( i , i );
					else break;
				}
			}
		}

		/**
		 * Rebuilds the column list so that ascending input stays ascending: {1,4} plus 3 gives
		 * {1,3,4}, and adding 4 again leaves it unchanged. Deselecting drops every occurrence of
		 * the column. totalColumns is reset to the list size and columns becomes null when the
		 * list is empty, so selecting a column when columns is null leaves just that one column.
		 */
		public void selectColumn( int column , boolean select ) {
			List<Integer > list = new ArrayList<Integer>( );
			if( columns != null ) {
				boolean add = false;
				for( int colIndex : columns ) {
					if( colIndex != column || select ) {
						if( colIndex == column ) add = true;
						if( add == false && colIndex > column && select ) {
							add = true;
							list.add( column );
							list.add( colIndex );
						} else list.add( colIndex );
					}
				}
				// Appends the column when no larger index was found to insert it before and it was
				// not already present.
				if( add == false && select ) list.add( column );
			} else if( select == true ) list.add( column );
			totalColumns = list.size( );
			columns = totalColumns > 0 ? new int[totalColumns] : null;
			for( int i = 0; i < totalColumns; i++ ) {
				columns[i] = list.get( i );
			}
		}

		public boolean containsColumn( int column ) {
			if( columns != null ) for( int index : columns ) {
				if( index == column ) return true;
			}
			return false;
		}

		public Ranges getRanges( ) {
			return new Ranges( rowRanges );
		}

	}

	public static interface ISelectionListener extends ITlkListener {
		void handle( TableSelection s );
	}

	public static interface IDefaultSelectionListener extends ITlkListener {
		void handle( int filterRow , int filterColumn );
	}

	public static interface ICheckListener extends ITlkListener {
		void handle( int rowIndex , int checkValue );
	}

	public static interface IExpandListener extends ITlkListener {
		void handle( int rowIndex , int expandValue );
	}

	public static interface ISortListener extends ITlkListener {
		public void handle( String[] sortKeys , Map<String, Integer> valueMap );
	}

	public static interface IFilterListener extends ITlkListener {
		void handle( final String[] filterKeys , final Map<String, String> valueMap );
	}

	public static interface IFilterOptionsRequestedListener extends ITlkListener {
		public void handle( String filterKey , String filterValue , boolean selection );
	}

}
