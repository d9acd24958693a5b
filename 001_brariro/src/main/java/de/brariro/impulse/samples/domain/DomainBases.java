package de.brariro.impulse.samples.domain;

import de.brariro.toolkits.core.Utils;

/**
 * The known domain bases.
 */
public class DomainBases {

	private static class Base implements IDomainBase {
		private final String domainClass;
		private final String label;
		private final long unit;

		Base(String domainClass, String label, long unit) {
			this.domainClass = domainClass;
			this.label = label;
			this.unit = unit;
		}

		@Override
		public String getDomainClass() {
			return domainClass;
		}

		@Override
		public String getLabel() {
			return label;
		}

		@Override
		public long getUnit() {
			return unit;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	public static final String TIME = "Time";

	/**
	 * Base of values without a domain; its label is empty, so "12" reads as 12 of it.
	 */
	public static final IDomainBase Unknown = new Base(null, "", 1);

	public static final IDomainBase fs = new Base(TIME, "fs", 1);
	public static final IDomainBase ps = new Base(TIME, "ps", 1000L);
	public static final IDomainBase ns = new Base(TIME, "ns", 1000_000L);
	public static final IDomainBase us = new Base(TIME, "us", 1000_000_000L);
	public static final IDomainBase ms = new Base(TIME, "ms", 1000_000_000_000L);
	/**
	 * Each base is 1000 times the one before, so the unit of s is 10^15 fs.
	 */
	public static final IDomainBase s = new Base(TIME, "s", 1000_000_000_000_000L);

	// smallest base of each domain class first
	private static final IDomainBase[] all = { Unknown, fs, ps, ns, us, ms, s };

	/**
	 * The base with the given label, or null.
	 */
	public static IDomainBase get(String label) {
		// The match is case-sensitive; the empty label finds Unknown, and null finds nothing.
		for (IDomainBase base : all)
			if (base.getLabel().equals(label))
				return base;
		return null;
	}

	/**
	 * The smallest base of the domain class; Unknown for a class without bases.
	 */
	public static IDomainBase smallest(String domainClass) {
		// This returns the first base of the class in all, which is why the smallest must come
		// first; Time gives fs.
		for (IDomainBase base : all)
			if (Utils.equals(base.getDomainClass(), domainClass))
				return base;
		return Unknown;
	}

}
