/*
 * Cursor in a plot tree that holds a position as a domain base plus a unit count, and an optional
 * delta. It registers with its tree when constructed, unregisters on dispose, and pushes position
 * changes over the channel.
 */
package de.brariro.impulse.paint.control.html;

import de.brariro.impulse.domain.DomainBase;
import de.brariro.impulse.domain.DomainValue;
import de.brariro.impulse.domain.IDomainBase;
import de.brariro.impulse.paint.ICursorItem;

public class CursorItem extends PaintItem implements ICursorItem {

	protected IDomainBase domainBase = DomainBase.Unknown;
	protected long units;
	protected long delta;

	public CursorItem(PlotTree plotTree, int style) {
		super(plotTree, style);
		// Registration happens in the constructor, so every cursor is in its tree as soon as it
		// exists.
		getPlotTree().addItem(this);
		getPlotTree().itemAdded(this);
	}

	@Override
	public void dispose() {
		// Unregisters before super.dispose, which clears the tree reference that getPlotTree
		// returns.
		getPlotTree().removeItem(this);
		getPlotTree().itemRemoved(this);
		super.dispose();
	}

	public boolean isVisible() {
		return true;
	}

	public DomainValue getPosition() {
		return new DomainValue(domainBase, units);
	}

	public boolean hasDelta() {
		return delta != 0 ? true : false;
	}

	@Override
	public DomainValue getDeltaPosition() {
		// Delta end in the same base, for example units 100 and delta 25 give 125.
		return new DomainValue(domainBase, units + delta);
	}

	public IDomainBase getDomainBase() {
		return domainBase;
	}

	public long getPositionInDomainUnits() {
		return units;
	}

	public long getDeltaInDomainUnits() {
		return delta;
	}

	public boolean setPosition(DomainValue position) {
		if (position != null) {
			// The base is compared by identity. A position equal to the current one sends nothing
			// and returns false, and null is ignored. The delta is never changed here.
			if (position.base != domainBase || position.units != units) {
				domainBase = position.base;
				units = position.units;
				chSend("Position", position.toString());
				return true;
			}
		}
		return false;
	}

}
