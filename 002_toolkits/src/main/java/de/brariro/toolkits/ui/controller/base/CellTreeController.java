package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.pattern.element.ElementModifierEvent;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.element.synchronization.AbstractCell2ObjectSynchronizer;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkItem;
import de.brariro.toolkits.ui.tlk.controls.ITlkTree;
import de.brariro.toolkits.ui.tlk.controls.ITlkTreeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A controller based on cells (ICell) that displays the cells as a tree structure.
 *
 */
public class CellTreeController extends AbstractTreeController<ICell, ITlkTree, ITlkTreeItem> {

  /**
   * Tree synchronizer that can expand the paths to given cells and collect their tree items for
   * selection. makeVisible and madeVisible hold that state for one synchronization pass only.
   */
  public class Synchronizer extends AbstractCell2ObjectSynchronizer<ITlkTreeItem> implements IVisibilitySynchronizer<ICell, ITlkTree, ITlkTreeItem> {

    private List<ICell> makeVisible;
    private List<ITlkTreeItem> madeVisible;

    public Synchronizer() {
      super(true, true);
    }

    /**
     * Synchronize the tree.
     * <p>
     * Can be overwritten if other method signatures are needed for the requested synchronization.
     *
     * @param sourceRoot
     * @param top
     *          the top cell, the root unless the view stepped into a cell
     * @param tree
     * @param showRoot
     *          show the root element
     * @return true if the tree has been changed
     */
    @Override
    public boolean synchronizeTree(ICell sourceRoot, ICell top, ITlkTree tree, boolean showRoot) {
      // Both lists are reset so a plain synchronization neither forces paths open nor collects
      // items.
      makeVisible = null;
      madeVisible = null;
      // The top itself is shown as first item when the root is shown or the view stepped into a
      // cell; otherwise its children are the top level items.
      return (showRoot || top != sourceRoot) ? CellTreeController.this.synchronizer.synchronizeFromFirstChild(top, tree)
          : CellTreeController.this.synchronizer.synchronize(top, tree);
    }

    @Override
    public boolean makeVisible(ICell sourceRoot, ICell top, List<ICell> sources, ITlkTree tree, boolean showRoot) {
      // Items of the requested cells are collected during the pass and revealed together
      // afterwards, if any were found.
      makeVisible = sources;
      madeVisible = new ArrayList<>();
      boolean result = (showRoot || top != sourceRoot) ? CellTreeController.this.synchronizer.synchronizeFromFirstChild(top, tree)
          : CellTreeController.this.synchronizer.synchronize(top, tree);
      if (!madeVisible.isEmpty())
        tree.makeVisible(madeVisible);
      return result;
    }

    @Override
    public boolean select(ICell sourceRoot, ICell top, List<ICell> sources, ITlkTree tree, boolean keepSelection, boolean showRoot) {
      makeVisible = sources;
      // Items matching the requested cells are collected during the pass and selected afterwards.
      // This is why the list must exist before synchronizing.
      madeVisible = new ArrayList<>();
      boolean result = (showRoot || top != sourceRoot) ? CellTreeController.this.synchronizer.synchronizeFromFirstChild(top, tree)
          : CellTreeController.this.synchronizer.synchronize(top, tree);
      tree.select(madeVisible, keepSelection);
      return result;
    }

    @Override
    protected Iterable<? extends ITlkTreeItem> getTargetChildren(Object sourceObject, Object targetObject) {
      return syncGetTargetChildren(sourceObject, targetObject);
    }

    @Override
    protected boolean filterSourceChild(ICell parent, ICell child) {
      return filterCells(parent, child);
    }

    @Override
    protected boolean matches(ICell sourceObject, ITlkTreeItem targetObject, int sourceClassesIndex) {
      return syncMatches(sourceObject, targetObject, sourceClassesIndex);
    }

    @Override
    protected boolean remove(ITlkTreeItem object) {
      return syncRemove(object);
    }

    @Override
    protected boolean recursive(ICell sourceChild, ITlkTreeItem targetChild) {
      return syncRecursive(sourceChild, targetChild, makeVisible);
    }

    @Override
    protected ITlkTreeItem add(ICell child, Object parent, int index) {
      return syncAdd(child, parent, index);
    }

    @Override
    protected boolean sync(ICell sourceChild, ITlkTreeItem targetChild, int index) {
      boolean changed = CellTreeController.this.sync(sourceChild, targetChild, index);
      // An item is expandable if its cell has source children, so an empty cell shows no
      // expander.
      boolean expandable = syncIsExpandable(sourceChild, getSourceChildren(sourceChild, targetChild));
      changed |= targetChild.setExpandable(expandable);

      if (makeVisible != null && madeVisible != null && makeVisible.contains(sourceChild)) {
        madeVisible.add(targetChild);
      }

      return changed;
    }
  }

  /**
   * Optional explicit root. When null, getRoot falls back to getCell.
   */
  protected ICell rootCell;

  /**
   * Extended constructor with all relevant parameters for a part / viewer representation.
   *
   * @param editor
   *          the element editor contributor to apply modifications
   * @param source
   *          the representation source to be initialized
   */
  public CellTreeController(ITlkPart editor, Object source) {
    super(editor, source);
    synchronizer = new Synchronizer();
  }

