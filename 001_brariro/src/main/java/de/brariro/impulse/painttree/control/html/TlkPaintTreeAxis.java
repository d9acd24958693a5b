/*
 * An axis item of the paint tree. It registers itself with the owning tree when constructed and
 * unregisters when disposed. It keeps a cache of domain axes keyed by id, each built for the
 * item's current type. A lookup rebuilds any cached axis whose type no longer matches, so a type
 * change replaces cached axes lazily on their next use. The type, offset and zoom setters compare
 * against the current value and send a change message only when it differs, returning whether
 * anything changed.
 */
package de.brariro.impulse.painttree.control.html;

import de.brariro.impulse.painttree.ITlkPaintTreeAxis;
import de.brariro.impulse.samples.axis.Axes;
import de.brariro.impulse.samples.axis.IDomainAxis;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.toolkits.core.Utils;

import java.util.HashMap;
import java.util.Map;

public class TlkPaintTreeAxis extends TlkPaintTreeItem implements ITlkPaintTreeAxis {
	private String type;
	protected Map<String, IDomainAxis> axes = new HashMap<>();

	public TlkPaintTreeAxis(TlkPaintTree tree, int idx) {
		super(tree, idx);
		getControl().addItem(this);
		getControl().itemAdded(this);
	}

	@Override
	public void dispose() {
		getControl().removeItem(this);
		getControl().itemRemoved(this);
		super.dispose();
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public IDomainAxis getDomainAxis(String id) {
		// An axis is created on first lookup of an id. It is created again when its type differs
		// from the current type, and the replaced axis object, with its offset and zoom, is
		// discarded.
		IDomainAxis axis = axes.get(id);
		if (axis == null) {
			axis = Axes.create(type, id);
			axes.put(id, axis);
		} else if (!Utils.equals(axis.getType(), type)) {
			axis = Axes.create(type, id);
			axes.put(id, axis);
		}

		return axis;
	}

	public String getType() {
		return type;
	}

	public boolean setType(String type) {
		if (!Utils.equals(this.type, type)) {
			this.type = type;
			chSend("Type", type);
			return true;
		}
		return false;
	}

	public DomainValue getOffset(String id) {
		IDomainAxis axis = getDomainAxis(id);
		return axis != null ? axis.getOffset() : null;
	}

	public boolean setOffset(String id, DomainValue offset) {
		IDomainAxis axis = getDomainAxis(id);
		if (axis != null) {
			if (!((Object) axis.getOffset()).equals(offset)) {
				axis.setOffset(offset);
				// The change message includes the axis id so the receiver knows which of the
				// cached axes moved.
				chSend("Offset", id, offset);
				return true;
			}
		}
		return false;
	}

	public DomainValue getZoom(String id) {
		IDomainAxis axis = getDomainAxis(id);
		return axis != null ? axis.getZoom() : null;
	}

	public boolean setZoom(String id, DomainValue zoom) {
		IDomainAxis axis = getDomainAxis(id);
		if (axis != null) {
			if (!((Object) axis.getZoom()).equals(zoom)) {
				axis.setZoom(zoom);
				chSend("Zoom", id, zoom);
				return true;
			}
		}
		return false;
	}

	public Map<String, IDomainAxis> getAllDomainAxes() {
		// Returns a shallow copy so callers cannot alter the cache, though the axis objects
		// themselves are shared.
		return new HashMap<>(axes);
	}

}
