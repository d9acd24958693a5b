/*
 * Keeps a tree control in step with a hierarchy of IInformation data through a pluggable
 * IVisibilitySynchronizer, rendered from a top node that defaults to the root supplied by
 * subclasses. setControl registers the selection, expansion, sync, check and tooltip listeners and
 * reads whether the control can move items. Each doUpdateControl or sync request runs
 * synchronizeTree and fires onSelectionChanged only if items were removed and the selection
 * changed. The protected sync methods supply per-item operations: listing children, matching data
 * to items, updating icon, label, check and column texts, recursing and removing. The into and out
 * commands call setTop, which records the top as a URI relative to a cell root.
 */
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.element.synchronization.ICellSynchronizer;
import de.brariro.toolkits.pattern.element.synchronization.ISynchronizer;
import de.brariro.toolkits.pattern.information.IInformation;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkItem;
import de.brariro.toolkits.ui.tlk.controls.ITlkObject;
import de.brariro.toolkits.ui.tlk.controls.ITlkTreeBase;
import de.brariro.toolkits.ui.tlk.controls.ITlkTreeItemBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractTreeController<D extends IInformation, T extends ITlkTreeBase<I, I>, I extends ITlkItem.ChildItem<? extends ITlkItem>>
   extends AbstractController<T> {

   /**
    * Contract for the object that builds and updates tree items from data; its tree methods
    * receive the root, the current top, the control and showRoot as includeTop.
    */
   public interface IVisibilitySynchronizer<D, T, I> extends ISynchronizer<D, I> {
      public static final String HINT_EXPANDED = "EXPANDED";

      public boolean synchronizeTree(D root, D top, T control, boolean includeTop);

      public boolean makeVisible(D root, D top, List<D> information, T control, boolean includeTop);

      public boolean select(D root, D top, List<D> information, T control, boolean select, boolean includeTop);
   }

   // ------------------------------------------------------------------------------------

   public static final int DEFAULT_MAX_VISIBLE_ITEMS = 1000;

   // ------------------------------------------------------------------------------------

   protected IVisibilitySynchronizer<D, T, I> synchronizer;
   /**
    * Check-state settings stored by initCheckSource; checkTrue and checkFalse default to the
    * Boolean constants.
    */
   protected Object checkSource;
   protected Object checkTrue = Boolean.TRUE;
   protected Object checkFalse = Boolean.FALSE;
   protected int checkDefault = 0;
   /**
    * When true, column 0 shows the data label and the column sources fill from column 1; when
    * false, they start at column 0.
    */
   protected boolean useNameAsLeadSource = true;
   protected Object[] columnDataSources;
   protected boolean keepFirstItemExpanded = false;
   protected boolean showRoot;
   /**
    * Copied from the control's supportsMove in setControl; it lets sync reorder items and relaxes
    * the index test in syncMatches.
    */
   protected boolean allowsMove;
   /**
    * Cached top node; getTop resolves it again, together with topUri, against the current root.
    */
   protected D top;
   protected String topUri;

   // ------------------------------------------------------------------------------------

   public AbstractTreeController(ITlkPart part, Object propertyId) {
      super(part, propertyId);
   }

   /**
    * Each column source is passed to syncGetColumnValue; a null array skips column texts entirely.
    */
   public AbstractTreeController<D, T, I> initColumnDataSources(boolean useNameAsLeadSource, Object... columnDataSources) {
      this.useNameAsLeadSource = useNameAsLeadSource;
      this.columnDataSources = columnDataSources;
      return this;
   }

   public AbstractTreeController<D, T, I> initFirstItemExpanded(boolean keepFirstItemExpanded) {
      this.keepFirstItemExpanded = keepFirstItemExpanded;
      return this;
   }

   public AbstractTreeController<D, T, I> initShowRoot(boolean showRoot) {
      this.showRoot = showRoot;
      return this;
   }

   public AbstractTreeController<D, T, I> initCheckSource(Object checkSource, Object checkTrue, Object checkFalse) {
      this.checkSource = checkSource;
      this.checkTrue = checkTrue;
      this.checkFalse = checkFalse;
      return this;
   }

   @Override
   public void dispose() {
      super.dispose();
      // With the synchronizer gone, later updates and selection or visibility calls skip
      // synchronization, since each checks it for null.
      synchronizer = null;
   }

   @Override
   protected boolean isControlValid() {
      return control instanceof ITlkTreeBase;
   }

   @Override
   public void setControl(ITlkControl control, int flags) {
      super.setControl(control, flags);
      access((c) -> {
         c.onSelection((x) -> onSelectionChanged());
         c.onDefaultSelection((x) -> defaultSelected(x));
         c.onItemExpansionChanged((i, x) -> storeExpandState(i, x));
         // Sync requests from the control run the same synchronization as doUpdateControl, through
         // accessAndPerform.
         c.onItemSyncRequested((x) -> accessAndPerform((p) -> {
            if(synchronizer != null) {
               List<?> selection = c.getSelection();
               // The old selection is compared only after a successful synchronization that
               // removed items, so onSelectionChanged fires only when removals actually changed
               // the selected list.
               if(synchronizer.synchronizeTree(getRoot(), getTop(), c, showRoot) && synchronizer.removed()) {
                  if(!selection.equals(c.getSelection())) {
                     onSelectionChanged();
                  }
               }
            }
         }));
         c.onItemChecked((i, x) -> checkChanged(i, x));
         c.onTooltipRequested((i, x) -> {
            tooltipRequested(i, x);
         });
         allowsMove = c.supportsMove();
      });
   }

   @Override
   protected void setContextMenus() {
      tlk().addMenu(control, this, "MENU", "de.brariro.toolkits.popupmenu.tree", null,
         getContextMenuHideTags());
   }

   protected abstract D getRoot();

   @Override
   public void doUpdateControl(IElementEvent e) {
      super.doUpdateControl(e);
      accessAndPerform((c) -> {
         if(synchronizer != null) {
            List<?> selection = c.getSelection();
            if(synchronizer.synchronizeTree(getRoot(), getTop(), c, showRoot) && synchronizer != null
               && synchronizer.removed()) {
               if(!selection.equals(c.getSelection())) {
                  onSelectionChanged();
               }
            }
         }
         // The enabled state is applied after synchronization, also when no synchronizer is set.
         c.setEnabled(enabled);
      });
   }

   protected abstract void initExpandState(I item);

   protected abstract void storeExpandState(I item, boolean expanded);

   protected abstract int readCheckState(D data);

   protected abstract void checkChanged(I item, int check);

   protected abstract Object syncGetColumnValue(D data, Object cell);

   /**
    * Children come from the tree or from a tree item; any other target yields an empty list, so
    * callers iterate without a null check.
    */
   protected Iterable<? extends I> syncGetTargetChildren(Object root, Object target) {
      if(target instanceof ITlkTreeBase) return ((ITlkTreeBase<I, ?>)target).getItems();
      if(target instanceof ITlkTreeItemBase) return ((ITlkTreeItemBase<?, I>)target).getItems();
      return Collections.emptyList();
   }

   @SuppressWarnings("unchecked")
   protected boolean syncMatches(D data, I i, int index) {
      // Matches by data identity; the position must also match unless moves are supported, in
      // which case sync moves the item. E.g. with allowsMove false, data expected at index 2 fails
      // against an item at index 3.
      return data == i.getData() && (allowsMove || i.index() == index);
   }

   protected boolean syncRemove(I i) {
      i.dispose();
      return true;
   }

   /**
    * Expands a collapsed item only when includeHint is given and syncMakeVisible returns true for
    * this data. Children are marked synced only when they are showing or there are none, and the
    * result says whether to descend.
    */
   protected boolean syncRecursive(D data, I i, List<D> includeHint) {
      ITlkTreeItemBase<I, ?> item = i instanceof ITlkTreeItemBase? (ITlkTreeItemBase<I, ?>)i : null;
      if(item == null) return false;
      if(item.isExpandable() && !item.isExpanded()) {
         if(includeHint != null && syncMakeVisible(data, includeHint)) {
            item.setExpanded(true);
         }
      }
      item.setChildrenSynced(!item.isExpandable() || item.isExpanded());
      // Recursion continues only into items that are viewable and expanded; items that are not
      // ITlkTreeItemBase return false at once.
      return item.isViewable() && item.isExpanded();
   }

   protected abstract boolean syncMakeVisible(D data, List<D> include);

   protected boolean syncIsExpandable(D data, Iterable<D> children) {
      // Expandable exactly when there is at least one child; only the first element is fetched.
      return children.iterator().hasNext();
   }

   @SuppressWarnings("unchecked")
   protected boolean sync(D data, I i, int index) {
      boolean changed = false;
      // Moves the item to its target index first, through its parent item or else the control,
      // whichever is an ItemParent; a negative index leaves it in place.
      if(allowsMove && i.index() != index && index>=0) {
         if(i.getParentItem() instanceof ITlkItem.ItemParent) {
            ((ITlkItem.ItemParent<I>)i.getParentItem()).moveItem(i, index);
         } else if(i.getControl() instanceof ITlkItem.ItemParent) {
            ((ITlkItem.ItemParent<I>)i.getControl()).moveItem(i, index);
         }
         changed = true;
      }
      // Each setter's boolean result is OR-ed in, so the method returns true if anything shown
      // changed.
      changed |= i.setImage(data.getIconId());
      if(useNameAsLeadSource) changed |= i.setText(data.getLabel());
      // check style bit
      if(i instanceof ITlkItem.SelectableItem && i.getControl() != null && (i.getControl().getStyle() & 0x800) != 0) {
         // The check state is written only when it differs from the item's current check.
         int checked = readCheckState(data);
         if(!Utils.equals(Integer.valueOf(((ITlkItem.SelectableItem)i).getCheck()), Integer.valueOf(checked))) {
            ((ITlkItem.SelectableItem)i).setCheck(checked);
            changed = true;
         }
      }
      if(columnDataSources != null) {
         for(int ii = 0; ii < columnDataSources.length; ii++) {
            Object value = syncGetColumnValue(data, columnDataSources[ii]);
            // The column index shifts by one when the label leads: with useNameAsLeadSource true,
            // source 0 goes to column 1 and source 2 to column 3. A null value is shown as an
            // empty string.
            changed |= i.setText(useNameAsLeadSource? (ii + 1) : ii, value != null? value.toString() : "");
         }
      }
      return changed;
   }

   // ------------------------------------------------------------------------------------

   @Override
   public int getSelectionTypes() {
      return 8;
   }

   @Override
   public List<ICell> getSelectedCells() {
      List<ICell> list = new ArrayList<>();
      access((c) -> {
         // Only items whose data is an ICell are reported; other selected items are skipped.
         for(ITlkItem.ChildItem<?> i : c.getSelection()) {
            if(i.getData() instanceof ICell) list.add((ICell)i.getData());
         }
      });
      return list;
   }

   @Override
   public List<? extends IElement> getSelectedElements() {
      return getSelectedCells();
   }

   @Override
   public List<Object> getSelectedObjects() {
      List<Object> objects = new ArrayList<>();
      access((c) -> {
         for(ITlkItem.ChildItem<?> i : c.getSelection()) {
            // Unlike getSelectedCells, this returns the tree items themselves, skipping null and
            // disposed ones.
            if(i != null && !i.isDisposed()) objects.add(i);
         }
      });
      return objects;
   }

   public ICell getSelectedCell() {
      List<ICell> list = getSelectedCells();
      // Null unless exactly one cell is selected, so zero or several selected cells both give
      // null.
      return list.size() == 1? list.get(0) : null;
   }

   public IElement getSelectedElement() {
      List<? extends IElement> list = getSelectedElements();
      return list.size() == 1? list.get(0) : null;
   }

   /**
    * Calls select with false on the first top-level item, then notifies selection listeners, also
    * when the tree is empty.
    */
   public void clearSelection() {
      access((c) -> {
         List<? extends I> c2 = c.getItems();
         if(c2.size() > 0) c.select(c2.get(0), false);
      });
      onSelectionChanged();
   }

   /**
    * Notifies selection listeners even when the tree has no items.
    */
   public void selectRoot() {
      access((c) -> {
         List<? extends I> c2 = c.getItems();
         if(c2.size() > 0) c.select(c2.get(0), false);
      });
      onSelectionChanged();
   }

   /**
    * The single datum is wrapped in a list for the synchronizer; without a synchronizer nothing is
    * selected, but onSelectionChanged still fires.
    */
   public void select(D data, boolean adding) {
      if(synchronizer != null) access((c) -> {
         List<D> sData = new ArrayList<>();
         sData.add(data);
         synchronizer.select(getRoot(), getTop(), sData, c, adding, showRoot);
      });
      onSelectionChanged();
   }

   public void select(List<D> data, boolean adding) {
      if(synchronizer != null) access((c) -> synchronizer.select(getRoot(), getTop(), data, c, adding, showRoot));
      onSelectionChanged();
   }

   public void makeVisible(List<D> data) {
      if(synchronizer != null) access((c) -> synchronizer.makeVisible(getRoot(), getTop(), data, c, showRoot));
   }

   /**
    * Only an ICellSynchronizer can map a cell to its item; with any other synchronizer, or a cell
    * that has no item, nothing happens.
    */
   public void highlight(ICell cell) {
      I i = null;
      if(synchronizer instanceof ICellSynchronizer)
         i = ((ICellSynchronizer<I>)synchronizer).getSynchronized(cell);
      if(i != null) highlightItem(i);
   }

   /**
    * Cells without an item are dropped; highlightItems still runs with an empty list, which then
    * only calls perform.
    */
   public void highlight(List<? extends ICell> cells) {
      List<I> items = new ArrayList<>();
      if(synchronizer instanceof ICellSynchronizer) {
         for(ICell cell : cells) {
            I i = ((ICellSynchronizer<I>)synchronizer).getSynchronized(cell);
            if(i != null) items.add(i);
         }
      }
      highlightItems(items);
   }

   public void highlight(String pattern) {
   }

   protected void defaultSelected(I i) {
      execute(null, null);
   }

   protected void highlightItem(I i) {
      access((c) -> {
         c.highlightItem(i, 0, false);
         c.perform();
      });
   }

   protected void highlightItems(List<? extends I> i) {
      access((c) -> {
         // Passes true for the first item only and false for every later one.
         boolean first = true;
         for(I ii : i) {
            c.highlightItem(ii, 0, first);
            first = false;
         }
         c.perform();
      });
   }

   /**
    * A cell top is kept while isTribe holds against the root. Otherwise a stored topUri is looked
    * up under the root and cached, falling back to the root when nothing is found. For a non-cell
    * root, top or else the root is returned; a null root gives null.
    */
   @SuppressWarnings("unchecked")
   public D getTop() {
      IInformation root = getRoot();
      if(root instanceof ICell) {
         if(top instanceof ICell && ((ICell)top).isTribe((ICell)root)) return top;
         if(topUri != null) {
            top = (D)((ICell)root).get(topUri);
            return top != null? top : (D)root;
         }
         return top != null? top : (D)root;
      } else if(root != null) {
         return top != null? top : (D)root;
      }
      return null;
   }

   /**
    * Only a different instance triggers an update. For cell data the URI is recorded relative to
    * the root, so getTop can find the top again under a new root; for other data it is cleared.
    */
   public void setTop(D top) {
      if(this.top != top) {
         IInformation rootCell = getRoot();
         if(top instanceof ICell && rootCell instanceof ICell)
            topUri = ((ICell)top).getCellUri((ICell)rootCell, null);
         else
            topUri = null;
         this.top = top;
         // Redraws the tree from the new top at once.
         updateControl(true);
      }
   }

   protected void tooltipRequested(I i, int index) {
   }

   /**
    * Navigation hook; a null result marks the into command as unavailable.
    */
   protected D getIntoTop(String command, String description) {
      return null;
   }

   protected D getOutTop(String command, String description) {
      return null;
   }

   @Override
   protected Object doInto(String name, String path, int mode, Object param) {
      // Mode 0 switches to the new top and mode 1 only reports availability; without a target both
      // give false, and other modes give null.
      if(mode != 0 && mode != 1) return null;
      D top = getIntoTop(name, path);
      if(top == null) return false;
      if(mode == 0) setTop(top);
      return true;
   }

   @Override
   protected Object doOut(String name, String path, int mode, Object param) {
      // For mode 2 the result is false when no out-top exists and null otherwise; a mode such as 3
      // always yields null.
      if(mode != 0 && mode != 1) return mode == 2 && getOutTop(name, path) == null? false : null;
      D top = getOutTop(name, path);
      if(top == null) return false;
      if(mode == 0) setTop(top);
      return true;
   }

   @Override
   protected Object doEditSelectAll(String name, String path, int mode, Object param) {
      // The mode check sits inside access, so without a control every mode gets null; mode 0 also
      // calls perform to apply the selection.
      return access(null, (ITlkObject.IAccessWithResultObject<T, Boolean>) (c) -> {
         if(mode != 0 && mode != 1) return null;
         if(mode == 0) {
            c.selectAll();
            c.perform();
         }
         return true;
      });
   }

   // ------------------------------------------------------------------------------------

}