  /**
   * Initialize the root cell and the source classes of the tree.
   *
   * @param rootCell
   *          the root cell for the tree structure (if null, root returned by {@link #getCell()} is used).
   * @param sourceClasses
   *          source classes to fill the tree items based on the given source classes
   * @return this for easy initialization
   */
  public CellTreeController initCells(ICell rootCell, Class<? extends ICell>... sourceClasses) {
    this.rootCell = rootCell;
    if (sourceClasses != null)
      ((Synchronizer) synchronizer).setSourceClasses(sourceClasses);
    return this;
  }

  @Override
  protected ICell getRoot() {
    return rootCell != null ? rootCell : getCell();
  }

  /**
   * Decides whether a child cell is hidden in the tree.
   * <p>
   * Default implementation returns false, so no cell is filtered out.
   *
   * @param parent
   *          the parent cell
   * @param child
   *          the child cell
   * @return true, if the child is not displayed
   */
  protected boolean filterCells(ICell parent, ICell child) {
    return false;
  }

  @Override
  public boolean isAffected(IElementEvent event) {
    // Any change to a cell whose ancestors include the root marks the tree for update, not only
    // changes to direct children.
    if (super.isAffected(event))
      return true;
    if (event instanceof ElementModifierEvent) {
      ICell cell = ((ElementModifierEvent) event).getCell();
      if (cell != null && (cell == getRoot() || cell.getCellContainers(null).contains(getRoot())))
        return true;
    }
    return false;
  }

  @Override
  public boolean needsUpdate(IElementEvent event) {
    return super.needsUpdate(event) || isAffected(event);
  }

  // ---------------------------------------------------------------------------------------
  // Tree viewer part
  // ---------------------------------------------------------------------------------------

  @Override
  protected void initExpandState(ITlkTreeItem item) {
    Object data = item.getData();
    if (data instanceof ICell && ((ICell) data).isBound()) {
      Object hint = ((ICell) data).getHint("EXPANDED");
      // An EXPANDED hint of "true" expands and "false" collapses. Without a hint, only top-level
      // items, those with no parent item, start expanded.
      boolean expanded = Boolean.TRUE.toString().equals(hint) || (!Boolean.FALSE.toString().equals(hint) && item.getParentItem() == null);
      item.setExpanded(expanded);
    }
  }

  @Override
  protected void storeExpandState(ITlkTreeItem item, boolean expanded) {
    Object data = item.getData();
    if (data instanceof ICell && ((ICell) data).isBound()) {
      ((ICell) data).setHint("EXPANDED", String.valueOf(expanded));
    }
  }

  @Override
  protected int readCheckState(ICell cell) {
    // A String check source starting with "#" is kept as a hint instead of a cell value. Unbound
    // cells and unsupported sources give no check state.
    return readCheckState(cell, checkSource, checkTrue, checkFalse, null, checkDefault);
  }

  @Override
  protected void checkChanged(ITlkTreeItem item, int checked) {
    Object data = item.getData();
    // Hint-based check state is written directly. Value-based state goes through the editor as
    // an element modification.
    if (data instanceof ICell && ((ICell) data).isBound())
      storeCheckState(getPart(), (ICell) data, checkSource, checked, checkTrue, checkFalse, null);
  }

  @Override
  protected Object syncGetColumnValue(ICell sourceChild, Object info) {
    // Reflective and disclosure failures give null. A String source is read as a field or method
    // of that name.
    return readCellValue(sourceChild, info);
  }

  @Override
  protected boolean syncMakeVisible(ICell sourceChild, List<ICell> visible) {
    for (ICell v : visible) {
      // True when sourceChild is an ancestor of any cell to be made visible, so only the paths
      // leading to those cells are expanded.
      if (v.getCellContainers(null).contains(sourceChild))
        return true;
    }
    return false;
  }

  protected ITlkTreeItem syncAdd(ICell cell, Object parent, int index) {
    ITlkTreeItem item = null;
    // New items are created at position 0 under the parent item or the tree; sync moves them
    // into place.
    if (parent instanceof ITlkTreeItem && ((ITlkTreeItem) parent).getControl() != null) {
      item = ((ITlkTreeItem) parent).getControl().create((ITlkTreeItem) parent, 0);
    } else if (parent instanceof ITlkTree) {
      item = ((ITlkTree) parent).create(0);
    }
    if (item != null) {
      // Data must be set first because initExpandState reads the hints of the cell.
      item.setData(cell);
      initExpandState(item);
    }
    return item;
  }

  @Override
  protected AbstractController.DndData getDragData(String dragId, Object... data) {
    // Dragging a tree item carries that item's element. Otherwise the current selection is
    // dragged.
    AbstractController.DndData dndData = super.getDragData(dragId, data);
    if (data != null && data.length >= 1 && data[0] instanceof ITlkItem && ((ITlkItem) data[0]).getData() instanceof ICell)
      dndData.elements = Elements.getElements(new IElement[] { (ICell) ((ITlkItem) data[0]).getData() });
    return dndData;
  }

  @Override
  protected Object getDropItem(Object item, int location, int operation) {
    if (item instanceof ITlkItem && ((ITlkItem) item).getData() instanceof ICell)
      return Elements.getElement((ICell) ((ITlkItem) item).getData());
    return null;
  }

  @Override
  protected IElement getAddPasteTargetElement() {
    // Added or pasted elements go below the selected cell, else below the base cell, else
    // nowhere (null).
    if (getSelectedCell() != null)
      return getSelectedCell();
    else
      return getValueBaseCell();
  }

  @Override
  public ICell getValueBaseCell() {
    // The tree root serves as base cell; without one, the value as cell.
    return getRoot() != null ? getRoot() : super.getValueAsCell();
  }
}
