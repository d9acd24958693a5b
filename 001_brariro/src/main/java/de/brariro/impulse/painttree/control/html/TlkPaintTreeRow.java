/*
 * A paint-tree row, either a root row held by the tree or a child in its parent's list, linked
 * into a hierarchy by parent and childItems. Construction registers the row with the tree or its
 * parent. Dispose tears down children first, detaches the row, notifies the tree and clears its
 * state. Most setters compare with the current value, store it, send a named change message and
 * report whether it changed, and several also require isNativeValid. Rows also cache cursor
 * readouts, markers, layout hints and a paint plan that supplies the value axis and message.
 */
package de.brariro.impulse.painttree.control.html;

import de.brariro.impulse.painttree.ITlkPaintTree;
import de.brariro.impulse.painttree.ITlkPaintTreeAxis;
import de.brariro.impulse.painttree.ITlkPaintTreeRow;
import de.brariro.impulse.painttree.plan.IPlan;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.attachments.IAttachment;
import de.brariro.impulse.samples.axis.Axes;
import de.brariro.impulse.samples.axis.IDomainAxis;
import de.brariro.impulse.samples.axis.IValueAxis;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.exploits.Markers;
import de.brariro.toolkits.pattern.json.IJsonBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TlkPaintTreeRow extends TlkPaintTreeItem implements ITlkPaintTreeRow {

	/**
	 * Null for a root row, and isRootItem, depth, isExpanded and isVisible all rely on that.
	 */
	protected TlkPaintTreeRow parent;
	protected List<TlkPaintTreeRow> childItems = new ArrayList<>();
	protected boolean expanded;
	protected boolean expandable;
	/**
	 * Starts at -1 until a height is set.
	 */
	protected int preferedHeight = -1;
	protected boolean combine = false;
	private int markerStyle;

	protected ITlkPaintTreeAxis axisItem;

	protected Markers markers;
	/**
	 * Separate caches for the plain and the delta cursor readout, selected by the delta flag.
	 * Dispose nulls both, so the readout methods check isDisposed first.
	 */
	protected ActiveValue activeCursorValue = new ActiveValue();
	protected ActiveValue activeCursorDeltaValue = new ActiveValue();
	protected ITlkPaintTreeActiveValue activeValuePainter;
	protected boolean synced;
	protected int paintWidth, paintHeight;
	private boolean markedVisible;
	private IPlan.IPaintPlanProvision provision;
	private IPlan.IPaintPlan plan;

	/**
	 * Holder for the last cursor readout sent. Of its fields, only text, number, position and next
	 * are written in this class.
	 */
	class ActiveValue {
		private int idx;
		private int count;
		private DomainValue previous;
		private DomainValue request;
		private DomainValue position;
		private DomainValue next;
		private long requestedAt;
		private Object text;
		private Object number;
		private int valueReference;
		private List<IAttachment> attachments;
	}

	public TlkPaintTreeRow(TlkPaintTree tree, int idx) {
		super(tree, idx);
		// The tree takes this row as its root item only when the superclass left a container.
		if (hasTree())
			getControl().setItem(this);
	}

	public TlkPaintTreeRow(TlkPaintTreeRow parentItem, int idx) {
		super(parentItem.getControl(), parentItem, idx);
		parent = parentItem;
		// Registering with the parent also notifies the tree through itemAdded.
		getParentItem().addItem(this);
	}

	@Override
	public void dispose() {

		// Children are disposed first, iterating a snapshot, because each child's dispose removes
		// it from this list.
		for (ITlkPaintTreeRow item : getItems())
			if (item != null)
				item.dispose();

		// A root row clears the tree's root reference, while a child row removes itself from its
		// parent's list.
		if (isRootItem()) {
			if (hasTree())
				getControl().setItem(null);
		} else
			getParentItem().removeItem(this);
		if (hasTree())
			getControl().itemRemoved(this);

		childItems.clear();

		activeCursorValue = null;
		activeCursorDeltaValue = null;

		super.dispose();
	}

	@Override
	public boolean isDisposed() {
		return super.isDisposed();

	}

	@Override
	protected void finalize() {
		// Disposal also runs when the row is garbage collected.
		dispose();
	}

	@Override
	public TlkPaintTreeRow getParentItem() {
		return parent;
	}

	public List<? extends ITlkPaintTreeRow> getItems() {
		// Returns a read-only snapshot, so callers may dispose children while iterating it.
		ArrayList<ITlkPaintTreeRow> copy = new ArrayList<>();
		copy.addAll(childItems);
		return Collections.unmodifiableList(copy);
	}

	@Override
	public TlkPaintTreeRow getItem(int index) {
		return childItems != null ? childItems.get(index) : null;
	}

	public int getItemCount() {
		return childItems != null ? childItems.size() : 0;
	}

	public boolean setChildrenSynced(boolean synced) {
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

	public int index() {
		if (isRootItem()) {
			// A root row asks the tree for its position, or reports 0 when it has no tree.
			return hasTree() ? getControl().indexOf(this) : 0;
		} else
			return getParentItem().indexOf(this);
	}

	@Override
	public void moveItem(ITlkPaintTreeRow item, int index) {
		// An index beyond the list size is ignored. If the item is not a child, nothing moves, but
		// the notifications below are still sent.
		if (item == null || index > childItems.size())
			return;
		if (childItems != null) {
			int oldIdx = childItems.indexOf(item);
			if (oldIdx >= 0) {
				childItems.remove(oldIdx);
				// Removing the item first shifts later slots down, so a target after the old slot
				// is decremented. Example: with A,B,C,D, moving A to 3 removes A to get B,C,D, the
				// index becomes 2, and the result is B,C,A,D.
				if (index > oldIdx)
					index--;
				// A negative index, or one equal to the shortened size, appends at the end. Moving
				// A to 4 in the example above gives B,C,D,A.
				if (index >= 0 && index < childItems.size())
					childItems.add(index, (TlkPaintTreeRow) item);
				else
					childItems.add((TlkPaintTreeRow) item);

			}
		}
		if (hasTree())
			getControl().itemMoved(this);
		// The message carries the adjusted index, not the one passed in.
		chSend("MoveItem", item, index);
	}

	public boolean isRootItem() {
		return parent == null;
	}

	public int depth() {
		// Counts ancestors: a root row has depth 0 and a direct child of a root has depth 1.
		int count = 0;
		TlkPaintTreeRow item = parent;
		while (item != null) {
			item = item.parent;
			count++;
		}
		return count;
	}

	protected void addItem(TlkPaintTreeRow item) {
		if (item == null)
			return;
		childItems.add(item);
		if (hasTree())
			getControl().itemAdded(item);
	}

	protected void addTo(List<TlkPaintTreeRow> all, boolean recursive) {
		// Pre-order: each row is added before its descendants.
		all.add(this);
		if (recursive)
			for (TlkPaintTreeRow item : childItems)
				item.addTo(all, recursive);
	}

	protected void removeItem(TlkPaintTreeRow item) {
		childItems.remove(item);
	}

	@Override
	public int indexOf(ITlkPaintTreeRow item) {
		if (item == null)
			return -1;

		return childItems.indexOf(item);
	}

	public void clear() {
		// iterate over a copy, disposing a child removes it from childItems
		new ArrayList<>(childItems).forEach((ITlkPaintTreeRow child) -> child.dispose());
	}

	public boolean isExpandable() {
		return expandable;
	}

	public boolean setExpandable(boolean b) {
		if (expandable != b && isNativeValid()) {
			expandable = b;
			chSend("Expandable", b);
			return true;
		}
		return false;
	}

	public boolean isExpanded() {
		// Root rows always report expanded, whatever the stored flag says.
		return parent == null ? true : expanded;
	}

	@Override
	public boolean setExpanded(boolean b) {
		if (expanded != b && isNativeValid()) {
			expanded = b;
			chSend("Expanded", b);
			return true;
		}
		return false;
	}

	private void checkExpanded() {
	}

	@Override
	public boolean isVisible() {
		checkExpanded();
		// A row is visible only if every ancestor up to the root is expanded, checked recursively.
		if (parent != null)
			return parent.isExpanded() && parent.isVisible();
		return true;
	}

	public boolean isSelected() {
		return false;
	}

	@Override
	public String getText(int columnIndex) {
		// Column 2 shows the cached plain cursor text instead of the inherited column text.
		if (columnIndex == 2)
			return this.getActiveCursorValue(false, String.class);
		return super.getText(columnIndex);
	}

	public String getId() {
		return null;
	}

	public boolean hasAxis() {
		// A disposed axis counts as absent, and getAxis returns null for it.
		return axisItem != null && !axisItem.isDisposed();
	}

	public boolean setAxis(ITlkPaintTreeAxis axisItem) {
		if (!Utils.equals(this.axisItem, axisItem)) {
			this.axisItem = axisItem;
			chSend("DomainAxis", axisItem);
			return true;
		}
		return false;
	}

	public ITlkPaintTreeAxis getAxis() {
		return axisItem != null && !axisItem.isDisposed() ? axisItem : null;
	}

	@Override
	public IDomainAxis getDomainAxis() {
		return Axes.unknownAxis;
	}

	public int getPreferedHeight() {
		return preferedHeight;
	}

	public boolean setPreferedHeight(int height) {
		if (!Utils.equals(preferedHeight, height)) {
			preferedHeight = height;
			chSend("PreferedHeight", height);
			return true;
		}
		return false;
	}

	public void setPaintArea(int width, int height) {
		paintWidth = width;
		paintHeight = height;
	}

	public int getPaintWidth() {
		return paintWidth;
	}

	public int getPaintHeight() {
		return paintHeight;
	}

	public boolean isMarkedVisible() {
		return markedVisible;
	}

	public boolean markVisible(boolean show) {
		// Only a local flag: unlike the other setters, it sends no change message.
		if (markedVisible != show) {
			markedVisible = show;
			return true;
		}
		return false;
	}

	public boolean isCombinable(ITlkPaintTreeRow comparePosition) {
		return isCombinable();
	}

	public boolean isCombined() {
		// Since isCombinable returns false here, isCombined is false in this class whatever the
		// flag holds.
		return combine && isCombinable();
	}

	public boolean setCombined(boolean combine) {
		if (!Utils.equals(this.combine, combine)) {
			this.combine = combine;
			chSend("Combined", combine);
			return true;
		}
		return false;
	}

	public boolean isCombinable() {
		return false;
	}

	public ITlkPaintTreeActiveValue getActiveValueProvider() {
		return activeValuePainter;
	}

	public void setActiveValuePainter(ITlkPaintTreeActiveValue activeValuePainter) {
		if (!Utils.equals(this.activeValuePainter, activeValuePainter)) {
			// Stored locally without a change message.
			this.activeValuePainter = activeValuePainter;
		}
	}

	public boolean setActiveCursorValue(boolean delta, String text, Number number, DomainValue position, DomainValue nextPosition) {
		if (isDisposed())
			return false;

		ActiveValue activeValue = delta ? activeCursorDeltaValue : activeCursorValue;
		// The update is skipped when all four fields already match. Otherwise they are all
		// overwritten and sent with the delta flag, so the receiver updates the matching readout.
		if (Utils.equals(activeValue.text, text) && Utils.equals(activeValue.number, number) && Utils.equals(activeValue.position, position)
				&& Utils.equals(activeValue.next, nextPosition))
			return false;

		activeValue.text = text;
		activeValue.number = number;
		activeValue.position = position;
		activeValue.next = nextPosition;
		chSend("ActiveCursorValue", delta, text, number, position, nextPosition);
		return true;
	}

	public <T> T getActiveCursorValue(boolean delta, Class<T> clazz) {
		if (isDisposed())
			return null;
		ActiveValue activeValue = delta ? activeCursorDeltaValue : activeCursorValue;
		// Only exactly String.class or Number.class is served, and only when the stored value has
		// that type. Any other class yields null.
		if (clazz == String.class && activeValue.text instanceof String)
			return (T) activeValue.text;
		if (clazz == Number.class && activeValue.number instanceof Number)
			return (T) activeValue.number;
		return null;
	}

	public void setMarkers(Markers markers) {
		if (!Utils.equals(this.markers, markers)) {
			this.markers = markers;
			chSend("Markers", markers);
		}

	}

	public Markers getMarkers() {
		return markers;
	}

	public boolean hasMarkers() {
		return markers != null && !markers.isEmpty();
	}

	public int getMarkerStyle() {
		return markerStyle;
	}

	public boolean setMarkerStyle(int markerStyle) {
		if (!Utils.equals(this.markerStyle, markerStyle)) {
			this.markerStyle = markerStyle;
			chSend("MarkerStyle", markerStyle);
			return true;
		}
		return false;
	}

	public ITlkPaintTree.PaintStyle getPaintStyle() {
		return null;
	}

	public String getValueColumnFormat() {
		return ISample.FORMAT_DEFAULT;
	}

	public int getDiagramType() {
		return 0;
	}

	public String getValueDiagramFormat() {
		return ISample.FORMAT_DEFAULT;
	}

	public int getPaintStyleMods() {
		return 0;
	}

	public boolean hasPaintStyleMod(int mod) {
		return false;
	}

	public boolean setPlan(IPlan.IPaintPlan plan) {
		if (!Utils.equals(this.plan, plan) && isNativeValid()) {
			this.plan = plan;
			// Mode 0 sends the plan itself as JSON, or null when the plan is not a JSON base.
			chSend("Plan", 0, plan instanceof IJsonBase b ? b.toJson(null) : null);
			return true;
		}
		return false;
	}

	public boolean setPlan(IPlan.IPaintPlanProvision provision) {
		// The provision builds the new plan from the current one, and a null provision clears it.
		// Mode 1 sends the provision's JSON instead of the plan's, and the plan is stored only
		// when it differs and the native side is valid.
		IPlan.IPaintPlan plan = provision != null ? provision.preparePlan(this.plan) : null;
		if (!Utils.equals(this.plan, plan) && isNativeValid()) {
			chSend("Plan", 1, provision != null ? provision.toJson(null) : null);
			this.plan = plan;

			return true;
		}
		return false;
	}

	public boolean hasPlan() {
		return this.plan != null;
	}

	public boolean hasNonEmptyPlan() {
		return this.plan != null && !this.plan.isEmpty();
	}

	public IPlan.IPaintPlan getPlan() {
		return plan;
	}

	public boolean hasValueAxis() {
		// The value axis and message come from the plan, so without a plan they are absent.
		return this.plan != null && this.plan.hasValueAxis();
	}

	public IValueAxis getValueAxis() {
		return this.plan != null ? this.plan.getValueAxis() : null;
	}

	public String getMessage() {
		return this.plan != null ? this.plan.getMessage() : null;
	}

	public boolean hasMessage() {
		return this.plan != null ? this.plan.hasMessage() : false;
	}

	public int getCheck() {
		return 0;
	}

	public void setCheck(int value) {

	}

}
