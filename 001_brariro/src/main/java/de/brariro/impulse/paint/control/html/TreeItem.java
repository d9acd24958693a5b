/*
 * A node in a tree of plot rows that holds its own state and mirrors each change to a counterpart
 * through chSend, so each setter updates a field and then sends a named message only when the
 * value really changed. Items form a parent/child hierarchy: a root item registers itself with the
 * PlotTree, while a child appends itself to its parent's list and the tree is told through
 * itemAdded, itemMoved and itemRemoved. Cursor and under-mouse values are cached in ActiveValue
 * slots so that repeated identical updates send nothing. Many paint-profile queries return fixed
 * defaults here.
 */
package de.brariro.impulse.paint.control.html;

import de.brariro.impulse.axis.Axes;
import de.brariro.impulse.axis.IDomainAxis;
import de.brariro.impulse.domain.IDomainBase;
import de.brariro.impulse.paint.IActiveValueProvider;
import de.brariro.impulse.paint.IPaintStyle;
import de.brariro.impulse.paint.ITreeItem;
import de.brariro.impulse.values.IAttachment;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.exploits.Markers;
import de.brariro.toolkits.pattern.json.Json;
import de.brariro.toolkits.ui.tlk.controls.ITlkTreeBase;
import de.brariro.toolkits.ui.tlk.controls.ITlkTreeItemBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Rectangle;

public class TreeItem extends PaintItem implements ITreeItem {
	/**
	 * Null for a root item; isRootItem, isExpanded and isVisible all decide on this field.
	 */
	protected TreeItem parent;
	protected List<TreeItem> childItems = new ArrayList<TreeItem>();
	protected boolean expanded;
	protected boolean expandable;
	protected Map<String, IDomainAxis> domainAxisMap; 
	/**
	 * -1 until setPreferedHeight is called.
	 */
	protected int preferedHeight = -1;
	protected boolean combine = false;
	private int markerStyle;
	protected boolean domainAxis = true;
	protected Markers markers;
	/**
	 * The plain and delta cursor slots are chosen by the delta flag; dispose sets all three slots
	 * to null, which is why the active-value methods check isDisposed first.
	 */
	protected ActiveValue activeCursorValue = new ActiveValue();
	protected ActiveValue activeCursorDeltaValue = new ActiveValue();
	protected ActiveValue activeChangeUnderMouse = new ActiveValue();
	protected IActiveValueProvider activeValuePainter;
	protected boolean synced;
	protected Rectangle usedPlotBounds;

	/*
	 * 
	 * Constructor
	 * 
	 */

	public TreeItem(PlotTree composite, int style) {
		// A root item becomes the tree's item only when a tree exists; otherwise it stays
		// detached.
		super(composite, style);
		if (hasTree())
			getTree_2().setItem(this);
	}

	public TreeItem(TreeItem parent, int style) {
		// The child takes its tree from the parent, then addItem appends it to the end of the
		// parent's list and notifies the tree.
		super(parent.getTree_2(), parent, style);
		this.parent = parent;
		getParentItem().addItem(this);
	}

	@Override
	public void dispose() {
		// The loop runs over the copy from getChildItems, because each child's dispose calls
		// removeItem on this item and so shrinks childItems while the loop is still running.
		for (ITreeItem item : getChildItems())
			if (item != null)
				item.dispose();
		// A root clears the tree's item reference, and any other item detaches from its parent,
		// before the tree gets itemRemoved.
		if (isRootItem()) {
			if (hasTree())
				getTree_2().setItem(null);
		} else {
			getParentItem().removeItem(this);
		}
		if (hasTree())
			getTree_2().itemRemoved(this);
		childItems.clear();
		activeCursorValue = activeCursorDeltaValue = activeChangeUnderMouse = null;
		super.dispose();
	}

	@Override
	public boolean isDisposed() {
		return super.isDisposed();
	}

	@Override
	protected void finalize() {
		dispose();
	}

