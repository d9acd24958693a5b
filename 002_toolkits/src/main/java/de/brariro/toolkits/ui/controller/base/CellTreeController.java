package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.pattern.element.ElementFieldModifier;
import de.brariro.toolkits.pattern.element.ElementModifierEvent;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementModifier;
import de.brariro.toolkits.pattern.element.disclosure.IDisclosure;
import de.brariro.toolkits.pattern.element.synchronization.AbstractCell2ObjectSynchronizer;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkItem;
import de.brariro.toolkits.ui.tlk.controls.ITlkTree;
import de.brariro.toolkits.ui.tlk.controls.ITlkTreeItem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A controller based on cells (ICell) that displays the cells as a tree structure.
 *
 */
public class CellTreeController extends AbstractTreeController<ICell> {

  /**
   * Tree synchronizer that can expand the paths to given cells and collect their tree items for
   * selection. makeVisible and madeVisible hold that state for one synchronization pass only.
   */
  public class Synchronizer extends AbstractCell2ObjectSynchronizer<ITlkTreeItem> implements IVisibilitySynchronizer<ICell> {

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
     * @param tree
     * @param showRoot
     *          show the root element
     * @return true if the tree has been changed
     */
    @Override
    public boolean synchronizeTree(ICell sourceRoot, ITlkTree tree, boolean showRoot) {
      // Both lists are reset so a plain synchronization neither forces paths open nor collects
      // items.
      makeVisible = null;
      madeVisible = null;
      return showRoot ? CellTreeController.this.synchronizer.synchronizeFromFirstChild(sourceRoot, tree)
          : CellTreeController.this.synchronizer.synchronize(sourceRoot, tree);
    }

    @Override
    public boolean makeVisible(ICell sourceRoot, List<ICell> sources, ITlkTree tree, boolean showRoot) {
      // Synchronizes from the controller root rather than sourceRoot. madeVisible stays null, so
      // items are revealed but not collected.
      makeVisible = sources;
      madeVisible = null;
      return showRoot ? CellTreeController.this.synchronizer.synchronizeFromFirstChild(CellTreeController.this.getRoot(), tree)
          : CellTreeController.this.synchronizer.synchronize(CellTreeController.this.getRoot(), tree);
    }

    @Override
    public boolean select(ICell sourceRoot, List<ICell> sources, ITlkTree tree, boolean keepSelection, boolean showRoot) {
      makeVisible = sources;
      // Items matching the requested cells are collected during the pass and selected afterwards.
      // This is why the list must exist before synchronizing.
      madeVisible = new ArrayList<>();
      boolean result = showRoot ? CellTreeController.this.synchronizer.synchronizeFromFirstChild(CellTreeController.this.getRoot(), tree)
          : CellTreeController.this.synchronizer.synchronize(CellTreeController.this.getRoot(), tree);
      tree.select(madeVisible, keepSelection);
      return result;
    }

