/*
 * Drives the /ide socket of one backend shared by every test of the class, with /parts connected
 * first. The setup sends init with a preference scope, folder URIs and texts, then waits for a
 * scope log line. Each test then sends execute messages whose s0 names the run, s1 holds the
 * expression and s2 the working path, and it reads the console lines tagged with that name.
 */
package de.brariro.impulse.html.backend;

import static de.brariro.impulse.html.backend.Backend.msg;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The /ide jobs init and execute, through the bundle started in Equinox.
 */
class IdeIT {

	/**
	 * Created once in init and closed once in stop, so all tests share the same backend state.
	 */
	static Backend backend;
	static Backend.Client ide;
	static Backend.Client parts;

	@SuppressWarnings("unchecked")
	@BeforeAll
	static void init() throws Exception {
		backend = new Backend();
		// Connected before /ide init; the first test expects this socket to take part requests
		// once init is done.
		parts = backend.connect("/parts");
		ide = backend.connect("/ide");
		JSONObject scopes = new JSONObject();
		scopes.put("de.brariro.test.Prefs", 2);
		ide.send(msg(0, "init", "x0", scopes, "s1", backend.dir.resolve("local").toUri().toString(), "s2",
				backend.dir.resolve("ws").toUri().toString(), "s3", backend.dir.resolve("global").toUri().toString(), "s4", "About", "s5",
				"Imprint", "s6", "Readme", "s7", "Changelog"));
		backend.awaitLog("Set preference scope:");
	}

	@AfterAll
	static void stop() throws Exception {
		backend.close();
	}

	@Test
	void initCreatesFoldersAndSetsScopes() throws Exception {
		for (String folder : new String[] { "local/.hints", "local/.files", "ws", "global/.hints" })
			assertTrue(Files.isDirectory(backend.dir.resolve(folder)), folder);
		assertTrue(backend.awaitLog("Set preference scope:").contains("prefs://ws/de.brariro.test.Prefs"));
		ide.send(msg(0, "execute", "s0", "texts", "s1", "Class.forName(\"de.brariro.toolkits.pattern.registry.Registry\").texts.getText(\"de.brariro.impulse.platform.changelog\")", "s2", "/work"));
		// Changelog is s7 of init, so the registry text comes from the init message.
		assertTrue(ide.console("texts", "Expression result").endsWith(";Changelog"));
		// the parts socket waited for init and now takes part requests
		parts.send(msg(0, "Save", "i0", 3));
		// No part was opened on this socket, so Save answers t1 false.
		assertEquals(false, parts.answer(0, 3).get("t1"));
	}

	@Test
	void executeWritesResultAndTimeToTheConsole() throws Exception {
		ide.send(msg(0, "execute", "s0", "calc", "s1", "pwd.length() + 6 * 7", "s2", "/work"));
		assertEquals("de.brariro.console", ide.await(-11, "Console").get("s0"));
		// "/work" has 5 characters, and 5 + 6 * 7 = 47, so pwd is the s2 path.
		assertTrue(ide.console("calc", "Expression result").endsWith(";47"));
		ide.console("calc", "Used time");
		assertEquals("de.brariro.console", ide.await(-11, "ConsoleShow").get("s0"));
		ide.send(msg(0, "execute", "s0", "bad", "s1", "1 + * 2", "s2", "/work"));
		// Column 4 is the misplaced "*".
		assertTrue(ide.console("bad", "ERROR").contains("Line 1, Col 4"));
	}

	@Test
	void executeKeepsTheFractionOfAnIntTimesADoubleAndRunsAnElseOnlyForItsOwnIf() throws Exception {
		ide.send(msg(0, "execute", "s0", "mixed", "s1", "2 * 1.5", "s2", "/work"));
		assertTrue(ide.console("mixed", "Expression result").endsWith(";3.0"));
		ide.send(msg(0, "execute", "s0", "else", "s1", "s = ''; if (false) s = s + 'a'; if (true) s = s + 'b' else s = s + 'c'; s", "s2", "/work"));
		// The first if adds nothing and the else binds to the second if, leaving "b".
		assertTrue(ide.console("else", "Expression result").endsWith(";b"));
	}

	@Test
	void executeContinuesAndLeavesAForLoopOnContinueAndBreak() throws Exception {
		ide.send(msg(0, "execute", "s0", "for", "s1", "n = 0; s = 0; for (n < 5) { n = n + 1; if (n == 2) continue; if (n == 4) break; s = s + n; }; s", "s2", "/work"));
		// n=1 gives s=1, n=2 skips, n=3 gives s=4, and n=4 breaks, so the result is 4.
		assertTrue(ide.console("for", "Expression result").endsWith(";4"));
	}

	@Test
	void longExecutionShowsProgressAndIsCanceledByTheClient() throws Exception {
		ide.send(msg(0, "execute", "s0", "loop", "s1", "n = 0; while (true) { n = n + 1; }; n", "s2", "/work"));
		JSONObject progress = ide.await(m -> "Progress".equals(m.get("op")) && Long.valueOf(0).equals(m.get("i1")));
		assertEquals("loop", progress.get("s2"));
		// Sending the progress id back on -11 cancels the endless loop, and Used time confirms the
		// run ended.
		ide.send(msg(-11, "Progress", "i0", progress.get("i0")));
		ide.console("loop", "Used time");
	}
}
