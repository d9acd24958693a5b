/*
 * Contract for controls that show data in named columns, such as tables and trees. Columns are set
 * together with a lead column, while order, widths, images and per-column formats are applied
 * separately, and order and width changes go back to listeners. The static orderedColumns helper
 * derives a display sequence from the column list and an order list. Column formats are int bit
 * sets built from the FORMAT_ constants.
 */
package de.brariro.toolkits.ui.tlk.controls;

import de.brariro.toolkits.core.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * This interface is implemented for controls using columns (table, tree)
 */
public interface ITlkColumnControl extends ITlkControl  {

	public static final String MENU_COLUMS = "Colums";
	
	/**
	 * Bits 0-1 hold one of LEFT (1), CENTER (2) or RIGHT (3), read with format &
	 * FORMAT_ALIGN_VERT_MASK.
	 */
	public static final int FORMAT_ALIGN_VERT_MASK    = 3;
	public static final int FORMAT_ALIGN_LEFT         = 1;
	public static final int FORMAT_ALIGN_CENTER       = 2;
	public static final int FORMAT_ALIGN_RIGHT        = 3;
	/**
	 * Bits 2-3 hold TOP (4), MIDDLE (8) or BOTTOM (12), so RIGHT|MIDDLE is 11 and both fields
	 * decode independently.
	 */
	public static final int FORMAT_ALIGN_HOR_MASK     = 4 * 3;
	public static final int FORMAT_ALIGN_TOP          = 4;
	public static final int FORMAT_ALIGN_MIDDLE       = 4 * 2;
	public static final int FORMAT_ALIGN_BOTTOM       = 4 * 3;
	public static final int FORMAT_FONT_FIXED         = 1 << 4;
	public static final int FORMAT_WRAP         	  = 1 << 5;
	/**
	 * Bits 6-9 hold a background code from 1 to 15 shifted left by 6, so RED is 1<<6 and TAGN,
	 * equal to the mask, is 15<<6.
	 */
	public static final int FORMAT_BACKGROUND_MASK    = 960;   
	public static final int FORMAT_BACKGROUND_RED     = 64;
	public static final int FORMAT_BACKGROUND_YELLOW  = 128;
	public static final int FORMAT_BACKGROUND_GREEN   = 192;
	public static final int FORMAT_BACKGROUND_BLUE    = 256;
	public static final int FORMAT_BACKGROUND_GRAY    = 320;
	public static final int FORMAT_BACKGROUND_WHITE   = 384;
	public static final int FORMAT_BACKGROUND_BLACK   = 448;
	public static final int FORMAT_BACKGROUND_TAG1    = 512;
	public static final int FORMAT_BACKGROUND_TAG2    = 576;
	public static final int FORMAT_BACKGROUND_TAG3    = 640;
	public static final int FORMAT_BACKGROUND_TAG4    = 704;
	public static final int FORMAT_BACKGROUND_TAG5    = 768;
	public static final int FORMAT_BACKGROUND_TAG6    = 832;
	public static final int FORMAT_BACKGROUND_TAG7    = 896;
	public static final int FORMAT_BACKGROUND_TAGN    = 960;
	/**
	 * Bits 10-13 hold a foreground code shifted left by 10, from RED at 1<<10 to BLACK at 7<<10.
	 */
	public static final int FORMAT_FOREGROUND_MASK    = 15360;             
	public static final int FORMAT_FOREGROUND_RED     = 1024;
	public static final int FORMAT_FOREGROUND_YELLOW  = 2048;
	public static final int FORMAT_FOREGROUND_GREEN   = 3072;
	public static final int FORMAT_FOREGROUND_BLUE    = 4096;
	public static final int FORMAT_FOREGROUND_GRAY    = 5120;
	public static final int FORMAT_FOREGROUND_WHITE   = 6144;
	public static final int FORMAT_FOREGROUND_BLACK   = 7168;
	/**
	 * Bits 14 to 17 are single flags for check, indeterminate check, editable and combo editor.
	 */
	public static final int FORMAT_CHECK			  = 16384;
	public static final int FORMAT_CHECK_INDETERMINED = 32768;
	public static final int FORMAT_ICON               = 2097152;
	public static final int FORMAT_EDITABLE           = 65536;
	public static final int FORMAT_COMBO_EDITOR	 	  = 131072;
	/**
	 * Bits 18-20 hold a severity code of INFO 1, WARNING 2, MAJOR 3 or ERROR 4, so (format &
	 * FORMAT_SEVERITY_MASK) >> FORMAT_SEVERITY_SHIFT yields that code; the mask is 7<<18.
	 */
	public static final int FORMAT_SEVERITY_SHIFT 	  = 18;
	public static final int FORMAT_INFO  	          = 262144;
	public static final int FORMAT_WARNING  	      = 524288;
	public static final int FORMAT_MAJOR  	          = 786432;
	public static final int FORMAT_ERROR	  	      = 1048576;
	public static final int FORMAT_SEVERITY_MASK 	  = FORMAT_INFO|FORMAT_WARNING|FORMAT_MAJOR|FORMAT_ERROR ;
	public static final int FORMAT_TOOLTIP  	      = 4194304;
	
    public static final String Columns = "Columns";
	public static final String ColumnOrder = "ColumnOrder";
	public static final String ColumnWidth = "ColumnWidth";
	public static final String ColumnFormat = "ColumnFormat";
	public static final String ColumnResize = "ColumnResize";
	public static final String ColumnImages = "ColumnImages";
	
	public boolean setColumns(String leadColumn, String[] columns);
	public String[] getColumns();
	/**
	 * Returns null for null columns and the same array, not a copy, when there is no order;
	 * otherwise it returns a new array with the columns sorted by rank.
	 */
	public static String[] orderedColumns(String[] columns, String[] columnOrder) {
		if (columns==null) return null;
		if (columnOrder==null) return columns;
		
		final List<String> cOrder = Arrays.asList(columnOrder);
		List<String> cs = new ArrayList<String>(Arrays.asList(columns));
		
		// columns missing from the order keep their original sequence behind the ordered ones
		cs.sort((c1, c2) -> {
			// A column's rank is its position in the order list, or else the order size plus its
			// index in the list being sorted. For columns {A,B,C,D} and order {C,A}, the ranks are
			// C 0, A 1, B 3 and D 5. Order entries that are not among the columns only raise that
			// offset, and a duplicated name takes the rank of its first occurrence.
			int c1i = cOrder.indexOf(c1);
			int c2i = cOrder.indexOf(c2);
			return Utils.compare(c1i>=0?c1i:cOrder.size()+cs.indexOf(c1), c2i>=0?c2i:cOrder.size()+cs.indexOf(c2),2); 
		});

		return cs.toArray(new String[cs.size()]);
	}	
	public String[] getOrderedColumns();
	public String getLeadColumn();
	public boolean setColumnOrder(String[] columnOrder);
	public void onColumnOrderChanged(IColumnOrderChangedListener iColumnOrderChangedListener);
	public boolean setColumnWidth(Map<String, Integer> columnWidth);
	public void onColumnWidthChanged(IColumnWidthChangedListener iColumnWidthChangedListener);
	public void autoResizeColumns();
	public boolean setColumnImages(Map<String, Object> columnImages);
	public boolean setColumnFormat(Map<String, Integer> columnFormat);
	
	public interface IColumnWidthChangedListener extends ITlkListener  {
		public void handle(Map<String, Integer> columnWidth);
	}
		
	public interface IColumnOrderChangedListener extends ITlkListener {
		public void handle(String[] columnOrder);
	}
	
}