	@Override
	public TreeItem getParentItem() {
		return parent;
	}

	/**
	 * Returns a read-only snapshot, so later adds, removes or moves on this item do not show up in
	 * a list that was returned earlier.
	 */
	public List<? extends ITreeItem> getChildItems() {
		ArrayList<TreeItem> list = new ArrayList<TreeItem>();
		list.addAll(childItems);
		return Collections.unmodifiableList(list);
	}

	@Override
	public TreeItem getChildItem(int index) {
		return childItems != null ? childItems.get(index) : null;
	}
	
	public int getChildrenCount() {
		return childItems != null ? childItems.size() : 0;
	}
	
	public boolean setChildrenSynced(boolean synced) {
		// When the counterpart is not valid, the call changes nothing and returns false; the same
		// pattern is used by setExpandable and setExpanded.
		if (this.synced != synced && isNativeValid()) {
			this.synced = synced;
			chSend("ChildrenSynced", synced);
			return true;
		}
		return false;
	}
	
	public boolean areChildrenSynced() {
		return synced;
	}
	
	/**
	 * A root asks the tree for its position, or gets 0 when there is no tree; a child reports its
	 * place in the parent's list.
	 */
	public int index() {
		if (isRootItem()) {
			if (hasTree())
				return getTree_2().indexOf(this);
			else
				return 0;
		} else
			return getParentItem().indexOf(this);
	}

	public void moveItem(ITlkTreeItemBase item, int index) {
		// An index equal to the size is accepted and means "append"; a larger index ignores the
		// call.
		if (item == null || index > childItems.size())
			return;
		// After the item is removed the list is one shorter, so the index is clamped again.
		// Example: with 3 children, moving one to index 3 removes it, clamps 3 to 2 and puts it
		// last.
		childItems.remove(item);
		index = Math.min(index, childItems.size());
		childItems.add(index, (TreeItem) item);
		if (hasTree())
			getTree_2().itemMoved(this);
		chSend("Move",item,index);
	}

	public boolean isRootItem() {
		if (parent == null)
			return true;
		return false;
	}

	/**
	 * Counts the parent links up to the root, so a root has depth 0 and a child of the root has
	 * depth 1.
	 */
	public int depth() {
		int depth = 0;
		TreeItem parent = this.parent;
		while (parent != null) {
			depth++;
			parent = parent.parent;
		}
		return depth;
	}

	protected void addItem(TreeItem item) {
		if (item == null)
			return;
		childItems.add(item);
		if (hasTree())
			getTree_2().itemAdded(item);
	}

	/**
	 * Collects items depth-first in pre-order: this item first, then each child's subtree in list
	 * order.
	 */
	protected void addTo(List<TreeItem> allItems, boolean includeChildren) {
		allItems.add(this);
		if (includeChildren) {
			for (TreeItem item : childItems) {
				item.addTo(allItems, includeChildren);
			}
		}
	}

	protected void removeItem(TreeItem samplesItem) {
		childItems.remove(samplesItem);
	}

	public int indexOf(ITreeItem item) {
		if (item == null)
			return -1;
		return childItems.indexOf(item);
	}

	/*
	 * 
	 * tree profile
	 * 
	 */

	public boolean isExpandable() {
		return expandable;
	}

	public boolean setExpandable(boolean expandable) {
		if (this.expandable != expandable && isNativeValid()) {
			this.expandable = expandable;
			chSend("Expandable", expandable);
			return true;
		}
		return false;
	}

	public boolean isExpanded() {
		// A root always counts as expanded, whatever the expanded field holds.
		return parent == null ? true : expanded;
	}
	
	@Override
	public boolean setExpanded(boolean expanded) {
		if (this.expanded != expanded && isNativeValid()) {
			this.expanded = expanded;
			chSend("Expanded", expanded);
			return true;
		}
		return false;
	}

	private void checkExpanded() {
	}

