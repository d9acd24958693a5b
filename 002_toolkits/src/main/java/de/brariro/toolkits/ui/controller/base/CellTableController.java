package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.ElementModifierEvent;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.element.Link;
import de.brariro.toolkits.pattern.element.exploits.Markers;
import de.brariro.toolkits.ui.part.ITlkPart;

import java.util.ArrayList;
import java.util.List;

/**
 * A controller that is based on cells (ICell) and a tlk table control structure (multiple columns and row based
 * display).
 * <p>
 * It extends the AbstractTableController with automatic table filling of the cell based table contents and proposes
 * standard items as checked status.
 * <p>
 * The root cell (from where the base table is constructed) must be configured via {@link CellTableController#initCells(Object, Class)}.
 * Rows are the child cells of {@link #getValueBaseCell()} (all descendants if {@link #recursive} is set); filtering
 * and sorting are done by the AbstractTableController on the row objects.
 *
 */
public class CellTableController extends AbstractTableController<Object, ICell> {

  /**
   * Check state source: a Field, a field name or a "#hint" read from each row cell, as
   * {@link #readCheckState(ICell, Object, Object, Object, Object, int)} does. Any other value,
   * including null, yields no check state.
   */
  private Object checkSource;
  private Object checkTrue = Boolean.TRUE;
  private Object checkFalse = Boolean.FALSE;

  private boolean useNameAsFirstSource = true;
  private Object[] columnDataSources;
  private Class<? extends ICell> clazz;

  /** Should relative links be created by the cell selection.*/
  protected boolean relative = true;

  /** Rows are all descendants of the base cell instead of its children. */
  protected boolean recursive;

  private Object root;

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
  public CellTableController initColumnDataSources(boolean useNameAsFirstSource, Object... columnDataSources) {
    this.useNameAsFirstSource = useNameAsFirstSource;
    this.columnDataSources = columnDataSources;
    return this;
  }

  /**
   * Initialize the default data sources: the cell name, the tags (with style bit 0x2000000) and
   * the description. The columns are named by {@link #defaultColumnNames(int)}.
   *
   * @param style
   *          the style of the child table
   * @return this for easy initialization
   */
  public CellTableController initDefaultColumnDataSources(int style) {
    return initColumnDataSources(true, (style & 0x2000000) != 0 ? new Object[] { "tags", "description" } : new Object[] { "description" });
  }

