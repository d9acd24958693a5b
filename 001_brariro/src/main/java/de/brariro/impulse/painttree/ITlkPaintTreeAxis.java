package de.brariro.impulse.painttree;

import de.brariro.impulse.samples.axis.IDomainAxis;
import de.brariro.impulse.samples.domain.DomainValue;

/**
 * An axis item of a paint tree: one domain axis per domain class, all of its type.
 */
public interface ITlkPaintTreeAxis extends ITlkPaintTreeItem {

	IDomainAxis getDomainAxis(String domainClass);

	/**
	 * The type applies to all of the item's domain axes.
	 */
	boolean setType(String type);

	/**
	 * Offset and zoom are set per domain class, unlike the type.
	 */
	boolean setOffset(String domainClass, DomainValue offset);

	boolean setZoom(String domainClass, DomainValue zoom);

}
