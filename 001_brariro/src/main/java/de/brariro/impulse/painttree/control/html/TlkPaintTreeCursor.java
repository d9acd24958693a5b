/*
 * A cursor in the paint tree: a domain position, an optional delta, and the row, index and content
 * it was last placed at. Like the axis item, it registers with the tree when constructed and
 * unregisters on dispose. The delta only counts when both delta and position exist and share a
 * domain class, and that rule drives getDelta and getDeltaPosition. Both setters send a Position
 * message only when something differs.
 */
package de.brariro.impulse.painttree.control.html;

import de.brariro.impulse.painttree.ITlkPaintTreeCursor;
import de.brariro.impulse.painttree.ITlkPaintTreeRow;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.toolkits.core.Utils;

public class TlkPaintTreeCursor extends TlkPaintTreeItem implements ITlkPaintTreeCursor {
	protected DomainValue position;
	protected DomainValue delta;
	protected ITlkPaintTreeRow rowItem;
	protected int idx;
	protected int content;

	public TlkPaintTreeCursor(TlkPaintTree tree, int idx) {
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

	public boolean hasPosition() {
		return position != null;
	}

	@Override
	public DomainValue getPosition() {
		return position;
	}

	public boolean hasDelta() {
		// A delta from another domain class is treated as absent, not as an error.
		return (delta != null && position != null && Utils.equals(delta.getDomainClass(), position.getDomainClass()));
	}

	@Override
	public DomainValue getDelta() {
		return hasDelta() ? delta : null;
	}

	public DomainValue getDeltaPosition() {
		// Example: a position of 10 with a delta of 3 in the same domain class gives
		// position.add(delta), the delta-shifted value. A delta of another class is ignored and
		// the plain position is returned.
		return hasDelta() ? position.add(delta) : position;
	}

	public IDomainBase getDomainBase() {
		// Without a position the base falls back to the unknown domain base rather than null.
		return position != null ? position.base() : DomainBases.Unknown;
	}

	public boolean hasRowItem() {
		return rowItem != null;
	}

	public ITlkPaintTreeRow getRowItem() {
		return rowItem;
	}

	public int getIdx() {
		return idx;
	}

	public int getContent() {
		return content;
	}

	public boolean setPosition(DomainValue position) {
		// A null current position always counts as changed, so setting null twice sends two
		// messages.
		if (this.position != null && ((Object) this.position).equals(position)) {
			return false;
		}
		this.position = position;
		chSend("Position", position);
		return true;
	}

	public boolean setPosition(DomainValue position, ITlkPaintTreeRow rowItem, int idx, int content) {
		// All four values must match to skip the update, and the row is compared by identity.
		if (this.position != null && ((Object) this.position).equals(position) && this.rowItem == rowItem && this.idx == idx && this.content == content) {
			return false;
		}
		this.position = position;
		this.rowItem = rowItem;
		this.idx = idx;
		this.content = content;
		chSend("Position", position, rowItem, idx, content);
		return true;
	}

}
