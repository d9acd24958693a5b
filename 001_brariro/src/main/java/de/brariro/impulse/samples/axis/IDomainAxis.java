package de.brariro.impulse.samples.axis;

import de.brariro.impulse.samples.domain.DomainValue;

/**
 * The domain axis of a domain class: where the view starts (offset) and how much of the domain a
 * pixel shows (zoom).
 */
public interface IDomainAxis {

	String getType();

	String getDomainClass();

	/**
	 * DomainAxis starts with offset 0 and zoom 1 in the smallest base, for example 0fs and 1fs for
	 * Time.
	 */
	DomainValue getOffset();

	void setOffset(DomainValue offset);

	DomainValue getZoom();

	void setZoom(DomainValue zoom);

	/**
	 * True for values of the axis's domain class.
	 */
	boolean isCompatible(DomainValue value);

}
