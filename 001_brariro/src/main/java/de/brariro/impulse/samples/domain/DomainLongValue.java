package de.brariro.impulse.samples.domain;

import de.brariro.toolkits.core.Utils;

/**
 * A domain value counted in whole units of its base.
 */
public class DomainLongValue extends DomainValue {

	private final long value;
	private final IDomainBase base;

	public DomainLongValue(long value, IDomainBase base) {
		this.value = value;
		this.base = base;
	}

	public long getValue() {
		return value;
	}

	@Override
	public IDomainBase base() {
		return base;
	}

	/**
	 * Compares the amounts of both values, so 1ns equals 1000ps. Values that cannot be compared
	 * (null, another domain class or no long value) give the result incomparable.
	 */
	public static int compare(DomainValue a, DomainValue b, int incomparable) {
		// Comparing 1ns with 1000ps: the common base is ps, both count 1000, and the result is 0.
		if (!(a instanceof DomainLongValue) || !(b instanceof DomainLongValue) || !Utils.equals(a.getDomainClass(), b.getDomainClass()))
			return incomparable;
		DomainLongValue x = (DomainLongValue) a, y = (DomainLongValue) b;
		IDomainBase common = smaller(x.base, y.base);
		return Long.compare(x.in(common), y.in(common));
	}

	@Override
	public DomainValue add(DomainValue other) {
		// A value of another domain class or type throws instead of giving null.
		if (!(other instanceof DomainLongValue) || !Utils.equals(getDomainClass(), other.getDomainClass()))
			throw new IllegalArgumentException("Cannot add " + other + " to " + this);
		DomainLongValue o = (DomainLongValue) other;
		IDomainBase common = smaller(base, o.base);
		// 1ns + 500ps gives 1500ps, kept in the smaller base.
		return new DomainLongValue(in(common) + o.in(common), common);
	}

	private static IDomainBase smaller(IDomainBase a, IDomainBase b) {
		// With equal units, a is kept.
		return a.getUnit() <= b.getUnit() ? a : b;
	}

	/**
	 * The value counted in the given base, which must not be larger than the own one.
	 */
	private long in(IDomainBase to) {
		// The units divide exactly; for example, 3us in ns is 3 * (1000000000 / 1000000) = 3000.
		return value * (base.getUnit() / to.getUnit());
	}

	@Override
	public boolean equals(Object obj) {
		// This is stricter than compare: 1ns and 1000ps compare as equal but are not equal,
		// because their bases differ.
		return obj instanceof DomainLongValue && ((DomainLongValue) obj).value == value && ((DomainLongValue) obj).base == base;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value) * 31 + base.hashCode();
	}

	@Override
	public String toString() {
		return value + base.getLabel();
	}

}
