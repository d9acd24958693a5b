/*
 * Checks that each SystemLog entry point hands its arguments to the hook registered for
 * ISystemLog. The hook receives the level matching the method called, and the arguments arrive as
 * the same array, unchanged.
 */
package de.brariro.toolkits.pattern.systemLog;

import static org.junit.jupiter.api.Assertions.*;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.hooks.Hooks;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Log lines reach the hook registered for ISystemLog with their level.
 */
class SystemLogTest {

	@Test
	void linesReachTheRegisteredHookWithTheirLevel() {
		List<Integer> levels = new ArrayList<>();
		List<Object[]> lines = new ArrayList<>();
		Hooks.set(ISystemLog.class, (ISystemLog) (level, o) -> {
			levels.add(level);
			lines.add(o);
		});
		// The instance is cleared after the hook is set; the assertions below show that the calls
		// then reach that hook.
		SystemLog.instance = null;
		RuntimeException error = new RuntimeException();
		SystemLog.info("i");
		SystemLog.warning("w", 1);
		SystemLog.major("m");
		SystemLog.error("e", error);
		SystemLog.log("message", error, "plugin");
		// Both error and log arrive at the ERROR level.
		assertEquals(List.of(Utils.INFO, Utils.WARNING, Utils.MAJOR, Utils.ERROR, Utils.ERROR), levels);
		assertArrayEquals(new Object[] { "w", 1 }, lines.get(1));
		assertArrayEquals(new Object[] { "message", error, "plugin" }, lines.get(4));
	}
}
