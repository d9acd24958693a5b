/*
 * Starts one Backend with an /ide client and runs expressions through its execute message, with
 * the label in s0, the expression in s1 and the working folder in s2. Expressions load the Ide
 * class through the IDE prefix and call its dialog and clipboard methods. Each call must show up
 * on endpoint -11 as a message with the matching op. Progress messages follow an execution's life,
 * and results and times come from ConsoleStream lines that hold the execution's label.
 */
package de.brariro.impulse.html.backend;

import static de.brariro.impulse.html.backend.Backend.msg;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The IDE messages (endpoint -11) as the running program opens them: dialogs and the clipboard
 * from expressions of /ide execute, progress from long executions (the browser from links is
 * tested with the parts in PartsIT).
 */
class IdeMessagesIT {

	static final String IDE = "I = Class.forName(\"de.brariro.toolkits.pattern.ide.Ide\"); ";
	static Backend backend;
	static Backend.Client ide;

	@BeforeAll
	static void init() throws Exception {
		backend = new Backend();
		ide = backend.initIde();
	}

	@AfterAll
	static void stop() throws Exception {
		backend.close();
	}

	static void execute(String label, String expression) throws Exception {
		ide.send(msg(0, "execute", "s0", label, "s1", expression, "s2", "/work"));
	}

	static long usedTime(String label) throws InterruptedException {
		String line = ide.console(label, "Used time");
		// Console lines are split by ';'. The used time is the last field, parsed as a long, so
		// "...;4500" gives 4500.
		return Long.parseLong(line.substring(line.lastIndexOf(';') + 1));
	}

	@Test
	void dialogsCarryTitleTextAndOptionsAsArrays() throws Exception {
		execute("info", IDE + "I.openInformation(\"Info\", \"Text\")");
		JSONObject info = ide.await(-11, "Information");
		assertEquals("Info", info.get("s1"));
		assertEquals("Text", info.get("s2"));
		execute("warn", IDE + "I.openWarning(\"Warn\", \"Text\")");
		assertEquals("Warn", ide.await(-11, "Warning").get("s1"));
		execute("question", IDE + "I.openQuestion(\"Q\", \"Which?\", \"One,Two\".split(\",\"), null)");
		// "One,Two" split at the commas arrives as the x3 list ["One", "Two"]. The yes/no question
		// arrives with ["No", "Yes"].
		assertEquals(List.of("One", "Two"), ide.await(-11, "Question").get("x3"));
		execute("yesno", IDE + "I.openYesNoQuestion(\"Q\", \"Sure?\", null)");
		assertEquals(List.of("No", "Yes"), ide.await(-11, "Question").get("x3"));
		execute("input", IDE + "I.openInput(\"In\", \"Name\", \"value\", null, null)");
		JSONObject input = ide.await(-11, "Input");
		assertEquals("value", input.get("s3"));
		assertEquals(false, input.get("t4"));
		execute("file", IDE + "I.openFile(\"Open\", null, null)");
		assertEquals("Open", ide.await(-11, "File").get("s1"));
		execute("folder", IDE + "I.openFolder(\"Dir\", null, null)");
		assertEquals("Dir", ide.await(-11, "Folder").get("s1"));
	}

	@Test
	void progressOpensUpdatesAndClosesWithTheExecution() throws Exception {
		execute("wait", "Thread.sleep(Long.parseLong(\"4500\"))");
		// A Progress message with i1 0 opens the progress. Messages with the same i0 then follow,
		// with i1 1 for an update and -1 for the close.
		JSONObject open = ide.await(m -> "Progress".equals(m.get("op")) && Long.valueOf(0).equals(m.get("i1")));
		assertEquals("wait", open.get("s2"));
		Object id = open.get("i0");
		ide.await(m -> "Progress".equals(m.get("op")) && id.equals(m.get("i0")) && Long.valueOf(1).equals(m.get("i1")));
		ide.await(m -> "Progress".equals(m.get("op")) && id.equals(m.get("i0")) && Long.valueOf(-1).equals(m.get("i1")));
		assertTrue(usedTime("wait") >= 4500);
	}

	@Test
	void canceledExecutionThatGoesOnIsKilledThroughTheErrorDialog() throws Exception {
		execute("stuck", "Thread.sleep(Long.parseLong(\"60000\"))");
		JSONObject open = ide.await(m -> "Progress".equals(m.get("op")) && "stuck".equals(m.get("s2")));
		// Sending Progress back with the execution's id cancels it. The sleep goes on, so an Error
		// dialog offers "Kill thread". Answering it with i1 0 ends the execution well before
		// 60000.
		ide.send(msg(-11, "Progress", "i0", open.get("i0")));
		JSONObject error = ide.await(-11, "Error");
		assertEquals("stuck", error.get("s1"));
		assertEquals(List.of("Kill thread"), error.get("x3"));
		ide.send(msg(-11, "Error", "i0", error.get("i0"), "i1", 0));
		assertTrue(usedTime("stuck") < 60000);
	}

	@Test
	void clipboardGoesBothWays() throws Exception {
		execute("copy", IDE + "I.setCbText(\"copied\")");
		JSONObject text = ide.await(-11, "CbText");
		assertEquals("copied", text.get("s0"));
		assertEquals(true, text.get("t1"));
		execute("image", IDE + "I.setCbImage(\"hi\".getBytes())");
		// The bytes of "hi" are 104 and 105, and JSON carries them as longs.
		assertEquals(List.of(104L, 105L), ide.await(-11, "CbImage").get("x0"));

		// The client sends its clipboard text first, so getCbText in the next execution returns
		// "pasted".
		ide.send(msg(-11, "CbText", "s0", "pasted", "t1", true));
		execute("paste", IDE + "I.getCbText()");
		assertTrue(ide.console("paste", "Expression result").endsWith(";pasted"));
		// After a CbImage message with t1 true and no data, hasCbImage is false and the clipboard
		// text has length 0.
		ide.send(msg(-11, "CbImage", "t1", true));
		execute("pasteImage", IDE + "I.hasCbImage()");
		assertTrue(ide.console("pasteImage", "Expression result").endsWith(";false"));
		execute("pasteText", IDE + "I.getCbText().length()");
		assertTrue(ide.console("pasteText", "Expression result").endsWith(";0"));
	}
}
