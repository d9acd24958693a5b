/*
 * Acts as the server-side counterpart of an HTML plot tree widget. It keeps a local mirror of the
 * widget's settings, its single root tree item, its cursor items, the selection and the active
 * domain axis. Setters and commands update the mirror where one exists, then forward a named
 * operation through chSend. Messages arriving from the client come in through chReceive, which
 * dispatches on the operation name, updates the mirrored state first and then calls the one
 * listener registered for that event. PlanRequest turns an incoming plan request into area, axis,
 * style and items, and provide sends the finished plan back with tree items replaced by their
 * channel references.
 */
package de.brariro.impulse.paint.control.html;

import de.brariro.impulse.axis.Axes;
import de.brariro.impulse.axis.IDomainAxis;
import de.brariro.impulse.domain.DomainBase;
import de.brariro.impulse.domain.DomainValue;
import de.brariro.impulse.domain.IDomainBase;
import de.brariro.impulse.paint.ICursorItem;
import de.brariro.impulse.paint.IFolderItem;
import de.brariro.impulse.paint.IPaintItem;
import de.brariro.impulse.paint.IPlotItem;
import de.brariro.impulse.paint.IPlotTree;
import de.brariro.impulse.paint.IPlotTreeMouseListener;
import de.brariro.impulse.paint.ISelectItem;
import de.brariro.impulse.paint.ITheme;
import de.brariro.impulse.paint.ITreeItem;
import de.brariro.impulse.paint.plan.IPlan;
import de.brariro.impulse.paint.theme.html.DefaultTheme;
import de.brariro.impulse.paint.theme.html.Theme;
import de.brariro.impulse.values.IAttachment;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.Link;
import de.brariro.toolkits.pattern.json.Json;
import de.brariro.toolkits.ui.html.channel.MessageObjects;
import de.brariro.toolkits.ui.html.channel.Messages;
import de.brariro.toolkits.ui.html.channel.Objects;
import de.brariro.toolkits.ui.html.channel.Proxy;
import de.brariro.toolkits.ui.tlk.ITlkPainter;
import de.brariro.toolkits.ui.tlk.controls.ITlkObject;
import de.brariro.toolkits.ui.tlk.controls.ITlkTreeBase;
import de.brariro.toolkits.ui.tlk.controls.html.TlkComposite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Rectangle;

public class PlotTree extends TlkComposite implements IPlotTree {

	/**
	 * Starts as a DefaultTheme bound to this tree. setTheme stores null here when it is given an
	 * ITheme that is not a Theme, and getTheme and PlanRequest.getTheme both read this field.
	 */
	private Theme theme;

	/**
	 * Together with activeAxisDomainClass this selects the active axis: the item's domain axis map
	 * is looked up by the class key. Both fields change only when an ActiveDomainAxisChanged
	 * message arrives.
	 */
	private TreeItem activeAxisBaseItem;
	private String activeAxisDomainClass;

	/**
	 * Written by setConfigWidth and also by the client through GeometryModified, so it holds
	 * whichever width was set last.
	 */
	private int treeWidth = 150;
	private boolean fitVertical = false;
	private boolean showNamesRightAlligned = true;
	private boolean showIcons = true;
	private boolean showValueColumn = true;
	private int valueColumnWidth = 100;
	private int fontHeight;
	private boolean showAxis = true;
	private int verticalScrollPosition;
	private boolean showCursorDetails;
	private boolean showGrid = true;

	/**
	 * Holds at most one root item, which indexOf, getItemCount and getItem all treat as the only
	 * slot, index 0.
	 */
	private TreeItem treeItems;
	/**
	 * Filled and emptied through addItem and removeItem; the list order decides what indexOf
	 * returns for a cursor.
	 */
	private List<CursorItem> cursorItems = new ArrayList<CursorItem>();

	/**
	 * Local copy of the selection. The client's Selection message replaces it completely, while
	 * the select and clear methods change it only while the native side is valid.
	 */
	private List<ISelectItem> selection = new ArrayList<ISelectItem>();

