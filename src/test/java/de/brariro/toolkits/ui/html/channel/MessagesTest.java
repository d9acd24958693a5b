/*
 * Checks the channel's message encoding round-trip through JSON. Argument keys combine a type
 * letter with the argument's position, null arguments leave no key, and readers give defaults for
 * absent keys.
 */
package de.brariro.toolkits.ui.html.channel;

import static org.junit.jupiter.api.Assertions.*;

import de.brariro.toolkits.pattern.json.Json;

import org.junit.jupiter.api.Test;

/**
 * The channel's message encoding: keys of type letter and position, and the readers' defaults.
 */
class MessagesTest {

	@Test
	void argumentsAreKeyedByTypeAndPositionAndArraysGoAsJson() {
		Object m = Messages.create(5, "set", 3, 7L, 1.5, "a", true, null, new String[][] { { "k", "v" } });
		Object back = Json.parse(Json.stringify(m));
		// The nested String array at position 6 is stored under "x6" as a JSON array.
		assertEquals("[[\"k\",\"v\"]]", Json.stringify(Json.get(back, "x6")));
		// The null at position 5 produces no key at all.
		assertFalse(Json.has(back, "s5"));
		assertEquals(5, Messages.getRef(back));
		assertEquals("set", Messages.op(back));
		assertEquals(3, Messages.i0(back));
		assertEquals(7L, Messages.l1(back));
		assertEquals("a", Messages.s3(back));
		assertTrue(Messages.t4(back));
		// Reading an absent key gives null for a string and 0 for an int.
		assertNull(Messages.s5(back));
		assertEquals(0, Messages.i5(back));
	}
}
