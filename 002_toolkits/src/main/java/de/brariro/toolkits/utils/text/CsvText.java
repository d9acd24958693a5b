/*
 * Holds a grid of string cells as a list of rows, and converts it to and from text with ';'
 * between cells and the platform line separator between rows. The constructors fill the grid row
 * by row through newLine and add, while setAt can grow it at any position, so rows may differ in
 * length.
 */
package de.brariro.toolkits.utils.text;

import java.util.ArrayList;
import java.util.List;

public class CsvText {

	private List<List<String>> data;

	public CsvText() {
	}

	public CsvText(String txt) {
		// The separator fields are declared at the end of the class, but field initializers run
		// before this body, so both are already set here.
		String[] lines = txt.split(lineSeparator);
		for (String line : lines) {
			newLine();
			String[] cols = line.split(colSeparator);
			for (String value : cols)
				add(value);
			// split drops trailing empty strings, so 'a;b;' gives only [a, b]; this adds the empty
			// third cell back.
			if (line.endsWith(colSeparator))
				add("");
		}

	}

	public CsvText(String[] values, boolean vertical) {
		if (vertical) {
			// one value per line
			for (String value : values) {
				newLine();
				add(value);
			}
		} else {
			newLine();
			for (String value : values) {
				add(value);
			}
		}
	}

	public CsvText(String[][] values) {
		for (String[] rows : values) {
			newLine();
			for (String value : rows) {
				add(value);
			}
		}
	}

	public void add(String... values) {
		if (data == null)
			data = new ArrayList<List<String>>();
		if (data.size() == 0)
			data.add(new ArrayList<String>());
		for (String text : values)
			data.get(data.size() - 1).add(text);
	}

	public void newLine() {
		if (data == null)
			data = new ArrayList<List<String>>();
		data.add(new ArrayList<String>());
	}

	/**
	 * Takes the column first, unlike getAt. Missing rows are added empty and missing cells are
	 * filled with null up to the target.
	 */
	public void setAt(int col, int row, String value) {
		if (data == null)
			data = new ArrayList<List<String>>();
		while (data.size() <= row)
			data.add(new ArrayList<String>());
		while (data.get(row).size() <= col)
			data.get(row).add(null);
		data.get(row).set(col, value);
	}

	public int rows() {
		return data != null ? data.size() : 0;
	}

	public int cols() {
		int cols = 0;
		if (data != null)
			for (List<String> row : data)
				if (row.size() > cols)
					cols = row.size();
		return cols;
	}

	public String getAt(int row, int col) {
		if (data == null)
			return null;
		try {
			// An index out of range is caught, so the method returns null instead of throwing.
			return data.get(row).get(col);
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public String toString() {
		if (data != null) {
			StringBuilder builder = new StringBuilder(data.size() * 16);
			int cols = cols();
			for (int row = 0; row < data.size(); row++) {
				if (row > 0)
					builder.append(lineSeparator);
				// Every row is written to the widest row's width, so a short row ends in empty
				// cells: rows [a, b] and [c] give 'a;b' and 'c;'.
				for (int col = 0; col < cols; col++) {
					String value = getAt(row, col);
					if (col > 0)
						builder.append(colSeparator);
					builder.append(value != null ? value : "");
				}

			}

			return builder.toString();
		}
		return "";
	}

	private String lineSeparator = System.getProperty("line.separator");
	private String colSeparator = ";";
}