	private ISelectItem focusItem;
	/**
	 * Stays null until the client reports an ActiveCursorChanged event that carries a CursorItem.
	 */
	private CursorItem activeCursor = null;
	private boolean samplesSelection = false;
	private TlkComposite focusComposite;

	/**
	 * Each listener field holds one listener, and registering another one replaces it. While a
	 * field is null, its event still updates the mirrored state but notifies nobody.
	 */
	private ITlkTreeBase.ISelectionListener selectionListener;
	private ITlkTreeBase.IDefaultSelectionListener defaultSelectionListener;
	private ITlkTreeBase.IItemExpandListener itemExpandListener;
	private ITlkTreeBase.IItemCollapseListener itemCollapseListener;
	private ICursorDefaultSelectionListener cursorDefaultSelectionListener;
	private IActiveCursorChangedListener activeCursorChangedListener;
	private ICursorModifiedListener cursorModifiedListener;
	private IGeometryModifiedListener geometryModifiedListener;
	private IItemResizeListener resizeListener;
	private IActiveDomainAxisChangedListener activeDomainAxisChangedListener;
	private IDomainAxisModifiedListener domainAxisModifiedListener;
	private IPlanRequestedListener planRequestedListener;
	private IPlanLimitedToListener planLimitedToListener;
	private ITlkTreeBase.IItemSyncRequestedListener itemSyncRequestedListener;
	private IActiveCursorValueRequestedListener activeCursorValueRequestedListener;
	private IActiveChangeUnderMouseRequestedListener activeChangeUnderMouseRequestedListener;
	private IGotoRequestedListener gotoRequestedListener;

