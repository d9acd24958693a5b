/*
 * Checks that a domain value prints as a number plus unit and parses back, that a bare number gets
 * the Unknown base, and that null, an unknown unit or a fraction parse to null.
 */
package de.brariro.impulse.samples.domain;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Domain values read back from their text form, added and compared across bases.
 */
class DomainValueTest {

	@Test
	void textFormParsesBack() {
		DomainValue v = new DomainLongValue(-1500, DomainBases.ps);
		assertEquals("-1500ps", v.toString());
		assertEquals(v, DomainValue.parse(v.toString()));
		assertEquals(DomainBases.TIME, DomainValue.parse("3 us").getDomainClass());
		assertSame(DomainBases.Unknown, DomainValue.parse("12").base());
		assertNull(DomainValue.parse(null));
		assertNull(DomainValue.parse("12xs"));
		assertNull(DomainValue.parse("1.5ns"));
	}

	@Test
	void addAndCompareUseTheSmallerBase() {
		DomainValue ns1 = DomainValue.parse("1ns");
		assertEquals("1500ps", ns1.add(DomainValue.parse("500ps")).toString());
		assertEquals(0, DomainLongValue.compare(ns1, DomainValue.parse("1000ps"), 2));
		assertTrue(DomainLongValue.compare(ns1, DomainValue.parse("999ps"), 2) > 0);
		assertTrue(DomainLongValue.compare(DomainValue.parse("1ps"), ns1, 2) < 0);
		assertEquals(2, DomainLongValue.compare(ns1, DomainValue.parse("1"), 2));
		assertEquals(2, DomainLongValue.compare(ns1, null, 2));
		assertThrows(IllegalArgumentException.class, () -> ns1.add(DomainValue.parse("1")));
	}

}