	/**
	 * Visible means every ancestor is expanded and visible. Because a root reports itself as
	 * expanded, a child of the root is always visible, and a grandchild is visible only while its
	 * parent is expanded.
	 */
	@Override
	public boolean isVisible() {
		checkExpanded();
		if (parent != null)
			if (parent.isExpanded() && parent.isVisible())
				return true;
			else
				return false;
		else
			return true;
	}

	public boolean isSelected() {
		return false;
	}

	/*
	 * 
	 * columns profile
	 * 
	 */

	public String getText(int index) {
		// Column 0 is the label, column 1 is the non-delta cursor string, and any other column
		// gives null.
		if (index == 0)
			return getText();
		else if (index == 1) {
			String value = getActiveCursorValue(false, String.class);
			return value;
		}
		return null;
	}

	/*
	 * 
	 * 
	 * paint profile
	 */

	public String getId() {
		return null;
	}

	public boolean hasDomainAxis() {
		return domainAxis;
	}

	public void setDomainAxis(boolean domainAxis) {
		if (!Utils.equals(this.domainAxis, domainAxis)) {
			this.domainAxis = domainAxis;
			chSend("DomainAxis", domainAxis);
		}
	}

	public Map<String, IDomainAxis> getDomainAxisMap() {
		return domainAxisMap;
	}

	public void setDomainAxisMap(Map<String, IDomainAxis> domainAxisMap) {
		// The counterpart gets a key-to-toString copy of the axes; a null map is sent as an empty
		// map.
		if (!Utils.equals(this.domainAxisMap,domainAxisMap))
		{
			this.domainAxisMap = domainAxisMap;
			Map<String, String> map = new HashMap<String, String>();
			if (domainAxisMap != null)
			{ 
				for (String key : domainAxisMap.keySet()) {
					map.put(key,domainAxisMap.get(key).toString());
				}
			}
			chSend("DomainAxisMap", map);
		}
	}

	@Override
	public IDomainAxis getAxis() {
		return Axes.unknownAxis;
	}

	public boolean hasLocalAxis() {
		return false;
	}

	public boolean hasNonEmptyPlan() {
		return false;
	}

	public int getPreferedHeight() {
		return preferedHeight;
	}

	public void setPreferedHeight(int height) {
		if (!Utils.equals(this.preferedHeight,height))
		{
			this.preferedHeight = height;
			chSend("PreferedHeight", height);
		}
	}

	public Rectangle getBounds() {
		return null;
	}

	public int getHeight() {
		return 0;
	}

	public Rectangle getPlotBounds() {
		return null;
	}

	public Rectangle getUsedPlotBounds() {
		return usedPlotBounds;
	}

	public boolean isCombinable(ITreeItem item) {
		return isCombinable();
	}

	/**
	 * Both the combine flag and isCombinable must be true; isCombinable returns false here, so
	 * isCombined is false unless a subclass overrides it.
	 */
	public boolean isCombined() {
		if (combine && isCombinable())
			return true;
		return false;
	}

	public void setCombined(boolean combine) {
		if (!Utils.equals(this.combine, combine))
		{
			this.combine = combine;
			chSend("Combined", combine);
		}
	}

	public boolean isCombinable() {
		return false;
	}

	public IActiveValueProvider getActiveValueProvider() {
		return activeValuePainter;
	}

	public void setActiveValuePainter(IActiveValueProvider activeValuePainter) {
		// Only stored; unlike the other setters, nothing is sent to the counterpart.
		if (!Utils.equals(this.activeValuePainter,activeValuePainter))
		{
			this.activeValuePainter = activeValuePainter;
		}
	}