  /**
   * The column names that belong to {@link #initDefaultColumnDataSources(int)}.
   *
   * @param style
   *          the style of the child table
   * @return the column names
   */
  public static String[] defaultColumnNames(int style) {
    return (style & 0x2000000) != 0 ? new String[] { I18n.General_Name, I18n.General_Tags, I18n.General_Description }
        : new String[] { I18n.General_Name, I18n.General_Description };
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
   * Initialize the class of the displayed child cells of the controller's cell.
   */
  public CellTableController initCells(Class<? extends ICell> clazz) {
    return initCells(null, clazz);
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
    if (root instanceof IElement && ((IElement) root).isBound() && ((IElement) root).isCell())
      return ((IElement) root).asCell();
    if (root != null) {
      IElement element = Elements.getElement(root);
      if (element != null && element.isBound() && element.isCell())
        return element.asCell();
    }
    return null;
  }

  @Override
  public ICell getValueBaseCell() {
    // Without a configured root, the controller's cell is the base.
    ICell rootCell = rootCell();
    if (rootCell != null)
      return rootCell;
    return getCell();
  }

  @Override
  protected Object getValueObject() {
    return getValueBaseCell();
  }

  /**
   * Accessor that returns, based on the representation clazz, the table cells (without filtering) from
   * the value object ({@link #getValueBaseCell()}).
   *
   * @return child cells as configured by the initialization
   */
  @Override
  protected List<ICell> getAllRowObjects(Object input) {
    if (input instanceof ICell) {
      // Without a configured clazz, all children of the base cell become rows.
      ICell base = (ICell) input;
      return new ArrayList<ICell>(recursive ? base.getTribe(false, clazz) : base.getChildren(clazz));
    } else
      return ICell.EMPTY_LIST;
  }

  @Override
  public boolean isAffected(IElementEvent event) {
    // A change of the base cell or of any cell inside it triggers an update.
    if (event instanceof ElementModifierEvent) {
      ICell cell = ((ElementModifierEvent) event).getCell();
      if (cell != null && (cell == getValueBaseCell() || cell.getCellContainers(null).contains(getValueBaseCell())))
        return true;
    }
    return super.isAffected(event);
  }

  @Override
  protected boolean contentToBeChanged(Object value, Markers markers, boolean enabled) {
    // Fills the selection cache while the row objects still match the rows on screen, so the
    // selection can be restored by cell after the content changes.
    getSelectedCells();
    return true;
  }

  // ---------------------------------------------------------------------------------------
  // Table viewer part
  // ---------------------------------------------------------------------------------------

  protected ICell getCell(final int rowIndex) {
    // An index outside the rows yields a null cell, and every column of that row is then null.
    return getRowObject(rowIndex);
  }

  @Override
  protected String getLead(int rowIndex, ICell cell) {
    return leadPrefix != null ? leadPrefix + String.valueOf(rowIndex + leadOffset) : null;
  }

  @Override
  protected String getIconId(int rowIndex, ICell cell) {
    return cell != null ? cell.getIconId() : null;
  }

  @Override
  protected int getChecked(int rowIndex, ICell cell) {
    // Returns 1 if the value equals checkTrue, 0 if it equals checkFalse, otherwise -1; -2 (no
    // check) for a missing cell or source.
    return readCheckState(cell, checkSource, checkTrue, checkFalse, null, -1);
  }

  @Override
  protected int getExpanded(int rowIndex, ICell cell) {
    return -1;
  }

  @Override
  protected Object getDataValue(int rowIndex, ICell cell, int columnIndex, String columnName) {
    if (cell != null) {
      // With the name column enabled, data sources shift by one. For example, column 0 shows the
      // name and column 2 reads columnDataSources[1].
      if (columnIndex == 0 && useNameAsFirstSource)
        return cell.getName();
      if (useNameAsFirstSource)
        columnIndex--;
      if (columnDataSources != null && columnIndex >= 0 && columnIndex < columnDataSources.length) {
        Object val = readCellValue(cell, columnDataSources[columnIndex]);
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
  @Override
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
    // The cached list is returned until onSelectionChanged clears it.
    return getSelectedRowObjects();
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
    // A cell missing from the rows gives row -1, which is passed to the table unchanged.
    selectRow(cell, keepSelection);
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
    selectRows(cells, keepSelection);
  }

  @Override
  protected void onSelectionChanged() {
    super.onSelectionChanged();
    // The super call clears the cache before getSelectedCell so the link is built from the new
    // selection. For a Link-typed source, the single selected cell becomes the value, relative to
    // getValueBaseCell when relative is set. Otherwise the value becomes null.
    if (Link.class.equals(source.getType())) {
      ICell cell = getSelectedCell();
      setValue(cell != null ? relative ? new Link(cell, getValueBaseCell()) : new Link(cell) : null, true, false, false, false);
    }
  }

  @Override
  protected void checkChanged(int rowIndex, int value) {
    super.checkChanged(rowIndex, value);
    ICell cell = getCell(rowIndex);
    if (cell != null && checkSource != null)
      storeCheckState(getPart(), cell, checkSource, value, checkTrue, checkFalse, null);
  }

  // ---------------------------------------------------------------------------------------
  // Listener
  // ---------------------------------------------------------------------------------------

  @Override
  protected Object getDropItem(Object item, int location, int operation) {
    // Location 0 never yields a drop item. Row -1 targets the base cell itself. Other rows are
    // resolved against the rows on screen.
    if (item instanceof Integer && location != 0) {
      int row = ((Integer) item).intValue();
      if (row == -1) {
        return getValueBaseCell();
      } else {
        return getRowObject(row);
      }
    }

    return null;
  }

  @Override
  protected IElement getAddPasteTargetElement() {
    // Null stands for no target when no base cell exists.
    return getValueBaseCell();
  }

  @Override
  protected void handleNewElement(IElement element) {
    // A newly created element becomes the value as a link, using the same relative rule as
    // onSelectionChanged.
    if (element != null && element.isBound() && element.isCell()) {
      ICell cell = element.asCell();
      setValue(cell != null ? relative ? new Link(cell, getValueBaseCell()) : new Link(cell) : null, true, false, false, false);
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
