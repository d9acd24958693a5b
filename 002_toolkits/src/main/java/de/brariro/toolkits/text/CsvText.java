package de.brariro.toolkits.text;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper to handle the CSV format with ';' as separator
 * 
 *
 */
public class CsvText {

	protected List<List<String>> data;


	public CsvText() {
	}

	/**
	 * Create a CSV based on the given text
	 * @param text
	 */
	public CsvText(String text){
		// Rows are split on the platform line separator, the same one getText writes between rows.
		for (String line:text.split(System.getProperty("line.separator"))) {
			newLine();
			for (String item:line.split("\\;")) add(item);
			// split drops trailing empty items, so a line ending in ';' gets one empty cell back:
			// "a;b;" gives a, b and "".
			if (line.endsWith(";")) add("");
		}
	}

	/**
	 * Create a CSV based on the given text
	 * @param text Text per cell
	 * @param vertical One row per item if true, otherwise all items in one row
	 */
	public CsvText(String[] text, boolean vertical){
		// Vertical gives one single-cell row per item; otherwise all items go into one new row.
		if (vertical) {
			for (String item:text) {
				newLine();
				add(item);
			}
		} else {
			newLine();
			for (String item:text) add(item);			
		}
	}

	/**
	 * Create a CSV based on the given text
	 * @param text Text per row and column
	 */
	public CsvText(String[][] text){
		for (String[] line:text) {
			newLine();
			for (String item:line) add(item);
		}
	}

	/**
	 * @param col
	 * @param row
	 * @return Text from cell col,row
	 */
	public String getAt(int col, int row) {
		if (data==null) return null;
		try {
			return data.get(row).get(col);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Set the text at cell col,row
	 * @param col
	 * @param row
	 * @param text
	 */
	public void setAt(int col, int row, String text){
		// Missing rows and cells are created as padding first, so any col,row can be written; rows
		// may end up with different lengths.
		if (data==null) data = new ArrayList<List<String>>();
		while (data.size()<=row) data.add(new ArrayList<String>());
		while (data.get(row).size()<=col) data.get(row).add(null);
		this.data.get(row).set(col, text);
	}


	/**
	 * Add item to current row
	 */
	public void add(String item){
		// Adding before any newLine starts the first row, so the first newLine is optional.
		if (data==null) data = new ArrayList<List<String>>();
		if (data.size()==0) data.add(new ArrayList<String>());
		data.get(data.size()-1).add(item);
	}

	/**
	 * Add a new row to the cvs
	 */
	public void newLine(){
		if (data==null) data = new ArrayList<List<String>>();
		data.add(new ArrayList<String>());
	}

	/**
	 * @return Return the number of rows.
	 */
	public int rows(){
		return data!=null?data.size():0;
	}

	/**
	 * @return Return the number of cols.
	 */
	public int cols(){
		// Width of the longest row; shorter rows are written with empty cells up to this width.
		int maxCols = 0;
		if (data!=null)
			for (List<String> row:data) if (row.size()>maxCols) maxCols=row.size();
		return maxCols;
	}


	/**
	 * @return Returns the cvs as text
	 */
	public String getText(){
		String sep = System.getProperty("line.separator");
		// Initial capacity is only an estimate of 16 chars per row.
		StringBuilder cvs = new StringBuilder(rows()*16);
		
		int cols = cols();
		// Null and missing cells become empty text, so rows [a] and [b,c] give "a;" then separator
		// then "b;c".
		for (int n=0;n<rows();n++) {
			if (n>0) cvs.append(sep);
			for (int m=0;m<cols;m++) {
				String item = getAt(m, n);
				if (m>0) cvs.append(';');
				cvs.append(item!=null?item:"");
			}
		}
		return cvs.toString();
	}
}