	public void setActiveCursorValue(boolean delta, String stringValue, Number numberValue, IDomainBase base, long requested, long from, long to) {
		if (isDisposed()) return;
		ActiveValue activeValue = delta ? activeCursorDeltaValue : activeCursorValue;
		// All six fields take part in the comparison. Note that from is stored in units and to in
		// next.
		if (!Utils.equals(activeValue.value0,stringValue) || 
				!Utils.equals(activeValue.value1, numberValue) ||
				activeValue.base != base ||
				activeValue.requested != requested ||
				activeValue.units != from || 
				activeValue.next != to )
		{
			activeValue.value0 = stringValue;
			activeValue.value1 = numberValue;
			activeValue.base = base;
			activeValue.requested = requested;
			activeValue.units = from;
			activeValue.next = to;
			chSend("ActiveCursorValue", delta, stringValue, numberValue, base, requested, from, to);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T getActiveCursorValue(boolean delta, Class<T> type) {
		if (isDisposed()) return null;
		ActiveValue activeValue = delta ? activeCursorDeltaValue : activeCursorValue;
		// The type must be exactly String.class or Number.class. Asking for Integer.class returns
		// null even when an Integer is stored.
		if (type == String.class && activeValue.value0 instanceof String)
			return (T) activeValue.value0;
		if (type == Number.class && activeValue.value1 instanceof Number)
			return (T) activeValue.value1;
		return null;
	}

	public void setActiveChangeUnderMouse(String stringValue, Number numberValue, List<IAttachment> attachments, IDomainBase base, long previous, long units, long next) {
		if (isDisposed()) return;
		// The attachments list is not part of the comparison, so a call that changes only the
		// attachments stores and sends nothing.
		if (!Utils.equals(activeChangeUnderMouse.value0,stringValue) || 
				!Utils.equals(activeChangeUnderMouse.value1, numberValue)|| 
				activeChangeUnderMouse.base != base ||
				activeChangeUnderMouse.units != units || 
				activeChangeUnderMouse.next != next ||
				activeChangeUnderMouse.previous != previous)
				{
			activeChangeUnderMouse.value0 = stringValue;
			activeChangeUnderMouse.value1 = numberValue;
			activeChangeUnderMouse.base = base;
			activeChangeUnderMouse.previous = previous;
			activeChangeUnderMouse.units = units;
			activeChangeUnderMouse.next = next;
			activeChangeUnderMouse.attachments = attachments;
			Object jsonattachments = null;
			// A null or empty list is sent as null; otherwise each attachment goes in as its own
			// JSON form.
			if (attachments != null && !attachments.isEmpty())
			{
				jsonattachments = Json.newArray();
				for (IAttachment attachment : attachments) {
					Json.add(jsonattachments,attachment.toJson(null));
				}
			}
			chSend("ActiveChangeUnderMouse", stringValue, numberValue, jsonattachments, base,previous, units, next);
		}
	}

	public void setMarkers(Markers markers) {
		if (!Utils.equals(this.markers,markers))
		{
			this.markers = markers;
			chSend("Markers", markers);
		}
	}

	public Markers getMarkers() {
		return markers;
	}

	public boolean hasMarkers() {
		if (markers != null && !markers.isEmpty())
			return true;
		return false;
	}

	public int getMarkerStyle() {
		return markerStyle;
	}

	public void setMarkerStyle(int markerStyle) {
		if (!Utils.equals(this.markerStyle, markerStyle))
		{
			this.markerStyle = markerStyle;
			chSend("MarkerStyle", markerStyle);
		}
	}

	public IPaintStyle getPaintStyle() {
		return null;
	}

	public int getValueColumnFormat() {
		return -1;
	}

	public int getDiagramType() {
		return 0;
	}

	public int getValueDiagramFormat() {
		return -1;
	}

	public int getPaintStyleMods() {
		return 0;
	}

	public boolean hasPaintStyleMod(int modifier) {
		return false;
	}

	@Override
	public ITlkTreeBase getTree() {
		return getTree_2();
	}

	/**
	 * A per-item cache of the last values sent, so repeated identical updates can be skipped.
	 */
	class ActiveValue {
		private long previous;
		private long units;
		private long next;
		private IDomainBase base;
		private long requested;
		private Object value0;
		private Object value1;
		private int valueReference;
		private List<IAttachment> attachments;
	}

}
