/*
 * Mirrors the state of a paint-tree widget on the Java side and exchanges named messages with its
 * HTML counterpart. Setters update a local field and push the change with chSend. Purely visual
 * commands such as zoom, scrolling and go-to-start only send a message and keep nothing locally.
 * chReceive decodes incoming events and updates the local mirrors: selection, expansion, cursor
 * positions, the active axis and visible rows. It then calls the one listener registered for that
 * event. Rows, cursors and axes register themselves through the protected hooks. Those hooks keep
 * the cursor and axis lists current and reset the cached flattened row list.
 */
package de.brariro.impulse.painttree.control.html;

import de.brariro.impulse.painttree.ITlkPaintTree;
import de.brariro.impulse.painttree.ITlkPaintTreeAxis;
import de.brariro.impulse.painttree.ITlkPaintTreeCursor;
import de.brariro.impulse.painttree.ITlkPaintTreeFolder;
import de.brariro.impulse.painttree.ITlkPaintTreeItem;
import de.brariro.impulse.painttree.ITlkPaintTreeRow;
import de.brariro.impulse.painttree.ITlkPaintTreeSamples;
import de.brariro.impulse.painttree.ITlkPaintTreeTheme;
import de.brariro.impulse.painttree.theme.html.TlkPaintTreeDefaultTheme;
import de.brariro.impulse.painttree.theme.html.TlkPaintTreeTheme;
import de.brariro.impulse.samples.attachments.IAttachment;
import de.brariro.impulse.samples.axis.Axes;
import de.brariro.impulse.samples.axis.IDomainAxis;
import de.brariro.impulse.samples.domain.DomainLongValue;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.json.Json;
import de.brariro.toolkits.ui.html.channel.MessageObjects;
import de.brariro.toolkits.ui.html.channel.Messages;
import de.brariro.toolkits.ui.html.channel.Objects;
import de.brariro.toolkits.ui.tlk.ITlkPainter;
import de.brariro.toolkits.ui.tlk.controls.ITlkObject;
import de.brariro.toolkits.ui.tlk.controls.ITlkTreeBase;
import de.brariro.toolkits.ui.tlk.controls.html.TlkComposite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds at most one root row; every other row hangs below it, so index-based accessors only ever
 * answer for index 0.
 */
public class TlkPaintTree extends TlkComposite implements ITlkPaintTree {

    private TlkPaintTreeTheme theme;
    /**
     * Width in pixels reported by getConfigWidth; it is changed only by setConfigWidth, not by
     * GeometryModified events.
     */
    private int treeWidth = 150;
    private boolean fitVertical = false;
    private boolean showNamesRightAlligned = true;
    private boolean showIcons = true;
    private boolean showValueColumn = true;
    private int valueColumnWidth = 100;
    private boolean showAxis = true;
    /**
     * Only written by setScrollOffset; nothing in this class reads it back.
     */
    private int verticalScrollPosition;
    private boolean showCursorDetails;
    private boolean showGrid = true;

    /**
     * The single root row, or null when the tree is empty; replaced through setItem and dropped by
     * removeAllTreeItems.
     */
    private TlkPaintTreeRow treeItems;
    /**
     * Cache of the flattened rows; null means stale and makes getAllTreeItems rebuild it on the
     * next call.
     */
    private List<TlkPaintTreeRow> allTreeItems;
    /**
     * Rows the client has reported as visible, kept free of duplicates by the
     * ItemVisibilityChanged branch of chReceive.
     */
    private List<ITlkPaintTreeRow> visibleTreeItems = new ArrayList<>();
    /**
     * Cursors in registration order; that order is kept for incompatible cursors in
     * getOrderedCursorItems.
     */
    private List<TlkPaintTreeCursor> cursorItems = new ArrayList<>();
    private List<TlkPaintTreeAxis> axisItems = new ArrayList<>();
    /**
     * Local copy of the selection; it is replaced wholesale by incoming Selection events and
     * edited by the select methods.
     */
    private List<SelectItem> selection = new ArrayList<>();
    private SelectItem focusItem;

    /**
     * May point at a cursor that has since been disposed; getActiveCursor checks for that before
     * returning it.
     */
    private TlkPaintTreeCursor activeCursor = null;
    private TlkPaintTreeAxis activeAxisItem;
    /**
     * Null means no axis is active, in which case getActiveDomainAxis substitutes
     * Axes.unknownAxis.
     */
    private IDomainAxis activeAxis;
    private boolean samplesSelection = false;
    private TlkComposite focusComposite;