	public PlotTree(Object parent, int style) {
		super(parent, style);
		theme = new DefaultTheme(this);

	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public Theme getTheme() {
		return theme;
	}

	/**
	 * The theme argument goes to chSend as given, even when the local field ends up null.
	 */
	public void setTheme(ITheme theme) {
		this.theme = theme instanceof Theme ? (Theme) theme : null;
		chSend("Theme", theme);
	}

	@Override
	public int getConfigWidth() {
		return treeWidth;
	}

	/**
	 * Sends a message only when the value changes: 150 to 150 sends nothing, while 150 to 200
	 * sends ConfigWidth with 200.
	 */
	@Override
	public void setConfigWidth(int width) {
		boolean changed = width != treeWidth;
		treeWidth = width;
		if (changed)
			chSend("ConfigWidth", width);
	}

	@Override
	public boolean getShowCursorDetails() {
		return showCursorDetails;
	}

	/**
	 * Unlike the width setters, this sends a message on every call and passes the effect flag
	 * along.
	 */
	@Override
	public void setShowCursorDetails(boolean show, boolean effect) {
		showCursorDetails = show;
		chSend("ShowCursorDetails", show, effect);
	}

	/**
	 * Returns true once at least one cursor item is registered; it builds a copy through
	 * getCursorItems just to count them.
	 */
	@Override
	public boolean canShowCursorDetails() {
		if (getCursorItems().size() > 0)
			return true;
		return false;
	}

	@Override
	public void setShowNamesRightAlligned(boolean show) {
		showNamesRightAlligned = show;
		chSend("ShowNamesRightAlligned", show);
	}

	@Override
	public boolean getShowNamesRightAlligned() {
		return showNamesRightAlligned;
	}

	@Override
	public void setShowIcons(boolean show) {
		showIcons = show;
		chSend("ShowIcons", show);
	}

	@Override
	public boolean getShowIcons() {
		return showIcons;
	}

	@Override
	public void setShowValueColumn(boolean show) {
		showValueColumn = show;
		chSend("ShowValueColumn", show);
	}

	@Override
	public boolean getShowValueColumn() {
		return showValueColumn;
	}

	@Override
	public void setValueColumnWidth(int width) {
		valueColumnWidth = width;
		chSend("ValueColumnWidth", width);
	}

	@Override
	public int getValueColumnWidth() {
		return valueColumnWidth;
	}

	@Override
	public void setShowAxis(boolean show) {
		showAxis = show;
		chSend("ShowAxis", show);
	}

	@Override
	public boolean getShowAxis() {
		return showAxis;
	}

	@Override
	public void setShowGrid(boolean show) {
		showGrid = show;
		chSend("ShowGrid", show);
	}

	@Override
	public boolean getShowGrid() {
		return showGrid;
	}

	@Override
	public boolean getFitVertical() {
		return fitVertical;
	}

	@Override
	public void setFitVertical(boolean fitVertical) {
		// XOR is true only when the new and old values differ: true^false sends FitVertical,
		// true^true sends nothing.
		boolean changed = fitVertical ^ this.fitVertical;
		this.fitVertical = fitVertical;
		if (changed)
			chSend("FitVertical", fitVertical);
	}

	@Override
	public void setScrollOffset(int scroll) {
		verticalScrollPosition = scroll;
		chSend("ScrollOffset", scroll);
	}

	/**
	 * Only PlotItem and FolderItem can be made here. A TreeItem parent gives a child of that item,
	 * a null parent gives a top-level item on this tree, and any other parent type or class,
	 * including ICursorItem, gives null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends ITreeItem> T create(Class<T> clazz, ITreeItem parent, int style) {
		if (clazz == IPlotItem.class && parent instanceof TreeItem)
			return (T) new PlotItem((TreeItem) parent, style);
		if (clazz == IPlotItem.class && parent == null)
			return (T) new PlotItem(this, style);
		if (clazz == IFolderItem.class && parent instanceof TreeItem)
			return (T) new FolderItem((TreeItem) parent, style);
		if (clazz == IFolderItem.class && parent == null)
			return (T) new FolderItem(this, style);
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends IPaintItem> T create(Class<T> clazz, int style) {
		if (clazz == IPlotItem.class)
			return (T) new PlotItem(this, style);
		if (clazz == IFolderItem.class)
			return (T) new FolderItem(this, style);
		if (clazz == ICursorItem.class)
			return (T) new CursorItem(this, style);
		return null;
	}

	protected int indexOf(ITreeItem item) {
		// Compares by identity, so only the stored root gets 0 and every other item gets -1.
		return treeItems == item ? 0 : -1;
	}

	protected int indexOf(ICursorItem item) {
		return cursorItems.indexOf(item);
	}

	/**
	 * Replaces the root slot; the earlier item is not disposed here, unlike in removeAllTreeItems.
	 */
	protected void setItem(TreeItem item) {
		if (treeItems != null)
			treeItems = null;

		treeItems = item;
	}

	public int getItemCount() {
		return treeItems != null ? 1 : 0;
	}

	@Override
	public List<ITreeItem> getItems() {
		// Returns a new list that has zero or one element.
		List<ITreeItem> list = new ArrayList<ITreeItem>();
		if (treeItems != null)
			list.add(treeItems);
		return list;
	}

	@Override
	public ITreeItem getItem(int index) {
		return index == 0 ? treeItems : null;
	}

	@Override
	public TreeItem getTreeItem() {
		return treeItems;
	}

	@Override
	public List<ITreeItem> getAllTreeItems() {
		List<ITreeItem> list = new ArrayList<ITreeItem>();
		return list;
	}

	@Override
	public List<ICursorItem> getCursorItems() {
		// Returns a copy, so changes to the returned list never reach cursorItems.
		ArrayList<ICursorItem> list = new ArrayList<ICursorItem>();
		list.addAll(cursorItems);
		return list;
	}

	protected void addItem(CursorItem item) {
		cursorItems.add(item);
	}

	protected void removeItem(CursorItem item) {
		cursorItems.remove(item);
	}

	@Override
	public void removeAllTreeItems() {
		// Disposes the root and then empties the slot; when there is no root it does nothing.
		if (treeItems != null) {
			treeItems.dispose();
			treeItems = null;
		}
	}

	@Override
	public void clear() {
		// Clears tree items, then cursors, then the local selection; no Selection message is sent
		// to the client here.
		removeAllTreeItems();
		removeAllCursorItems();

		// - force selection off
		selection.clear();
	}

	@Override
	public void removeAllCursorItems() {
		// Loops over a copy, so the loop is not disturbed if disposing an item changes
		// cursorItems. This method removes nothing from the list itself.
		List<ICursorItem> list = getCursorItems();
		for (ICursorItem item : list)
			item.dispose();

	}

	@Override
	public void setExpanded(ITreeItem item, boolean expanded) {
		// Delegates to the item; a null item throws NullPointerException.
		item.setExpanded(expanded);
	}

	/**
	 * These item notification hooks have empty bodies in this class, so subclasses can override
	 * them.
	 */
	protected void itemAdded(PaintItem item) {
	}

	protected void expandableChanged(PaintItem item) {
	}

	protected void itemRemoved(PaintItem item) {
	}

	protected void itemMoved(PaintItem item) {
	}

	protected void itemChanged(PaintItem item, int changed) {

	}

	@Override
	public void moveItem(ITreeItem item, int index) {

	}

	@Override
	public boolean allowsItemMove() {
		return true;
	}

	@Override
	public IDomainAxis getActiveAxis() {
		// Falls back to Axes.unknownAxis when no axis was ever activated, when the item has no
		// map, or when the map lacks the class key. For example, before the first
		// ActiveDomainAxisChanged both fields are null, so unknownAxis is returned.
		Map<String, IDomainAxis> domainAxisMap = activeAxisBaseItem != null ? activeAxisBaseItem.getDomainAxisMap() : null;

		IDomainAxis existing = domainAxisMap != null && activeAxisDomainClass != null ? domainAxisMap.get(activeAxisDomainClass) : null;

		return existing != null ? existing : Axes.unknownAxis;
	}

	protected void activeCursorValueChanged(TreeItem item) {
	}

	protected void activeChangeUnderMouseChanged(TreeItem item) {
	}

	protected void activeCursorValueRequested(TreeItem item, boolean delta, DomainValue position) {
	}

	protected void activeChangeUnderMouseRequested(TreeItem item, DomainValue position) {
	}

	@Override
	public void setAxisItem(ITreeItem item) {
		chSend("AxisItem", item);
	}

	@Override
	public void goToStart() {
		chSend("GoToStart");
	}

	@Override
	public void goToEnd() {
		chSend("GoToEnd");
	}

	@Override
	public void showAll(boolean allAxes) {
		chSend("ShowAll", allAxes);
	}

	@Override
	public long getZoom() {
		// Reads the zoom from getActiveAxis, so with no active axis the value comes from
		// Axes.unknownAxis. setZoom does not change a local value and only sends the request.
		return getActiveAxis().getZoom();
	}

	@Override
	public void setZoom(int zoom) {
		chSend("Zoom", zoom);
	}

	@Override
	public void incZoom() {
		chSend("IncZoom");
	}

	@Override
	public void decZoom() {
		chSend("DecZoom");
	}

	@Override
	public void makeVisible(ITreeItem item) {
		chSend("MakeVisible", item);
	}

	@Override
	public void setStreamMode(boolean enabled) {
		chSend("StreamMode", enabled);
	}

	@Override
	public boolean getStreamMode() {
		// Always reports false, whatever was passed to setStreamMode, because the mode is not
		// stored locally.
		return false;
	}

	@Override
	public void setSamplesMouseListener(IPlotTreeMouseListener listener) {
	}

	public List<ISelectItem> getSelection() {
		// Returns a copy so callers cannot change the mirrored selection.
		return new ArrayList<ISelectItem>(selection);
	}

	public void clearSelection() {
		// While the native side is not valid, the local selection is kept and nothing is sent. The
		// first Selection argument tells the variants apart: 0 clears, 1 sends a single item, 2
		// sends a list.
		if (isNativeValid()) {
			selection.clear();
			chSend("Selection", 0);
		}
	}

	@Override
	public void select(ISelectItem selection, boolean keepSelection) {
		if (isNativeValid()) {
			if (!keepSelection)
				this.selection.clear();
			this.selection.add(selection);
			chSend("Selection", 1, selection, keepSelection);
		}
	}

	public void select(List<ISelectItem> selection, boolean keepSelection) {
		if (isNativeValid()) {
			if (!keepSelection)
				this.selection.clear();
			this.selection.addAll(selection);
			// The list variant converts the items with MessageObjects.toJson before sending.
			chSend("Selection", 2, MessageObjects.toJson(selection), keepSelection);
		}
	}

	public void selectAll() {
		chSend("SelectAll");
	}

	@Override
	public void makeVisible(ISelectItem item) {
		chSend("MakeVisible", item);
	}

	public void enableSamplesSelection(boolean enabled) {
		samplesSelection = enabled;
		chSend("SamplesSelection", enabled);
	}

	/**
	 * Focus queries answer with fixed values: the tree always has focus, while the plot and
	 * details never do.
	 */
	public boolean hasTreeFocus() {
		return true;
	}

	public boolean hasPlotFocus() {
		return false;
	}

	public boolean hasDetailsFocus() {
		return false;
	}

	public void onSelection(ITlkTreeBase.ISelectionListener listener) {
		selectionListener = listener;
	}

	public void onDefaultSelection(ITlkTreeBase.IDefaultSelectionListener listener) {
		defaultSelectionListener = listener;
	}

	public void onItemExpand(ITlkTreeBase.IItemExpandListener listener) {
		itemExpandListener = listener;
	}

	public void onItemCollapse(ITlkTreeBase.IItemCollapseListener listener) {
		itemCollapseListener = listener;
	}

	public void onCursorDefaultSelection(ICursorDefaultSelectionListener listener) {
		cursorDefaultSelectionListener = listener;
	}

	public void onActiveCursorChanged(IActiveCursorChangedListener listener) {
		activeCursorChangedListener = listener;
	}

	public void onCursorModified(ICursorModifiedListener listener) {
		cursorModifiedListener = listener;
	}

	public void onGeometryModified(IGeometryModifiedListener listener) {
		geometryModifiedListener = listener;
	}

	public void onItemResize(IItemResizeListener listener) {
		resizeListener = listener;
	}

	public void onActiveDomainAxisChanged(IActiveDomainAxisChangedListener listener) {
		activeDomainAxisChangedListener = listener;
	}

	public void onDomainAxisModified(IDomainAxisModifiedListener listener) {
		domainAxisModifiedListener = listener;
	}

	public void onPlanRequested(IPlanRequestedListener listener) {
		planRequestedListener = listener;
	}

	public void onPlanLimitedTo(IPlanLimitedToListener listener) {
		planLimitedToListener = listener;
	}

	public void onItemSyncRequested(ITlkTreeBase.IItemSyncRequestedListener listener) {
		itemSyncRequestedListener = listener;
	}

	public void onActiveCursorValueRequested(IActiveCursorValueRequestedListener listener) {
		activeCursorValueRequestedListener = listener;
	}

	public void onActiveChangeUnderMouseRequested(IActiveChangeUnderMouseRequestedListener listener) {
		activeChangeUnderMouseRequestedListener = listener;
	}

	public void onGotoRequested(IGotoRequestedListener listener) {
		gotoRequestedListener = listener;
	}

	@Override
	public void chReceive(int ref, String op, Object jsonObject) {
		if (Utils.equals(op, "Selection")) {
			// The first argument is an array of references. Each one is resolved through
			// Objects.getObject, and any that do not resolve to an ISelectItem are dropped. The
			// listener gets the selection field itself, not a copy.
			Object json = Messages.x0(jsonObject);
			selection.clear();
			for (int n = 0; n < Json.length(json); n++) {
				Object o = Objects.getObject(Json.get(json, n));
				if (o instanceof ISelectItem)
					selection.add((ISelectItem) o);
			}
			if (selectionListener != null)
				selectionListener.handle(selection);

		} else if (Utils.equals(op, "DefaultSelection")) {
			ITlkObject item = Messages.o0(jsonObject);
			if (defaultSelectionListener != null && item instanceof ISelectItem)
				defaultSelectionListener.handle((ISelectItem) item);
		} else if (Utils.equals(op, "ItemExpand")) {
			ITlkObject item = Messages.o0(jsonObject);
			// The expanded flag is set before the listener runs, so the listener already sees the
			// new state; ItemCollapse works the same way.
			if (item instanceof TreeItem)
				((TreeItem) item).expanded = true;
			if (itemExpandListener != null && item instanceof TreeItem) {
				itemExpandListener.handle((TreeItem) item);
			}
		} else if (Utils.equals(op, "ItemCollapse")) {
			ITlkObject item = Messages.o0(jsonObject);
			if (item instanceof TreeItem)
				((TreeItem) item).expanded = false;
			if (itemCollapseListener != null && item instanceof TreeItem) {
				itemCollapseListener.handle((TreeItem) item);
			}
		} else if (Utils.equals(op, "CursorDefaultSelection")) {
			ITlkObject item = Messages.o0(jsonObject);
			if (cursorDefaultSelectionListener != null && item instanceof CursorItem)
				cursorDefaultSelectionListener.handle((CursorItem) item);
		} else if (Utils.equals(op, "ActiveCursorChanged")) {
			ITlkObject item = Messages.o0(jsonObject);
			// If the item is not a CursorItem, for example null, the stored active cursor stays
			// unchanged while no listener is called.
			if (item instanceof CursorItem)
				activeCursor = (CursorItem) item;

			if (activeCursorChangedListener != null && item instanceof CursorItem)
				activeCursorChangedListener.handle((CursorItem) item);
		} else if (Utils.equals(op, "CursorModified")) {
			ITlkObject item = Messages.o0(jsonObject);
			// Reads four arguments: item, domain base, units and the delta flag. When delta is
			// false the units become the position, and when it is true they become the delta; the
			// base is stored in both cases. The listener gets the position that matches the flag,
			// read after these fields are written.
			IDomainBase base = Messages.s1(jsonObject, DomainBase::parse);
			long units = Messages.l2(jsonObject);
			boolean delta = Messages.t3(jsonObject);
			if (item instanceof CursorItem) {
				if (!delta) {
					((CursorItem) item).units = units;
					((CursorItem) item).domainBase = base;
				} else {
					((CursorItem) item).delta = units;
					((CursorItem) item).domainBase = base;
				}
			}

			if (cursorModifiedListener != null && item instanceof CursorItem)
				cursorModifiedListener.handle((ICursorItem) item, delta ? ((ICursorItem) item).getDeltaPosition() : ((ICursorItem) item).getPosition(), delta);
		} else if (Utils.equals(op, "GeometryModified")) {
			// The fields treeWidth and valueColumnWidth are updated here, so getConfigWidth and
			// getValueColumnWidth report the widths set on the client, and the listener receives
			// them too.
			treeWidth = Messages.i0(jsonObject);
			valueColumnWidth = Messages.i1(jsonObject);

			if (geometryModifiedListener != null) {
				geometryModifiedListener.handle(treeWidth, valueColumnWidth);
			}
		} else if (Utils.equals(op, "ItemResize")) {
			ITlkObject item = Messages.o0(jsonObject);
			// Reads the new height and a minimum for the item from the second and third arguments.
			int height = Messages.i1(jsonObject);
			int min = Messages.i2(jsonObject);
			if (resizeListener != null && item instanceof TreeItem) {
				resizeListener.handle((ITreeItem) item, height, min);
			}
		} else if (Utils.equals(op, "ActiveDomainAxisChanged")) {
			ITlkObject item = Messages.o0(jsonObject);
			String domainClass = Messages.s1(jsonObject);
			// Updates only for a TreeItem with a non-null class that differs in item or class.
			// Even when the same pair is repeated and nothing changes, the listener still runs
			// with the current getActiveAxis result.
			if (item instanceof TreeItem && domainClass != null && (activeAxisBaseItem != item || !Utils.equals(activeAxisDomainClass, domainClass))) {
				activeAxisBaseItem = (TreeItem) item;
				activeAxisDomainClass = domainClass;
			}

			if (activeDomainAxisChangedListener != null && item instanceof TreeItem)
				activeDomainAxisChangedListener.handle((ITreeItem) item, getActiveAxis());
		} else if (Utils.equals(op, "DomainAxisModified")) {
			ITlkObject item = Messages.o0(jsonObject);
			IDomainAxis axis = Messages.s1(jsonObject, Axes::parseDomainAxis);
			IDomainAxis existing = null;
			if (item instanceof TreeItem) {
				Map<String, IDomainAxis> domainAxisMap = ((TreeItem) item).getDomainAxisMap();
				// Only an existing entry for the axis' domain class is replaced, and new classes
				// are never added. The listener still gets the parsed axis, which may be null,
				// whether or not anything was replaced.
				existing = domainAxisMap != null && axis != null ? domainAxisMap.get(axis.getDomainClass()) : null;
				if (existing != null)
					domainAxisMap.put(axis.getDomainClass(), axis);
			}
			if (domainAxisModifiedListener != null && item instanceof TreeItem)
				domainAxisModifiedListener.handle((ITreeItem) item, axis);
		} else if (Utils.equals(op, "PlanRequested")) {
			int contextId = Messages.i0(jsonObject);
			int counter = Messages.i1(jsonObject);
			// Building the PlanRequest also sets usedPlotBounds on the listed items, so this
			// happens even when no listener is registered.
			PlanRequest request = Messages.x2(jsonObject, x -> new PlanRequest(x));
			if (planRequestedListener != null)
				planRequestedListener.handle(contextId, counter, request);
		} else if (Utils.equals(op, "PlanLimitedTo")) {
			Object json = Messages.x0(jsonObject);
			// Without a listener or with a null array nothing is built. Elements that do not
			// resolve to a TreeItem are left out of the list.
			if (planLimitedToListener != null && json != null) {
				List<ITreeItem> items = new ArrayList<ITreeItem>();
				Json.forEachIdx(json, idx -> {
					ITlkObject element = Json.get(json, idx, o -> Objects.getObject(o));
					if (element instanceof TreeItem)
						items.add((ITreeItem) element);
				});
				planLimitedToListener.handle(items);
			}
		} else if (Utils.equals(op, "ItemSyncRequested")) {
			ITlkObject item = Messages.o0(jsonObject);
			if (itemSyncRequestedListener != null && item instanceof ITreeItem)
				itemSyncRequestedListener.handle((ITreeItem) item);
		} else if (Utils.equals(op, "ActiveCursorValueRequested")) {
			ITlkObject item = Messages.o0(jsonObject);
			IDomainBase base = Messages.s1(jsonObject, DomainBase::parse);
			// Builds the position from the base and units; the fourth argument passes the delta
			// flag straight through.
			long units = Messages.l2(jsonObject);
			boolean delta = Messages.t3(jsonObject);
			if (activeCursorValueRequestedListener != null && item instanceof ITreeItem)
				activeCursorValueRequestedListener.handle((ITreeItem) item, new DomainValue(base, units), delta);
		} else if (Utils.equals(op, "ActiveChangeUnderMouseRequested")) {
			ITlkObject item = Messages.o0(jsonObject);
			IDomainBase base = Messages.s1(jsonObject, DomainBase::parse);
			long units = Messages.l2(jsonObject);
			if (activeChangeUnderMouseRequestedListener != null && item instanceof ITreeItem)
				activeChangeUnderMouseRequestedListener.handle((ITreeItem) item, new DomainValue(base, units));
		} else if (Utils.equals(op, "GotoRequested")) {
			// The link is parsed from the first string argument, and a null link is ignored.
			Link link = Messages.s0(jsonObject, s -> Link.parse(s));
			if (gotoRequestedListener != null && link != null)
				gotoRequestedListener.handle(link);
		} else {
			super.chReceive(ref, op, jsonObject);
		}
	}

	@Override
	public CursorItem getActiveCursor() {
		return activeCursor;
	}

	/**
	 * Switch the active cursor.
	 * 
	 * @param to
	 *            the new active cursor or null
	 * @param keepVisible
	 *            keep the active cursor visible
	 */
	public void switchActiveCursor(String to, boolean keepVisible) {
		chSend("ActiveCursor", to, keepVisible);
	}

	/**
	 * Make the cursor with the given id visible for the user.
	 * 
	 * @param cursor
	 *            the cursor id
	 */
	public void showCursor(String cursor) {
		chSend("ShowCursor", cursor);
	}

	/**
	 * Move the active cursor to the given position.
	 * 
	 * @param value
	 *            the new cursor position
	 * @param keepVisible
	 *            keep the active cursor visible
	 * @param moveDeltaMode
	 *            the delta move mode
	 * @param notify
	 *            if true also send modify events
	 */
	public void moveActiveCursor(DomainValue value, boolean keepVisible, int moveDeltaMode, boolean notify) {
		if (activeCursor != null)
			activeCursor.setPosition(value);
		chSend("MoveActiveCursor", value != null ? value.base : null, value != null ? Long.valueOf(value.units) : null, keepVisible, moveDeltaMode, notify);
	}

	/**
	 * Send the requested paint plan back to the plot tree.
	 * 
	 * @param contextId
	 *            the context id
	 * @param counter
	 *            the counter value
	 * @param provision
	 *            the plan provision
	 */
	@Override
	public void provide(int contextId, int counter, IPlan.IPaintPlanProvision provision) {
		// The mapping function replaces each TreeItem with its integer channel reference through
		// the Proxy cast and leaves every other object as it is.
		chSend("Provide", contextId, counter, provision.toJson(o -> o instanceof TreeItem ? Integer.valueOf(((Proxy) o).chRef()) : o));
	}

	@Override
	public void notify(int contextId, int counter, int reason, String detail) {
		chSend("Notify", contextId, counter, reason, detail);
	}

	@Override
	public void highlightItem(IPaintItem item, int mode, boolean keepPrevious) {
		// The first Highlight argument tells the forms apart: 0 highlights a paint item, 1
		// highlights an item's attachment.
		chSend("Highlight", 0, item, mode, keepPrevious);
	}

	public void highlightAttachment(ITreeItem item, IAttachment attachment, int mode, boolean keepPrevious) {
		chSend("Highlight", 1, item, attachment != null ? attachment.toJson(null) : null, mode, keepPrevious);
	}

	@Override
	public void updateActiveValues() {
		chSend("UpdateActiveValues");

	}

	@Override
	public boolean paint(ITlkPainter gc) {

		// Nothing is drawn on gc here; it simply returns true.
		return true;
	}

	@Override
	public void perform() {
		chSend("Perform");
	}

	/**
	 * Built from a PlanRequested message. Besides holding the request data, its constructor
	 * records each listed item's used plot bounds.
	 */
	class PlanRequest implements IPlan.IPlanRequest<ITreeItem> {
		private Rectangle area;
		private IDomainAxis axis;
		private int style;
		private List<ITreeItem> items;

		public PlanRequest(Object jsonObject) {
			// Reads the keys ar for area, ax for axis and st for style. A non-string axis value is
			// parsed as null, and the style defaults to 0 when it is missing.
			area = Json.get(jsonObject, "ar", o -> MessageObjects.toRectangle(o));
			axis = Json.get(jsonObject, "ax", o -> Axes.parseDomainAxis((o instanceof String ? (String) o : null)));
			style = Json.get(jsonObject, 0, "st");
			items = new ArrayList<ITreeItem>();
			Object jsonItems = Json.get(jsonObject, "it");
			Json.forEachIdx(jsonItems, idx -> {
				Object jsonItem = Json.get(jsonItems, idx);
				ITlkObject item = Json.get(jsonItem, "rf", o -> Objects.getObject(o));
				Rectangle used = Json.get(jsonItem, "pb", o -> MessageObjects.toRectangle(o));
				if (item instanceof TreeItem) {
					((TreeItem) item).usedPlotBounds = used.width != 0 ? used : null;
					items.add((TreeItem) item);
				}
			});
		}

		@Override
		public ITheme getTheme() {
			// Delegates to the outer tree, so the theme returned is the one current when this is
			// called, not when the request was made.
			return PlotTree.this.getTheme();
		}

		@Override
		public IDomainAxis getAxis() {
			return axis;
		}

		@Override
		public Rectangle getArea() {
			return area;
		}

		@Override
		public int getStyle() {
			return style;
		}

		@Override
		public List<ITreeItem> getItems() {
			// Returns the internal list itself rather than a copy.
			return items;
		}

	}
}
