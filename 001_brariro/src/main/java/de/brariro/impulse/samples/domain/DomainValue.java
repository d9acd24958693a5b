package de.brariro.impulse.samples.domain;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A position or distance in a domain, e.g. 12ns. Its text form (toString) is the number followed
 * by the label of its base; parse reads it back.
 */
public abstract class DomainValue {

	/**
	 * Spaces are allowed around and between the number and the label, as in " -12 ns ".
	 */
	private static final Pattern TEXT = Pattern.compile("\\s*(-?\\d+)\\s*(\\w*)\\s*");

	/**
	 * Reads the text form, e.g. "1500ps" or "12" (unknown base). Gives null for null, a number
	 * that is no long, or an unknown base label.
	 */
	public static DomainValue parse(String text) {
		if (text == null)
			return null;
		Matcher m = TEXT.matcher(text);
		if (!m.matches())
			return null;
		// The label must match a base exactly, so "12NS" or "1e5" give null.
		IDomainBase base = DomainBases.get(m.group(2));
		if (base == null)
			return null;
		try {
			// Digits beyond the long range, such as twenty nines, give null.
			return new DomainLongValue(Long.parseLong(m.group(1)), base);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public abstract IDomainBase base();

	public String getDomainClass() {
		return base().getDomainClass();
	}

	/**
	 * The sum of both values in the smaller of the two bases; the domain classes must be the same.
	 */
	public abstract DomainValue add(DomainValue value);

}
