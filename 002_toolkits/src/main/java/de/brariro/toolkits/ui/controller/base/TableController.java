/*
 * Shows a String[][] value as a table: each inner array is a row and each string a cell. Paste
 * writes clipboard CSV cells into the selected cells, and delete writes null into them; both write
 * without committing and then commit once at the end through setDataValue(-1, -1, null, true).
 */
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.pattern.ide.Ide;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkObject;
import de.brariro.toolkits.ui.tlk.controls.ITlkTable;
import de.brariro.toolkits.utils.text.CsvText;

/**
 * A table which supports a String[][] for value.
 */
public class TableController extends AbstractTableController<String[][], String[]> {

	/**
	 * @param part  The part.
	 * @param source The source property (source owner or property name).
	 */
	public TableController(ITlkPart part, Object source) {
		super(part,source);
	}

	@Override
	public int getRowCount() {
		// Any value that is not a String[][] counts as zero rows.
		return (converted instanceof String[][]) ? ((String[][]) converted).length : 0;
	}
	
	protected String[] getRowObject(int index) {
		// Indexes outside 0 to length - 1 give null instead of an exception.
		return (converted instanceof String[][]) ? (index >= 0 && index < ((String[][]) converted).length ? ((String[][]) converted)[index]:null):null;
	}

	protected Object getDataValue(int index, String[] row, int column, String propId) {
		// A null row or a column beyond the row's length shows an empty string.
		return row != null && row != null && (column >= 0 && column < row.length) ? row[column] : "";
	}

	protected Object doEditPaste(String command, String kind, int phase, Object data) {
		if (!allowModification(IController.Commands.Paste, command, kind, null) || !enabled)
			return null;

		return access(null, (ITlkObject.IAccessWithResultObject<ITlkTable, Boolean>) y -> {
			if (phase != 0 && phase != 1)
				return null;
			if (phase == 0) {
				if (!Ide.hasCbText())
					return false;
				CsvText ct = new CsvText(Ide.getCbText());
				ITlkTable.TableSelection selection = y.getSelection();
				if (selection == null)
					return false;
				// CSV cell (i, j) goes to table cell (col, row) given by the selection callbacks;
				// cells for which getAt gives null keep their value. At most the smaller of the
				// CSV row count and MAX_SELECTED_ROWS rows are visited.
				selection.forEachRow((i, row) -> {
					selection.forEachColumn((j, col) -> {
						String entry = ct.getAt(i, j);
						if (entry != null)
							setDataValue(col, row, entry, false);
					});
				}, Math.min(ct.rows(), MAX_SELECTED_ROWS));
				setDataValue(-1, -1, null, true);
			}
			return true;
		});
	}

	protected Object doEditDelete(String command, String kind, int phase, Object data) {
		if (!allowModification(IController.Commands.Delete, command, kind, null) || !enabled)
			return null;

		return access(null, (ITlkObject.IAccessWithResultObject<ITlkTable, Boolean>) y -> {
			if (phase != 0 && phase != 1)
				return null;
			if (phase == 0) {
				ITlkTable.TableSelection selection = y.getSelection();
				if (selection == null)
					return false;
				selection.forEachRow((i, row) -> {
					selection.forEachColumn((j, col) -> {
						// Writes null into every selected cell, deferring the commit to the single
						// call after the loop.
						setDataValue(col, row, null, false);
					});
				}, MAX_SELECTED_ROWS);
				setDataValue(-1, -1, null, true);
			}
			return true;
		});
	}

}
