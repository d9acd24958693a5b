package de.brariro.impulse.samples.axis;

import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.toolkits.core.Utils;

/**
 * Creates domain axes and reads them from their text form.
 */
public class Axes {

	public static final String CHART = "chart";

	/**
	 * The axis of no type and no domain class; it is compatible only with values of the unknown
	 * base.
	 */
	public static final IDomainAxis unknownAxis = new DomainAxis(null, null);

	/**
	 * A new axis of the type for the domain class: a ChartDomainAxis for CHART.
	 */
	public static IDomainAxis create(String type, String domainClass) {
		// A CHART axis keeps CHART as its type, so parsing its text form gives a ChartDomainAxis
		// again.
		return Utils.equals(type, CHART) ? new ChartDomainAxis(domainClass) : new DomainAxis(type, domainClass);
	}

	/**
	 * Reads the text form of DomainAxis ("type;domainClass;offset;zoom"). Null or text of another
	 * form gives null; an offset or zoom that does not parse keeps its default.
	 */
	public static IDomainAxis parseDomainAxis(String text) {
		// The limit of -1 keeps trailing empty parts, so ";;0;1" still splits into four.
		String[] parts = text != null ? text.split(";", -1) : null;
		if (parts == null || parts.length != 4)
			return null;
		IDomainAxis axis = create(parts[0].isEmpty() ? null : parts[0], parts[1].isEmpty() ? null : parts[1]);
		DomainValue offset = DomainValue.parse(parts[2]);
		DomainValue zoom = DomainValue.parse(parts[3]);
		if (offset != null)
			axis.setOffset(offset);
		if (zoom != null)
			axis.setZoom(zoom);
		return axis;
	}

}
