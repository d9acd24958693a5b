package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.Cell;
import de.brariro.toolkits.pattern.element.ElementFieldModifier;
import de.brariro.toolkits.pattern.element.ElementModifierEvent;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementModifier;
import de.brariro.toolkits.pattern.element.Link;
import de.brariro.toolkits.pattern.element.disclosure.IDisclosure;
import de.brariro.toolkits.pattern.element.exploits.Markers;
import de.brariro.toolkits.ui.filter.FilterExpression;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkTable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A controller that is based on cells (ICell) and a tlk table control structure (multiple columns and row based
 * display).
 * <p>
 * It extends the AbstractTableController with automatic table filling of the cell based table contents and proposes
 * standard items as checked status.
 * <p>
 * The root cell (from where the base table is constructed) must be configured via {@link CellTableController#initCells(Object, Class)}.
 *
 */
public class CellTableController extends AbstractTableController {

  /**
   * Check state source: a Field or Method is read reflectively from each row cell. Any other
   * value, including null, yields no value, so getChecked reports -1.
   */
  private Object checkSource;
  private Object checkTrue = Boolean.TRUE;
  private Object checkFalse = Boolean.FALSE;

  private boolean useNameAsFirstSource = true;
  private Object[] columnDataSources;
  private Class<? extends ICell> clazz;

  /** Should relative links be created by the cell selection.*/
  protected boolean relative = true;

  private Object root;

  /**
   * Snapshot of the filtered and sorted rows. It is replaced only in doUpdateControl, and every
   * row index given by the table is resolved against it.
   */
  private List<ICell> tableCells = Cell.EMPTY_LIST;

  /**
   * Cached values as they must return the same object form call to call.
   */
  protected List<ICell> selectedCells = Cell.EMPTY_LIST;

  /**
   * Extended constructor with all relevant parameters for a part / viewer representation.
   *
   * @param editor
   *          element editor that is going to apply element modifications
   * @param source
   *          representation source of the controller
   */
  public CellTableController(ITlkPart editor, Object source) {
    super(editor, source);
  }

  /**
   * Deprecated constructor with source cell class.
   *
   * @deprecated use {@link #CellTableController(ITlkPart, Object)} with {@link #initCells(Object, Class)} based initialization
   *             instead
   */
  @Deprecated
  public CellTableController(ITlkPart editor, Object source, Class<? extends ICell> clazz) {
    this(editor, source);
    this.clazz = clazz;
  }

  @Override
  public void dispose() {
    super.dispose();
    if (selectedCells != null)
      selectedCells.clear();
  }

  /**
   * Initialize the check source based on a field or method.
   *
   * @param checkSource
   *          field or method that represents the check state.
   * @return this for easy initialization
   */
  public CellTableController initCheckSource(Object checkSource) {
    this.checkSource = checkSource;
    return this;
  }

  /**
   * Initialize the check source based on a field or method. The checkTrue and checkFalse values allow a
   * customization of the check state object when changed.
   *
   * @param checkSource
   *          field or method that represents the check state.
   * @param checkTrue
   *          value that represents the check true state (default is Boolean.TRUE)
   * @param checkFalse
   *          value that represents the check false state (default is Boolean.FALSE)
   * @return this for easy initialization
   */
  public CellTableController initCheckSource(Object checkSource, Object checkTrue, Object checkFalse) {
    this.checkSource = checkSource;
    this.checkTrue = checkTrue;
    this.checkFalse = checkFalse;
    return this;
  }

  /**
   * Initialize the data sources of columns.
   * <p>
   * A data source may be a property name, a Field, a Method, an IDisclosure or a {@link ColumnData}.
   *
   * @param useNameAsFirstSource
   *          use the cell name as data of the first column
   * @param columnDataSources
   *          array of data sources (after the name column, if used) that will be represented by columns
   * @return this for easy initialization
   */
  public CellTableController initColumnDataSources(boolean useNameAsFirstSource, Object[] columnDataSources) {
    this.useNameAsFirstSource = useNameAsFirstSource;
    this.columnDataSources = columnDataSources;
    return this;
  }

  /**
   * Initialize the root object to be used as table cell root and the class of the displayed child cells.
   */
  public CellTableController initCells(Object root, Class<? extends ICell> clazz) {
    this.clazz = clazz;
    this.root = root;
    return this;
  }

  /**
   * Initialize that the selection represents a link. By default, a relative link to {@link #getValueBaseCell()} is
   * created.
   *
   * @param relative
   *          default is relative
   * @return this for easy initialization
   */
  public CellTableController initLink(boolean relative) {
    this.relative = relative;
    return this;
  }

  /**
   * Resolution order: a root that is itself an ICell, then a bound IElement that has a cell, then
   * the element found for any other object. Returns null if none of these gives a cell.
   */
  private ICell rootCell() {
    if (root instanceof ICell)
      return (ICell) root;
    if (root instanceof IElement && ((IElement) root).isBound() && ((IElement) root).hasCell())
      return ((IElement) root).getCell();
    if (root != null) {
      IElement element = Elements.getElement(root);
      if (element.isBound() && element.hasCell())
        return element.getCell();
    }
    return null;
  }

  @Override
  public ICell getValueBaseCell() {
    ICell rootCell = rootCell();
    if (rootCell != null)
      return rootCell;
    return super.getValueBaseCell();
  }

  @Override
  public final IElement getValueBaseElement() {
    ICell root = rootCell();
    if (root != null)
      return root.getElement();
    return super.getValueBaseElement();
  }

  /**
   * Accessor that returns, based on the representation clazz, the table cells (without filtering) from
   * {@link #getValueBaseCell()}.
   *
   * @return child cells as configured by the initialization
   */
  protected List<ICell> getRawTableCells() {
    if (getValueBaseCell() != null) {
      // Without a configured clazz, all children of the base cell become rows.
      return clazz != null ? getValueBaseCell().getChildren(clazz) : getValueBaseCell().getChildren();
    } else
      return ICell.EMPTY_LIST;
  }


  /**
   * Decides whether the given cell is hidden.
   * <p>
   * Default implementation returns false, so no cell is filtered out.
   *
   * @param cell
   *          one of the {@link #getRawTableCells()}
   *
   * @return true, if the cell is not displayed
   */
  protected boolean filterCells(ICell cell) {
    return false;
  }

  /**
   * Accessor that returns, based on {@link #getRawTableCells()}, the table cells (including
   * filtering).
   *
   * @return child cells as configured by the setup/initialization
   */
  public List<ICell> getTableCells() {
    // Filtering removes entries through the iterator of the list returned by getRawTableCells, so
    // that list must support removal.
    List<ICell> children = getRawTableCells();
    Iterator<ICell> iter = children.iterator();
    while (iter.hasNext()) {
      ICell next = iter.next();
      if (filterCells(next))
        iter.remove();
    }
    // Column filters narrow the list one after another. A filtered column is skipped when its name
    // maps to no column index or it has no filter definition.
    for (String columnName : filteredColumns) {
      final int index = columnName2Index(columnName);
      FilterExpression definition = filterDefinitions.get(columnName);
      if (index >= 0 && definition != null) {
        Iterator<ICell> iter1 = children.iterator();
        while (iter1.hasNext()) {
          ICell cell = iter1.next();
          Object value = getDataValue(cell, index, columnName);
          boolean matches = definition.matches(value);
          if (!matches)
            iter1.remove();
        }
      }

    }
    // Each sorted column with a non-zero direction sorts the whole list again. List.sort is
    // stable, so the column sorted last decides the order and earlier columns only break its ties.
    // Every sorted column needs an entry in sortDirection.
    for (final String columnName : sortedColumns) {
      final int index = columnName2Index(columnName);
      if (index >= 0 && sortDirection.get(columnName).intValue() != 0)
        children.sort(new Comparator<ICell>() {

          @Override
          public int compare(ICell first, ICell second) {
            Object v0 = getDataValue(first, index, columnName);
            Object v1 = getDataValue(second, index, columnName);
            return Utils.compare(v0, v1, sortDirection.get(columnName).intValue());
          }
        });

    }
    return children;
  }

  @Override
  public boolean isAffected(ElementModifierEvent event) {
    // should check for compound children ...
    if (event == null || (event != null && event.getCell() != null
        && (event.getCell() == getValueBaseCell() || event.getCell().getParent() == getValueBaseCell()))) {
      setUpdateRequired();
      return true;
    } else
      return super.isAffected(event);
  }

  @Override
  protected boolean contentToBeChanged(Object value, Markers markers, boolean enabled) {
    // Fills the selection cache while tableCells still matches the rows on screen, so the
    // selection can be restored by cell after the content changes.
    getSelectedCells();
    return true;
  }

  @Override
  public void doUpdateControl() {
    access(table -> {
      // The selection must be read before tableCells is replaced, because it maps row indices
      // through the old snapshot. It is reapplied by cell identity afterwards, and only when
      // converted is null.
      List<ICell> selectedCells = converted == null ? getSelectedCells() : null;
      tableCells = getTableCells();
      super.doUpdateControl();
      if (selectedCells != null)
        select(selectedCells, false);
    });
  }

  // ---------------------------------------------------------------------------------------
  // Table viewer part
  // ---------------------------------------------------------------------------------------

  @Override
  public int getRowCount() {
    return tableCells != null ? tableCells.size() : 0;
  }

  protected ICell getCell(final int rowIndex) {
    // An index outside the snapshot yields a null cell, and every column of that row is then null.
    if (tableCells != null && rowIndex >= 0 && rowIndex < tableCells.size()) {
      Object o = tableCells.get(rowIndex);
      if (o instanceof ICell)
        return (ICell) o;
    }
    return null;
  }

  @Override
  protected int fillRowData(final int rowIndex, final String[] columns, Object[] header, final Object[] data, int[] rowFormat,
      int[] cellFormat) {
    final ICell cell = getCell(rowIndex);
    header[0] = getLead(rowIndex, cell);
    header[1] = getIconId(rowIndex, cell);
    header[2] = getChecked(rowIndex, cell);
    header[3] = getExpanded(rowIndex, cell);
    // A row is highlighted with format bit 2048 when a filter defined for a column that is not yet
    // in filteredColumns would match it. This previews the effect of applying that filter.
    boolean previewFilter = false;
    for (int column = 0; column < data.length; column++) {
      data[column] = getDataValue(cell, column, columns[column]);
      if (!previewFilter && !filteredColumns.contains(columns[column])) {
        FilterExpression definition = filterDefinitions.get(columns[column]);
        previewFilter |= definition != null && definition.matches(data[column]);
      }
    }
    // highlight rows matching a not yet applied filter
    rowFormat[0] = getRowFormat(rowIndex, cell) | (previewFilter ? 2048 : 0);
    return 0;
  }

  protected String getLead(int rowIndex, ICell cell) {
    return leadPrefix != null ? leadPrefix + String.valueOf(rowIndex + leadOffset) : null;
  }

  protected String getIconId(int rowIndex, ICell cell) {
    return cell != null ? cell.getIconId() : null;
  }

  protected int getChecked(int rowIndex, ICell cell) {
    if (cell != null) {
      Object info = checkSource;
      Object val = null;
      try {
        if (info instanceof Field) {
          val = ((Field) info).get(cell);
        }
        if (info instanceof Method) {
          val = ((Method) info).invoke(cell);
        }
      } catch (Throwable e) {
      }

      // Returns 1 if the value equals checkTrue, 0 if it equals checkFalse, otherwise -1. A
      // reflective failure is swallowed and leaves the value null.
      return checkTrue.equals(val) ? 1 : checkFalse.equals(val) ? 0 : -1;
    }
    return -1;
  }

  protected int getExpanded(int rowIndex, ICell cell) {
    return -1;
  }

  @Override
  protected Object getDataValue(int rowIndex, int columnIndex, String columnName) {
    ICell cell = getCell(rowIndex);
    return getDataValue(cell, columnIndex, columnName);
  }

  private Object getDataValue(ICell cell, int columnIndex, String columnName) {
    if (cell != null) {
      // With the name column enabled, data sources shift by one. For example, column 0 shows the
      // name and column 2 reads columnDataSources[1].
      if (columnIndex == 0 && useNameAsFirstSource)
        return cell.getName();
      if (useNameAsFirstSource)
        columnIndex--;
      if (columnDataSources != null && columnIndex >= 0 && columnIndex < columnDataSources.length) {
        Object info = columnDataSources[columnIndex];
        Object val = null;
        try {
          if (info instanceof String) {
            val = cell.getProperty((String) info);
          } else if (info instanceof Field) {
            val = ((Field) info).get(cell);
          } else if (info instanceof Method) {
            val = ((Method) info).invoke(cell);
          } else if (info instanceof IDisclosure) {
            val = ((IDisclosure) info).disclose(cell, 1, null, null);
          } else if (info instanceof ColumnData) {
            val = ((ColumnData) info).columnData(cell);
          }
        } catch (Throwable e) {
        }
        // Link values are shown by their path.
        if (val instanceof Link)
          val = ((Link) val).getPath();

        return val;
      }
    }
    return null;
  }

  /**
   * Accessor that returns a Controller specific format for the row. Default implementation returns 0.
   *
   * @param rowIndex
   *          row index to retrieve the row format
   * @param cell
   *          current cell represented in the row
   * @return a format as define by the Tlk Tlk#FORMAT_ constants
   */
  protected int getRowFormat(int rowIndex, ICell cell) {
    return 0;
  }

  @Override
  public int getSelectionTypes() {
    // Adds selection type bit 8 to the types offered by the superclass.
    return super.getSelectionTypes() | 8;
  }

  /**
   * Selection has been modified by the table control or the {@link #select(List, boolean)} method.
   * <p>
   * Will be stored and cached and returned as long as no selection change occurs.
   */
  @Override
  public List<ICell> getSelectedCells() {
    // The cached list is returned until selectionChanged clears it. If the table reports no
    // selection, an empty list is returned and the cache stays unset.
    if (selectedCells != null)
      return selectedCells;
    final List<ICell> selectedCells = new ArrayList<>();
    return access(selectedCells, table -> {
      ITlkTable.TableSelection selection = table.getSelection();
      if (selection == null)
        return selectedCells;
      // At most MAX_SELECTED_ROWS rows are collected. Rows without a cell in the snapshot are
      // skipped.
      selection.forEachRow((n, row) -> {
        ICell cell = getCell(row);
        if (cell != null)
          selectedCells.add(cell);
      }, MAX_SELECTED_ROWS);
      this.selectedCells = selectedCells;
      return this.selectedCells;
    });
  }

  @Override
  public List<IElement> getSelectedElements() {
    return Elements.getElements(getSelectedCells());
  }

  /**
   * @return a cell, if only one cell is selected
   */
  public ICell getSelectedCell() {
    List<ICell> cells = getSelectedCells();
    // Returns null for no selection and for a selection of more than one cell.
    return cells.size() == 1 ? cells.get(0) : null;
  }

  /**
   * Public accessor to set a cell selection.
   *
   * @param cell
   *          a cell used to select the row to be displayed
   * @param keepSelection
   *          true for keeping existing selection when changing (false, i.e. remove existing selection)
   */
  public void select(final ICell cell, final boolean keepSelection) {
    access(table -> {
      // A cell missing from the snapshot gives row -1, which is passed to the table unchanged.
      int row = tableCells.indexOf(cell);
      table.selectRow(row, keepSelection);
    });
  }

  /**
   * Public accessor to set a cell selection.
   *
   * @param cells
   *          a list of cells use to select the rows to be displayed
   * @param keepSelection
   *          true for keeping existing selection when changing (false, i.e. remove existing selection)
   */
  public void select(final List<ICell> cells, final boolean keepSelection) {
    access(table -> {
      int rows[] = new int[cells.size()];
      for (int n = 0; n < cells.size(); n++)
        rows[n] = tableCells.indexOf(cells.get(n));
      table.selectRows(rows, keepSelection);
    });
  }

  @Override
  protected void selectionChanged() {
    super.selectionChanged();
    // The cache is cleared before getSelectedCell so the link is built from the new selection. For
    // a Link-typed source, the single selected cell becomes the value, relative to
    // getValueBaseCell when relative is set. Otherwise the value becomes null.
    selectedCells = null;
    if (Link.class.equals(source.getType())) {
      ICell cell = getSelectedCell();
      setValue(cell != null ? relative ? cell.getLink(getValueBaseCell()) : cell.getLink() : null, true, false, false, false);
    }
  }

  @Override
  protected void checkChanged(int rowIndex, int value) {
    super.checkChanged(rowIndex, value);
    ICell cell = getCell(rowIndex);
    if (cell != null && checkSource != null) {
      ElementFieldModifier modifier = new de.brariro.toolkits.pattern.element.ElementFieldModifier(cell.getElement(), checkSource, null,
          value == 1 ? checkTrue : checkFalse, false);
      getEditor().apply(null, null, new IElementModifier[] { modifier }, false);
    }
  }

  // ---------------------------------------------------------------------------------------
  // Listener
  // ---------------------------------------------------------------------------------------

  @Override
  protected Object getDragData(String dragId, Object data) {
    return getSelectedElements();
  }

  @Override
  protected int getDragDataType(String dragId, Object data) {
    return 1;
  }

  @Override
  protected Object getDropItem(Object item, int location, int operation) {
    // Location 0 never yields a drop item. Row -1 targets the base cell itself. Other rows are
    // resolved against a freshly filtered and sorted list, not the cached snapshot.
    if (item instanceof Integer && location != 0) {
      int row = ((Integer) item).intValue();
      if (row == -1) {
        return getValueBaseCell();
      } else {
        List<ICell> cells = getTableCells();
        if (row >= 0 && row < cells.size())
          return cells.get(row);
      }
    }

    return null;
  }

  @Override
  protected IElement getAddPasteTargetElement() {
    // IElement.NONE stands for no target when no base cell exists.
    return getValueBaseCell() != null ? getValueBaseCell().getElement() : IElement.NONE;
  }

  @Override
  protected void handleNewElement(IElement element) {
    // A newly created element becomes the value as a link, using the same relative rule as
    // selectionChanged.
    if (element != null && element.isBound() && element.hasCell()) {
      ICell cell = element.getCell();
      setValue(cell != null ? relative ? cell.getLink(getValueBaseCell()) : cell.getLink() : null, true, false, false, false);
    }
  }

  /**
   * Interface to customize the column content.
   *
   */
  public interface ColumnData {

    /**
     * Customized column data provider
     *
     * @param cell
     *          The cell for that the columns value is needed.
     * @return a data value
     */
    String columnData(ICell cell);
  }
}
