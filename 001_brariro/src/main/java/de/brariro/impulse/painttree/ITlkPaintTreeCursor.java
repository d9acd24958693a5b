package de.brariro.impulse.painttree;

import de.brariro.impulse.samples.domain.DomainValue;

/**
 * A cursor at a domain position; while dragged it also has a delta.
 */
public interface ITlkPaintTreeCursor extends ITlkPaintTreeItem {

	/**
	 * To compare positions use DomainLongValue.compare, since equals also requires the same base.
	 */
	DomainValue getPosition();

	boolean setPosition(DomainValue position);

	DomainValue getDelta();

}
