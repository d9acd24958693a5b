package de.brariro.impulse.samples;

import de.brariro.impulse.samples.domain.DomainLongValue;

/**
 * A samples source that can be read and displayed.
 */
public interface IReadableSamples {

	/**
	 * The id of the source, e.g. its uri.
	 */
	String getId();

	/**
	 * Grows with each change of the samples, so displays can tell a new state from an old one.
	 */
	long getRelease();

	/**
	 * Start and end are in the class that getDomainClass names, such as Time, so
	 * DomainLongValue.compare can order them.
	 */
	DomainLongValue getStart();

	DomainLongValue getEnd();

	int getCount();

	/**
	 * The domain class of start and end, see DomainValue.getDomainClass.
	 */
	String getDomainClass();

}
