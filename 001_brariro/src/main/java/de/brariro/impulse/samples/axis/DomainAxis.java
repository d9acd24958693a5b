package de.brariro.impulse.samples.axis;

import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.samples.domain.DomainLongValue;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.toolkits.core.Utils;

/**
 * Domain axis of a type and domain class. Its text form is "type;domainClass;offset;zoom" (null
 * as empty text), read back by Axes.parseDomainAxis.
 */
public class DomainAxis implements IDomainAxis {

	private final String type;
	private final String domainClass;
	private DomainValue offset;
	private DomainValue zoom;

	/**
	 * Starts at offset 0 with a zoom of 1 in the smallest base of the domain class.
	 */
	public DomainAxis(String type, String domainClass) {
		this.type = type;
		this.domainClass = domainClass;
		// For Time the smallest base is fs, so a new chart axis reads "chart;Time;0fs;1fs", and
		// Axes.unknownAxis reads ";;0;1".
		this.offset = new DomainLongValue(0, DomainBases.smallest(domainClass));
		this.zoom = new DomainLongValue(1, DomainBases.smallest(domainClass));
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public String getDomainClass() {
		return domainClass;
	}

	@Override
	public DomainValue getOffset() {
		return offset;
	}

	@Override
	public void setOffset(DomainValue offset) {
		this.offset = offset;
	}

	@Override
	public DomainValue getZoom() {
		return zoom;
	}

	@Override
	public void setZoom(DomainValue zoom) {
		this.zoom = zoom;
	}

	@Override
	public boolean isCompatible(DomainValue value) {
		// A null value is never compatible.
		return value != null && Utils.equals(value.getDomainClass(), domainClass);
	}

	@Override
	public String toString() {
		return text(type) + ";" + text(domainClass) + ";" + text(offset) + ";" + text(zoom);
	}

	private static String text(Object o) {
		// Null becomes empty text, which parseDomainAxis turns back into null.
		return o != null ? o.toString() : "";
	}

}
