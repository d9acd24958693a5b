/*
 * Checks the text form type;class;offset;zoom of a domain axis. A new time axis reads
 * "time;Time;0fs;1fs", and changed values survive a parse round trip. A time axis accepts time
 * values but not unitless ones, the chart type parses to ChartDomainAxis, and text with too few
 * parts or null parses to null.
 */
package de.brariro.impulse.samples.axis;

import static org.junit.jupiter.api.Assertions.*;

import de.brariro.impulse.samples.domain.DomainValue;

import org.junit.jupiter.api.Test;

/**
 * Domain axes keep zoom and offset and read back from their text form.
 */
class AxesTest {

	@Test
	void axisTextKeepsTypeClassOffsetAndZoom() {
		IDomainAxis axis = Axes.create("time", "Time");
		assertEquals("time;Time;0fs;1fs", axis.toString());
		axis.setOffset(DomainValue.parse("10ns"));
		axis.setZoom(DomainValue.parse("3ps"));
		IDomainAxis back = Axes.parseDomainAxis(axis.toString());
		assertEquals("time;Time;10ns;3ps", back.toString());
		assertEquals(DomainValue.parse("3ps"), back.getZoom());
		assertTrue(back.isCompatible(DomainValue.parse("1s")));
		assertFalse(back.isCompatible(DomainValue.parse("1")));
		assertInstanceOf(ChartDomainAxis.class, Axes.parseDomainAxis("chart;;5;2"));
		assertEquals(DomainValue.parse("5"), Axes.parseDomainAxis("chart;;5;2").getOffset());
		assertNull(Axes.parseDomainAxis("time;Time"));
		assertNull(Axes.parseDomainAxis(null));
	}

}
