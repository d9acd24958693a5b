package de.brariro.impulse.painttree.plan;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * A paint style read back from the text it is sent to the client as.
 */
class SimplePaintStyleTest {

	@Test
	void textFormParsesBack() {
		SimplePaintStyle style = new SimplePaintStyle();
		style.diagramType = 3;
		// 5 is binary 101, so mod 4 is set and mod 2 is not.
		style.mods = 5;
		style.valueFormat = "hex";
		SimplePaintStyle back = SimplePaintStyle.parse(style.toString());
		assertEquals(style, back);
		assertTrue(back.hasMod(4));
		assertFalse(back.hasMod(2));
		// Malformed text yields null, not an exception.
		assertNull(SimplePaintStyle.parse("3;x;a;b"));
	}

}