    /**
     * Each slot holds at most one listener, set by the matching on... method; a later registration
     * replaces the earlier one, and null silences the event.
     */
    private ITlkTreeBase.ISelectionListener selectionListener;
    private ITlkTreeBase.IDefaultSelectionListener defaultSelectionListener;
    private ITlkTreeBase.IItemExpansionListener itemExpandListener;
    private IActiveCursorChangedListener activeCursorChangedListener;
    private ICursorModifiedListener cursorModifiedListener;
    private IGeometryModifiedListener geometryModifiedListener;
    private IItemResizeListener resizeListener;
    private IActiveDomainAxisChangedListener activeDomainAxisChangedListener;
    private IDomainAxisModifiedListener domainAxisModifiedListener;
    private ITlkTreeBase.IItemVisibilityChangedListener itemVisibilityChangedListener;
    private ITlkTreeBase.IItemSyncRequestedListener itemSyncRequestedListener;
    private IActiveHoverChangeRequestedListener activeChangeUnderMouseRequestedListener;
    private ITlkTreeBase.ITooltipRequestedListener tooltipRequestedListener;


    public TlkPaintTree(Object parent, int style) {
        super(parent, style);
        // The default theme is built with a reference to this tree, after the superclass has been
        // set up.
        this.theme = new TlkPaintTreeDefaultTheme(this);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public TlkPaintTreeTheme getTheme() {
        return theme;
    }

    public void setTheme(ITlkPaintTreeTheme theme) {
        // A theme of another implementation leaves the field null, yet the argument itself is
        // still sent to the client.
        this.theme = theme instanceof TlkPaintTreeTheme ? (TlkPaintTreeTheme) theme : null;
        chSend("Theme", theme);
    }

    public int getConfigWidth() {
        return treeWidth;
    }

    public void setConfigWidth(int width) {
        // The message is sent only on a real change: with the default 150, setConfigWidth(150)
        // sends nothing, while setConfigWidth(200) sends once.
        boolean changed = width != treeWidth;
        this.treeWidth = width;
        if (changed) chSend("ConfigWidth", width);
    }

    public boolean getShowCursorDetails() {
        return showCursorDetails;
    }

    public void setShowCursorDetails(boolean showCursorDetails, boolean animate) {
        this.showCursorDetails = showCursorDetails;
        // Unlike most setters, this one passes the animate flag along so the client decides how
        // the detail pane appears.
        chSend("ShowCursorDetails", showCursorDetails, animate);
    }

    public boolean canShowCursorDetails() {
        // True as soon as one cursor is registered, whether or not it is compatible with the
        // active axis.
        return getCursorItems().size() > 0;
    }

    public void setShowNamesRightAlligned(boolean showNamesRightAlligned) {
        this.showNamesRightAlligned = showNamesRightAlligned;
        chSend("ShowNamesRightAlligned", showNamesRightAlligned);
    }

    public boolean getShowNamesRightAlligned() {
        return showNamesRightAlligned;
    }

    public void setShowIcons(boolean showIcons) {
        this.showIcons = showIcons;
        chSend("ShowIcons", showIcons);
    }

    public boolean getShowIcons() {
        return showIcons;
    }

    public void setShowValueColumn(boolean show) {
        this.showValueColumn = show;
        chSend("ShowValueColumn", show);
    }

    public boolean getShowValueColumn() {
        return showValueColumn;
    }

    public void setValueColumnWidth(int width) {
        // Always sends, even when the width is unchanged, unlike setConfigWidth and
        // setFitVertical.
        this.valueColumnWidth = width;
        chSend("ValueColumnWidth", width);
    }

    public int getValueColumnWidth() {
        return valueColumnWidth;
    }

    public void setShowAxis(boolean show) {
        this.showAxis = show;
        chSend("ShowAxis", show);
    }

    public boolean getShowAxis() {
        return showAxis;
    }

    public void setShowGrid(boolean show) {
        this.showGrid = show;
        chSend("ShowGrid", show);
    }

    public boolean getShowGrid() {
        return showGrid;
    }

    public boolean getFitVertical() {
        return fitVertical;
    }

    public void setFitVertical(boolean fitVertical) {
        // Same change check as setConfigWidth, so repeated calls with the current value send no
        // message.
        boolean changed = fitVertical != this.fitVertical;
        this.fitVertical = fitVertical;
        if (changed) chSend("FitVertical", fitVertical);
    }

    public void setScrollOffset(int offset) {
        this.verticalScrollPosition = offset;
        chSend("ScrollOffset", offset);
    }

    public <T extends ITlkPaintTreeRow> T create(Class<T> type, ITlkPaintTreeRow parent, int index) {
        // Matching uses exact class identity, so only the interface class itself is accepted. A
        // parent row of another implementation, or any other requested type, falls through to
        // null.
        if (type == ITlkPaintTreeSamples.class && parent instanceof TlkPaintTreeRow)
            return type.cast(new TlkPaintTreeSamples((TlkPaintTreeRow) parent, index));
        // A null parent creates the row directly under the tree rather than under a row.
        if (type == ITlkPaintTreeSamples.class && parent == null)
            return type.cast(new TlkPaintTreeSamples(this, index));
        
        if (type == ITlkPaintTreeFolder.class && parent instanceof TlkPaintTreeRow)
            return type.cast(new TlkPaintTreeFolder((TlkPaintTreeRow) parent, index));
        if (type == ITlkPaintTreeFolder.class && parent == null)
            return type.cast(new TlkPaintTreeFolder(this, index));
        return null;
    }
    
    public <T extends ITlkPaintTreeItem> T create(Class<T> type, int index) {
        // Tree-owned items: samples and folders created here get the tree as owner, as do cursors
        // and axes, which only exist at tree level.
        if (type == ITlkPaintTreeSamples.class) return type.cast(new TlkPaintTreeSamples(this, index));
        if (type == ITlkPaintTreeFolder.class) return type.cast(new TlkPaintTreeFolder(this, index));
        if (type == ITlkPaintTreeCursor.class) return type.cast(new TlkPaintTreeCursor(this, index));
        if (type == ITlkPaintTreeAxis.class) return type.cast(new TlkPaintTreeAxis(this, index));
        return null;
    }

    public int getItemCount() {
        // Counts the root only; nested rows are reached through the root or getAllTreeItems.
        return treeItems != null ? 1 : 0;
    }

    public List<ITlkPaintTreeRow> getItems() {
        List<ITlkPaintTreeRow> list = new ArrayList<>();
        if (treeItems != null)
            list.add(treeItems);
        return list;
    }

    @Override
    public ITlkPaintTreeRow getItem(int index) {
        // Any index other than 0 yields null, also when the tree is empty.
        return index == 0 ? treeItems : null;
    }

    @Override
    public TlkPaintTreeRow getTreeItem() {
        return treeItems;
    }

    /**
     * The flattened row list is built lazily and cached until rows change and reset it. Callers get a
     * read-only copy, so later rebuilds never change a list already handed out.
     */
    public List<ITlkPaintTreeRow> getAllTreeItems() {
        // Reset to null by setItem, itemAdded, itemRemoved and itemMoved, which forces the rebuild
        // below.
        if (allTreeItems == null) {
            allTreeItems = new ArrayList<>();
            if (treeItems != null)
                treeItems.addTo(allTreeItems, true);
        }
        return Collections.unmodifiableList(new ArrayList<ITlkPaintTreeRow>(allTreeItems));
    }

    public List<ITlkPaintTreeCursor> getCursorItems() {
        // Returns a copied, read-only snapshot so callers can dispose cursors while iterating it.
        return Collections.unmodifiableList(new ArrayList<ITlkPaintTreeCursor>(cursorItems));
    }

    public List<ITlkPaintTreeCursor> getOrderedCursorItems() {
        List<ITlkPaintTreeCursor> compatible = new ArrayList<>();
        // getActiveDomainAxis falls back to Axes.unknownAxis, so the compatible list is built even
        // when no axis has been chosen.
        IDomainAxis domainAxis = getActiveDomainAxis();
        if (domainAxis != null) {
            for (TlkPaintTreeCursor i : cursorItems) {
                if (domainAxis.isCompatible(i.getPosition())) compatible.add(i);
            }

            // Only cursors whose position the axis accepts are sorted by position.
            // Collections.sort is stable, so equal positions keep registration order.
            Collections.sort(compatible, new Comparator<ITlkPaintTreeCursor>() {

                @Override
                public int compare(ITlkPaintTreeCursor o1, ITlkPaintTreeCursor o2) {
                    return DomainLongValue.compare(o1.getPosition(), o2.getPosition(), 2);
                }
            });
        }

        List<ITlkPaintTreeCursor> list = new ArrayList<>();
        list.addAll(compatible);
        // Incompatible cursors follow in registration order. With A at 30, B incompatible and C at
        // 10, the result is C, A, B.
        for (TlkPaintTreeCursor i : cursorItems) {
            if (!list.contains(i)) list.add(i);
        }
        return list;
    }

    public List<ITlkPaintTreeAxis> getAxisItems() {
        return Collections.unmodifiableList(new ArrayList<>(axisItems));
    }

    public List<ITlkPaintTreeRow> getVisibleTreeItems() {
        return Collections.unmodifiableList(new ArrayList<ITlkPaintTreeRow>(visibleTreeItems));
    }

    @Override
    public int indexOf(ITlkPaintTreeRow item) {
        // Identity comparison: only the current root yields 0; any other row, including nested
        // ones, yields -1.
        return this.treeItems == item ? 0 : -1;
    }

    public void removeAllTreeItems() {
        if (treeItems != null) {
            // The root is disposed before the field is cleared, so its own dispose logic still
            // sees it as the tree's root.
            treeItems.dispose();
            treeItems = null;
        }
    }

    @Override
    public void clear() {
        // Axis items survive a clear; the selection is emptied locally only and no Selection
        // message is sent.
        removeAllTreeItems();
        removeAllCursorItems();
        selection.clear();
    }

    public void removeAllCursorItems() {
        // Iterates a snapshot, so the loop is unaffected if dispose removes the cursor from
        // cursorItems.
        for (ITlkPaintTreeCursor i : getCursorItems()) {
            i.dispose();
        }
    }

    public void removeAllAxisItems() {
        for (ITlkPaintTreeAxis i : getAxisItems()) {
            i.dispose();
        }
    }

    public void setExpanded(ITlkPaintTreeRow item, boolean expand) {
        item.setExpanded(expand);
    }

    @Override
    public void moveItem(ITlkPaintTreeRow item, int index) {
    }

    public boolean supportsMove() {
        return true;
    }

    public IDomainAxis getActiveDomainAxis() {
        // Never null: callers such as getZoom and getOrderedCursorItems can use the result
        // directly.
        return activeAxis != null ? activeAxis : Axes.unknownAxis;
    }

    public ITlkPaintTreeAxis getActiveAxis() {
        return activeAxisItem;
    }

    public void setActiveAxis(ITlkPaintTreeAxis axisItem, String classifier) {
        // The cast requires this tree's own axis implementation; any other ITlkPaintTreeAxis
        // throws ClassCastException. A null item clears both the item and the resolved domain
        // axis.
        activeAxisItem = (TlkPaintTreeAxis) axisItem;
        // The classifier picks which domain axis of the item becomes active.
        activeAxis = axisItem != null ? axisItem.getDomainAxis(classifier) : null;
        chSend("AxisItem", axisItem, classifier);
    }

    public void goToStart() {
        chSend("GoToStart");
    }

    public void goToEnd() {
        chSend("GoToEnd");
    }

    public void showAll(boolean lazy) {
        chSend("ShowAll", lazy);
    }

    public de.brariro.impulse.samples.domain.DomainValue getZoom() {
        return getActiveDomainAxis().getZoom();
    }

    public void setZoom(de.brariro.impulse.samples.domain.DomainValue zoom) {
        chSend("Zoom", zoom);
    }

    public void incZoom() {
        chSend("IncZoom");
    }

    public void decZoom() {
        chSend("DecZoom");
    }

    public void setStreamMode(boolean lazy) {
        chSend("StreamMode", lazy);
    }

    public boolean getStreamMode() {
        return false;
    }

    public List<SelectItem> getSelection() {
        // A mutable copy, so callers cannot change the tracked selection through it.
        return new ArrayList<ITlkPaintTree.SelectItem>(selection);
    }

    public void clearSelection() {
        // Nothing is cleared or sent while the native side is not valid, so the local selection
        // stays as it was.
        if (isNativeValid()) {
            selection.clear();
            chSend("Selection", 0);
        }
    }

    @Override
    public void select(SelectItem item, boolean focus) {
        if (isNativeValid()) {
            // focus false replaces the selection with the item; focus true appends it. The same
            // item can end up in the list twice.
            if (!focus)
                selection.clear();
            selection.add(item);
            // Mode 1 marks a single item; mode 0 clears and mode 2 carries a list.
            chSend("Selection", 1, item, focus);
        }
    }

    public void select(List<SelectItem> items, boolean focus) {
        if (isNativeValid()) {
            if (!focus)
                selection.clear();
            selection.addAll(items);
            // The list is sent as JSON built from the items, with the same replace-or-append rule
            // as the single-item variant.
            chSend("Selection", 2, MessageObjects.toJson(items), focus);
        }
    }

    public void selectAll() {
        chSend("SelectAll");
    }

    public void makeVisible(List<SelectItem> items) {
        if (isNativeValid())
            chSend("MakeVisible", MessageObjects.toJson(items));
    }

    public void enableSamplesSelection(boolean enabled) {
        this.samplesSelection = enabled;
        chSend("SamplesSelection", enabled);
    }

    public boolean hasTreeFocus() {
        return true;
    }

    public boolean hasPaintFocus() {
        return false;
    }

    public boolean hasDetailsFocus() {
        return false;
    }

    @Override
    public TlkPaintTreeCursor getActiveCursor() {
        getActiveDomainAxis();
        // A disposed cursor is forgotten here, so callers never receive one.
        if (activeCursor != null && activeCursor.isDisposed())
            activeCursor = null;
        return activeCursor;
    }

    public void setActiveCursor(ITlkPaintTreeCursor cursor, boolean show) {
        // A null or disposed cursor leaves the stored active cursor as it was, but the message is
        // still sent with the argument.
        if (cursor != null && !cursor.isDisposed()) this.activeCursor = (TlkPaintTreeCursor) cursor;
        chSend("ActiveCursor", cursor, show);
    }

    public void showCursor(ITlkPaintTreeCursor cursor) {
        chSend("ShowCursor", cursor);
    }

    public void moveActiveCursor(DomainValue value, ITlkPaintTreeRow item, int keyFocusX, int keyFocusY, boolean snap, int offset, boolean smooth) {
        // The local cursor position is updated before the message, so getPosition reflects the
        // move right away.
        if (activeCursor != null) activeCursor.setPosition(value, item, keyFocusX, keyFocusY);
        chSend("MoveActiveCursor", value, item, keyFocusX, keyFocusY, snap, offset, smooth);
    }

    public void highlightItem(ITlkPaintTreeItem item, int offset, boolean show) {
        // Mode 0 highlights the whole item; mode 1 adds an attachment as JSON, and mode 2 adds a
        // domain value with key-focus coordinates.
        chSend("Highlight", 0, item, offset, show);
    }

    @Override
    public void highlightItem(ITlkPaintTreeRow item, int offset, boolean show) {
        chSend("Highlight", 0, item, offset, show);
    }

    public void highlightItem(ITlkPaintTreeRow item, IAttachment selection, int offset, boolean show) {
        chSend("Highlight", 1, item, selection != null ? selection.toJson(null) : null, offset, show);
    }

    public void highlightItem(ITlkPaintTreeRow item, DomainValue value, int keyFocusX, int keyFocusY, int offset, boolean show) {
        chSend("Highlight", 2, item, value, keyFocusX, keyFocusY, offset, show);
    }

    public void updateActiveValues() {
        chSend("UpdateActiveValues");
    }

    public boolean setActiveHoverChange(ITlkPaintTreeRow item, DomainValue idx, DomainValue idxTo, DomainValue offset, int bbX, int bbY, List<IAttachment> selection) {
        // Returns false without sending once disposed; otherwise the message is sent and true is
        // returned.
        if (isDisposed()) return false;
        Object s = null;
        // A null or empty attachment list is sent as null rather than as an empty JSON array.
        if (selection != null && !selection.isEmpty()) {
            s = Json.newArray();
            for (IAttachment i : selection) {
                Json.add(s, i.toJson(null));
            }
        }
        chSend("ActiveHoverChange", item, idx, idxTo, offset, bbX, bbY, s);
        return true;
    }

    public boolean paint(ITlkPainter painter) {
        return true;
    }

    @Override
    public void perform() {
        chSend("Perform");
    }

    protected int indexOf(ITlkPaintTreeCursor cursorItem) {
        // Uses equals on the registration list and yields -1 for a cursor not registered here.
        return this.cursorItems.indexOf(cursorItem);
    }

    protected void setItem(TlkPaintTreeRow item) {
        if (treeItems != null) treeItems = null;
        this.treeItems = item;
        // Any new root invalidates the flattened cache, since its rows differ from the old root's.
        this.allTreeItems = null;
    }

    protected void addItem(TlkPaintTreeCursor cursorItem) {
        // ArrayList allows duplicates, so registering the same cursor twice lists it twice;
        // removeItem drops only the first entry.
        this.cursorItems.add(cursorItem);
    }

    protected void removeItem(TlkPaintTreeCursor cursorItem) {
        this.cursorItems.remove(cursorItem);
    }

    protected void addItem(TlkPaintTreeAxis axisItem) {
        this.axisItems.add(axisItem);
    }

    protected void removeItem(TlkPaintTreeAxis axisItem) {
        this.axisItems.remove(axisItem);
    }

    protected void itemAdded(TlkPaintTreeItem item) {
        // Adding, removing or moving a row only resets the cache; the rebuild happens lazily in
        // getAllTreeItems.
        this.allTreeItems = null;
    }

    protected void expandableChanged(TlkPaintTreeItem item) {
    }

    protected void itemRemoved(TlkPaintTreeItem item) {
        this.allTreeItems = null;
    }

    protected void itemMoved(TlkPaintTreeItem item) {
        this.allTreeItems = null;
    }

    protected void itemChanged(TlkPaintTreeItem item, int mask) {
    }

    protected void activeCursorValueChanged(TlkPaintTreeRow tlkPaintTreeRow) {
    }

    protected void activeChangeUnderMouseChanged(TlkPaintTreeRow tlkPaintTreeRow) {
    }

    protected void activeCursorValueRequested(TlkPaintTreeRow tlkPaintTreeRow, boolean next, DomainLongValue domainLongValue) {
    }

    protected void activeChangeUnderMouseRequested(TlkPaintTreeRow tlkPaintTreeRow, DomainLongValue domainLongValue) {
    }

    public void onSelection(ITlkTreeBase.ISelectionListener listener) {
        selectionListener = listener;
    }

    public void onDefaultSelection(ITlkTreeBase.IDefaultSelectionListener listener) {
        defaultSelectionListener = listener;
    }

    public void onItemExpansionChanged(ITlkTreeBase.IItemExpansionListener listener) {
        this.itemExpandListener = listener;
    }

    /**
     * Checking is not supported here; the listener is ignored.
     */
    public void onItemChecked(ITlkTreeBase.ICheckListener<ITlkPaintTreeRow> listener) {
    }

    public void onActiveCursorChanged(IActiveCursorChangedListener listener) {
        this.activeCursorChangedListener = listener;
    }

    public void onCursorModified(ICursorModifiedListener listener) {
        this.cursorModifiedListener = listener;
    }

    public void onGeometryModified(IGeometryModifiedListener listener) {
        this.geometryModifiedListener = listener;
    }

    public void onItemResize(IItemResizeListener listener) {
        this.resizeListener = listener;
    }

    public void onActiveDomainAxisChanged(IActiveDomainAxisChangedListener listener) {
        this.activeDomainAxisChangedListener = listener;
    }

    public void onDomainAxisModified(IDomainAxisModifiedListener listener) {
        this.domainAxisModifiedListener = listener;
    }

    public void onItemVisibilityChanged(ITlkTreeBase.IItemVisibilityChangedListener listener) {
        this.itemVisibilityChangedListener = listener;
    }

    public void onItemSyncRequested(ITlkTreeBase.IItemSyncRequestedListener listener) {
        this.itemSyncRequestedListener = listener;
    }

    public void onActiveHoverChangeRequested(IActiveHoverChangeRequestedListener listener) {
        this.activeChangeUnderMouseRequestedListener = listener;
    }

    public void onTooltipRequested(ITlkTreeBase.ITooltipRequestedListener listener) {
        this.tooltipRequestedListener = listener;
    }
    
    @Override
    public void chReceive(int id, String event, Object data) {
        if (Utils.equals(event, "Selection")) {
            // The incoming list fully replaces the selection; entries that do not resolve to a
            // SelectItem are dropped.
            Object list = Messages.x0(data);
            selection.clear();
            for (int i = 0; i < Json.length(list); i++) {
                ITlkObject o = Objects.getObject(Json.get(list, i));
                if (o instanceof SelectItem) selection.add((SelectItem) o);
            }
            // The listener receives the tracked list itself, not a copy, so changes it makes alter
            // the tree's selection.
            if (selectionListener != null) selectionListener.handle(selection);
        } else if (Utils.equals(event, "DefaultSelection")) {
            ITlkObject o = Messages.o0(data);
            // The listener is skipped when the object is not a SelectItem.
            if (defaultSelectionListener != null && o instanceof SelectItem) defaultSelectionListener.handle((SelectItem) o);
        } else if (Utils.equals(event, "ItemExpansion")) {
            // Non-row objects are neither updated nor reported.
            ITlkObject o = Messages.o0(data);
            boolean expanded = Messages.t1(data);
            // The expanded flag is always written, then the listener is told if one is registered.
            if (o instanceof TlkPaintTreeRow) ((TlkPaintTreeRow) o).expanded = expanded;
            if (itemExpandListener != null && o instanceof TlkPaintTreeRow) {
                itemExpandListener.handle((TlkPaintTreeRow) o, expanded);
            }
        } else if (Utils.equals(event, "ActiveCursorChanged")) {
            ITlkObject o = Messages.o0(data);
            // The active cursor is updated before the listener runs, so the listener already sees
            // the new value through getActiveCursor.
            if (o instanceof TlkPaintTreeCursor) activeCursor = (TlkPaintTreeCursor) o;
            if (activeCursorChangedListener != null && o instanceof TlkPaintTreeCursor)  activeCursorChangedListener.handle((TlkPaintTreeCursor) o);
        } else if (Utils.equals(event, "CursorModified")) {
            ITlkObject o = Messages.o0(data);
            DomainValue value = Messages.s1(data, s -> DomainValue.parse(s));
            boolean temp = Messages.t2(data);
            // Cast to a row for the listener without a check, so it must be a row or null.
            ITlkObject tabItem = Messages.o3(data);
            int lx = Messages.i4(data);
            int ly = Messages.i5(data);
            // A missing or unparsable value changes nothing and the listener is not called.
            if (value != null) {
                // A temporary change only stores the delta. A final one sets the position and
                // clears the delta, so a drag ends with delta null.
                if (o instanceof TlkPaintTreeCursor) if (!temp) {
                    ((TlkPaintTreeCursor) o).position = value;
                    ((TlkPaintTreeCursor) o).delta = null;
                } else {
                    ((TlkPaintTreeCursor) o).delta = value;
                }
                // The listener receives the delta for temporary changes and the position for final
                // ones, matching what was just stored.
                if (cursorModifiedListener != null && o instanceof TlkPaintTreeCursor)
                    cursorModifiedListener.handle((ITlkPaintTreeCursor) o, temp ? ((ITlkPaintTreeCursor) o).getDelta() : ((ITlkPaintTreeCursor) o).getPosition(), temp, (ITlkPaintTreeRow) tabItem, lx, ly);
            }
        } else if (Utils.equals(event, "GeometryModified")) {
            int tree_width = Messages.i0(data);
            int panel_width = Messages.i1(data);
            // The widths are only forwarded; treeWidth is left unchanged.
            if (geometryModifiedListener != null) geometryModifiedListener.handle(tree_width, panel_width);
        } else if (Utils.equals(event, "ItemResize")) {
            ITlkObject o = Messages.o0(data);
            int w = Messages.i1(data);
            int h = Messages.i2(data);
            if (resizeListener != null && o instanceof TlkPaintTreeRow) resizeListener.handle((TlkPaintTreeRow) o, w, h);
        } else if (Utils.equals(event, "ActiveDomainAxisChanged")) {
            ITlkObject o = Messages.o0(data);
            IDomainAxis domainAxis = Messages.s1(data, s -> Axes.parseDomainAxis(s));
            // Only axis items become active and get the parsed axis stored under its domain class,
            // replacing any earlier axis of that class.
            if (o instanceof TlkPaintTreeAxis) {
                if (activeAxisItem != o) {
                    this.activeAxisItem = (TlkPaintTreeAxis) o;
                }
                if (activeAxisItem != null && domainAxis != null) {
                    activeAxisItem.axes.put(domainAxis.getDomainClass(), domainAxis);
                }
            }
            // Set even when the object is not an axis item or the axis is null; a null makes
            // getActiveDomainAxis fall back to Axes.unknownAxis.
            this.activeAxis = domainAxis;
            if (activeDomainAxisChangedListener != null && o instanceof TlkPaintTreeAxis)
                activeDomainAxisChangedListener.handle((TlkPaintTreeAxis) o, domainAxis);
        } else if (Utils.equals(event, "DomainAxisModified")) {
            ITlkObject o = Messages.o0(data);
            IDomainAxis domainAxis = Messages.s1(data, s -> Axes.parseDomainAxis(s));
            // The modified axis replaces the item's entry for its domain class. It becomes the
            // active axis only if that item is the active one.
            if (o instanceof TlkPaintTreeAxis) if (domainAxis != null) {
                ((TlkPaintTreeAxis) o).axes.put(domainAxis.getDomainClass(), domainAxis);
                if (activeAxisItem == o) {
                    activeAxis = domainAxis;
                }
            }
            // Called for any axis item, even when the axis could not be parsed and null is passed.
            if (domainAxisModifiedListener != null && o instanceof TlkPaintTreeAxis)
                domainAxisModifiedListener.handle((TlkPaintTreeAxis) o, domainAxis);
        } else if (Utils.equals(event, "ItemVisibilityChanged")) {
            ITlkObject o = Messages.o0(data);
            boolean visible = Messages.t1(data);
            int x = Messages.i2(data);
            int y = Messages.i3(data);
            // The contains check keeps each row in the list at most once; a hide for an unlisted
            // row is a no-op.
            if (visible && o instanceof ITlkPaintTreeRow && !visibleTreeItems.contains(o))
                visibleTreeItems.add((ITlkPaintTreeRow) o);
            else if (!visible && visibleTreeItems.contains(o)) visibleTreeItems.remove((ITlkPaintTreeRow) o);
            // This tree's own rows also record where they are painted and whether they are shown.
            if (o instanceof TlkPaintTreeRow){
            	((TlkPaintTreeRow)o).setPaintArea(x, y);
            	((TlkPaintTreeRow)o).markVisible(visible);
            }
            if (itemVisibilityChangedListener != null && o instanceof ITlkPaintTreeRow)
                itemVisibilityChangedListener.handle((ITlkPaintTreeRow) o, visible, x, y);
        } else if (Utils.equals(event, "ItemSyncRequested")) {
            ITlkObject o = Messages.o0(data);
            // Only forwarded; no local state is touched.
            if (itemSyncRequestedListener != null && o instanceof ITlkPaintTreeRow)
                itemSyncRequestedListener.handle((ITlkPaintTreeRow) o);
        }else if (Utils.equals(event, "ActiveChangeUnderMouseRequested")) {
            ITlkObject o = Messages.o0(data);
            // The position is parsed directly from the message here, without the null-guarded
            // decoding used for CursorModified.
            DomainValue position = DomainValue.parse(Messages.s1(data));
            int x = Messages.i2(data);
            int y = Messages.i3(data);
            if (activeChangeUnderMouseRequestedListener != null && o instanceof ITlkPaintTreeRow)
            	activeChangeUnderMouseRequestedListener.handle((ITlkPaintTreeRow) o,position, x , y );
        } else if (Utils.equals(event, "Tooltip")) {
            ITlkObject o = Messages.o0(data);
            int index = Messages.i1(data);
            // The tooltip is reset before the listener is asked, so a listener that sets nothing
            // leaves it empty.
            tooltip = null;
            if (tooltipRequestedListener != null && o instanceof ITlkPaintTree.SelectItem)
            	tooltipRequestedListener.handle((ITlkPaintTree.SelectItem)o, index);
        }
        else {
            // Events not named above go to the superclass handler.
            super.chReceive(id, event, data);
        }
    }


}