    protected Iterable<ITlkTreeItem> getTargetChildren(Object sourceObject, Object targetObject) {
      return syncGetTargetChildren(sourceObject, targetObject);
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

    protected boolean isCompound(ICell sourceChild, ITlkTreeItem targetChild) {
      return syncIsCompound(sourceChild, targetChild);
    }

    @Override
    protected ITlkTreeItem add(ICell child, Object parent, int index) {
      return syncAdd(child, parent, index);
    }

    @Override
    protected boolean sync(ICell sourceChild, ITlkTreeItem targetChild, int index) {
      boolean changed = CellTreeController.this.sync(sourceChild, targetChild, index);
      // An item is expandable if its cell has source children or is compound, so an empty
      // non-compound cell shows no expander.
      boolean expandable = hasSourceChildren(sourceChild, null) || isCompound(sourceChild, targetChild);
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
  public CellTreeController initCells(ICell rootCell, Class<? extends ICell>[] sourceClasses) {
    this.rootCell = rootCell;
    if (sourceClasses != null)
      ((Synchronizer) synchronizer).setSourceClasses(sourceClasses);
    return this;
  }

  @Override
  protected ICell getRoot() {
    return rootCell != null ? rootCell : getCell();
  }

  @Override
  public boolean isAffected(ElementModifierEvent event) {
    // Any change to a cell whose ancestors include the root marks the tree for update, not only
    // changes to direct children.
    if (super.isAffected(event) || (event != null && event.getCell() != null && event.getCell().getParents(null).contains(getRoot()))) {
      setUpdateRequired();
      return true;
    }
    return false;
  }

  // ---------------------------------------------------------------------------------------
  // Tree viewer part
  // ---------------------------------------------------------------------------------------

  @Override
  protected void initExpandState(ITlkTreeItem item) {
    Object data = item.getData();
    if (data instanceof ICell && ((ICell) data).getElement().isBound()) {
      Object hint = ((ICell) data).getElement().getHint("EXPANDED");
      // An EXPANDED hint of "true" expands and "false" collapses. Without a hint, only top-level
      // items, those with no parent item, start expanded.
      boolean expanded = Boolean.TRUE.toString().equals(hint) || (!Boolean.FALSE.toString().equals(hint) && item.getParentItem() == null);
      item.setExpanded(expanded);
    }
  }

  @Override
  protected void storeExpandState(ITlkTreeItem item, boolean expanded) {
    Object data = item.getData();
    if (data instanceof ICell && ((ICell) data).getElement().isBound()) {
      ((ICell) data).getElement().setHint("EXPANDED", String.valueOf(expanded));
    }
  }

  @Override
  protected int readCheckState(ICell cell) {
    if (cell != null && cell.getElement().isBound()) {
      // A String check source starting with "#" is kept as an element hint instead of a cell
      // value. Unbound cells and unsupported sources return -1.
      if (checkSource instanceof String && ((String) checkSource).startsWith("#"))
        return Boolean.TRUE.toString().equals(cell.getElement().getHint((String) checkSource)) ? 1 : 0;
      else if (checkSource instanceof String)
        return cell.getValueAsBoolean((String) checkSource) ? 1 : 0;
      else if (checkSource instanceof Field)
        return cell.getValueAsBoolean((Field) checkSource) ? 1 : 0;
    }
    return -1;
  }

  @Override
  protected void storeCheckState(ITlkTreeItem item, int checked) {
    Object data = item.getData();
    if (data instanceof ICell && ((ICell) data).getElement().isBound()) {
      // Hint-based check state is written directly. Value-based state goes through the editor as
      // an element modification.
      if (checkSource instanceof String && ((String) checkSource).startsWith("#"))
        ((ICell) data).getElement().setHint((String) checkSource, String.valueOf(checked));
      else if (checkSource instanceof String) {
        ElementFieldModifier modifier = new ElementFieldModifier(((ICell) data).getElement(), (String) checkSource, null, checked, false);
        getEditor().apply(null, null, new IElementModifier[] { modifier }, false);
      } else if (checkSource instanceof Field) {
        ElementFieldModifier modifier = new ElementFieldModifier(((ICell) data).getElement(), (Field) checkSource, null, checked, false);
        getEditor().apply(null, null, new IElementModifier[] { modifier }, false);
      }
    }
  }

  @Override
  protected Object syncGetColumnValue(Object info, ICell sourceChild) {
    Object val = null;
    try {
      // Reflective and disclosure failures are swallowed and give null. A String source is read as
      // a property.
      if (info instanceof String) {
        val = sourceChild.getProperty((String) info);
      }
      if (info instanceof Field) {
        val = ((Field) info).get(sourceChild);
      } else if (info instanceof Method) {
        val = ((Method) info).invoke(sourceChild);
      } else if (info instanceof IDisclosure) {
        val = ((IDisclosure) info).disclose(sourceChild, 1, null, null);
      }
    } catch (Throwable e) {
    }
    return val;
  }

  @Override
  protected boolean syncMakeVisible(ICell sourceChild, List<ICell> visible) {
    Iterator<ICell> iterator = visible.iterator();
    while (iterator.hasNext()) {
      ICell v = iterator.next();
      // True when sourceChild is an ancestor of any cell to be made visible, so only the paths
      // leading to those cells are expanded.
      if (v.getParents(null).contains(sourceChild))
        return true;
    }
    return false;
  }

  @Override
  protected Object getDragData(String dragId, Object data) {
    // Dragging a tree item carries that item's element. Otherwise the current selection is
    // dragged.
    if (data instanceof ITlkItem && ((ITlkItem) data).getData() instanceof ICell)
      return Elements.getElements((ICell) ((ITlkItem) data).getData());
    return getSelectedElements();
  }

  @Override
  protected int getDragDataType(String dragId, Object data) {
    return 1;
  }

  @Override
  protected Object getDropItem(Object item, int location, int operation) {
    if (item instanceof ITlkItem && ((ITlkItem) item).getData() instanceof ICell)
      return Elements.getElement((ICell) ((ITlkItem) item).getData());
    return null;
  }

  @Override
  protected IElement getAddPasteTargetElement() {
    // Added or pasted elements go below the selected cell, else below the base cell, else to
    // IElement.NONE.
    if (getSelectedCell() != null)
      return getSelectedCell().getElement();
    else
      return getValueBaseCell() != null ? getValueBaseCell().getElement() : IElement.NONE;
  }

  @Override
  public ICell getValueBaseCell() {
    // A bound element with a cell takes precedence. Otherwise the tree root serves as base cell.
    if (getValueBaseElement().isBound() && getValueBaseElement().hasCell())
      return getValueBaseElement().getCell();
    else
      return getRoot();
  }
}
