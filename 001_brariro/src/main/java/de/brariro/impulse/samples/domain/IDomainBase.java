package de.brariro.impulse.samples.domain;

/**
 * The unit of a domain value, e.g. ns of the domain class Time.
 */
public interface IDomainBase {

	/**
	 * The domain class, e.g. "Time"; null for the unknown base.
	 */
	String getDomainClass();

	/**
	 * The label written behind a value in its text form, e.g. "ns".
	 */
	String getLabel();

	/**
	 * The size of the unit as a multiple of the smallest base of its domain class.
	 */
	long getUnit();

}
