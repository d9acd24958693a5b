/*
 * Fixes the parsing rules of Utils. Surrounding spaces are allowed and the decode prefixes apply,
 * so 0x2A is 42 and a leading 0 means octal (010 is 8); bad or null text gives the fallback.
 * parseValue must yield the class that typeOfValue names, and inRange includes its bounds only
 * when the flag is true.
 */
package de.brariro.toolkits.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Parsing rules of {@link Utils} that the property model and the channel rest on.
 */
class UtilsTest {

	@Test
	void parsesNumbersWithDecodeRulesAndFallsBack() {
		assertEquals(42, Utils.parseInt(" 0x2A ", -1));
		assertEquals(8, Utils.parseInt("010", -1));
		assertEquals(-1, Utils.parseInt("abc", -1));
		assertEquals(-1, Utils.parseInt(null, -1));
		assertEquals(7L, Utils.parseLong("7", 0));
	}

	@Test
	void parseValueAndTypeOfValueAgree() {
		for (String s : new String[] { "42", "0x2A", "true", "FALSE", "007abc" })
			assertEquals(Utils.typeOfValue(s), Utils.parseValue(s, null).getClass(), s);
		assertEquals("7abc", Utils.parseValue("007abc", null));
		assertEquals(42L, Utils.parseValue("0x2A", null));
	}

	@Test
	void checksRangesInclusively() {
		assertTrue(Utils.checkInt("5", 1, 5).isOk());
		assertFalse(Utils.checkInt("6", 1, 5).isOk());
		assertFalse(Utils.checkInt("x", 1, 5).isOk());
		assertTrue(Utils.inRange(5, 1, 5, true));
		assertFalse(Utils.inRange(5, 1, 5, false));
	}
}
