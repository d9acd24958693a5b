/*
 * Writes ser.xml, a serializer.java document with an impl field and properties rows a and b, and
 * rec.xml, a scripted reader, into local/vol of a Backend. It then queries the element file system
 * of endpoint -15 through the /ide client. Every request goes through fs, which numbers it, waits
 * for the answer with that number, and fails if a second answer with the same number is already
 * waiting. i1 of each answer holds the element type, which the tests compare with
 * ElementFsServer's constants. Fragments address a field (#impl) or a row (#properties-b).
 */
package de.brariro.impulse.html.backend;

import static de.brariro.impulse.html.backend.Backend.msg;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The element file system (endpoint -15) over the local preference folder set by /ide init, on a
 * generic XML preference documents that hold a Java serializer and a scripted reader preference cell.
 */
class ElementFsIT {

	static final String DOC = "prefs://local/vol/ser.xml";
	static Backend backend;
	static Backend.Client ide;
	static Path file;
	static int request = 100;

	@BeforeAll
	static void init() throws Exception {
		backend = new Backend();
		file = backend.dir.resolve("local/vol/ser.xml");
		Files.createDirectories(file.getParent());
		Files.writeString(file, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<serializer.java name=\"Csv\"><impl>public class A {}</impl>"
				+ "<properties><a>1</a><b>2</b></properties></serializer.java>\n");
		Files.writeString(file.resolveSibling("rec.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<reader.scripted name=\"Rec\"><script>thiz</script></reader.scripted>\n");
		ide = backend.initIde();
	}

	@AfterAll
	static void stop() throws Exception {
		backend.close();
	}

	/** Sends one request and returns its only answer. */
	static JSONObject fs(String op, String uri, Object... more) throws Exception {
		// The number is kept in r because the lambdas below need a value that the next request
		// does not change.
		int r = ++request;
		JSONObject m = msg(-15, op, "i0", r, "s1", uri);
		for (int i = 0; i < more.length; i += 2)
			m.put(more[i], more[i + 1]);
		ide.send(m);
		JSONObject answer = ide.answer(-15, r);
		// The check runs under the lock the client takes when it adds messages. It only finds a
		// duplicate that has already arrived.
		synchronized (ide.received) {
			assertFalse(ide.received.stream().anyMatch(o -> o.get("i0") != null && ((Number) o.get("i0")).intValue() == r), "second answer");
		}
		return answer;
	}

	static int type(JSONObject answer) {
		return ((Number) answer.get("i1")).intValue();
	}

	@Test
	void statAndReadVolumeDocumentFieldAndRow() throws Exception {
		JSONObject volume = fs("Stat", "prefs://local/vol");
		assertEquals(ElementFsServer.DIRECTORY, type(volume));
		// Folder entries in x2 start with a digit before the name, as "1ser.xml".
		assertTrue(((List<?>) volume.get("x2")).contains("1ser.xml"));
		assertEquals(ElementFsServer.FILE, type(fs("Stat", DOC)));
		JSONObject field = fs("Stat", DOC + "#impl");
		assertEquals(ElementFsServer.FIELD, type(field));
		// For a field, i2 is the length of its text: "public class A {}" has 17 characters, and
		// row b, holding "2", has 1.
		assertEquals("public class A {}".length(), ((Number) field.get("i2")).intValue());
		assertEquals(1, ((Number) fs("Stat", DOC + "#properties-b").get("i2")).intValue());

		assertEquals("public class A {}", fs("Read", DOC + "#impl").get("s2"));
		assertEquals("2", fs("Read", DOC + "#properties-b").get("s2"));
		JSONObject document = fs("Read", DOC);
		assertEquals(ElementFsServer.FILE, type(document));
		assertTrue(((String) document.get("s2")).contains("<serializer.java name=\"Csv\">"));

		// An unknown field of a known document and a uri of another scheme must both give NONE,
		// for Stat and for Read alike.
		for (String unknown : new String[] { DOC + "#nofield", "other://host/x#y" }) {
			assertEquals(ElementFsServer.NONE, type(fs("Stat", unknown)), unknown);
			assertEquals(ElementFsServer.NONE, type(fs("Read", unknown)), unknown);
		}
	}

	@Test
	void writeOfFieldAndRowIsReadSavedAndNotified() throws Exception {
		fs("Stat", DOC + "#impl");
		fs("Write", DOC + "#impl", "s2", "public class B {}");
		// Write sends a Notify on -15 naming the changed element. Only its start and end are
		// checked, so the text between the document and #impl may vary.
		String changed = (String) ide.await(-15, "Notify").get("s1");
		assertTrue(changed.startsWith(DOC) && changed.endsWith("#impl"), changed);
		assertEquals("public class B {}", fs("Read", DOC + "#impl").get("s2"));
		assertTrue(Files.readString(file).contains("public class B {}"));

		fs("Write", DOC + "#properties-a", "s2", "9");
		assertEquals("9", fs("Read", DOC + "#properties-a").get("s2"));
		String disk = Files.readString(file);
		// The row is changed in place: on disk, <a>9</a> must still come before <b>2</b>.
		assertTrue(disk.indexOf("<a>9</a>") > 0 && disk.indexOf("<a>9</a>") < disk.indexOf("<b>2</b>"), disk);
	}

	@Test
	void hierListsTheCellOfADocumentAndTheScriptFieldsOfACell() throws Exception {
		// Hier of the document lists its cell as "1Csv", and Hier of the cell's script field lists
		// "2script.js". Another scheme gives an empty list.
		assertEquals(List.of("1Csv"), fs("Hier", DOC).get("x1"));
		assertEquals(List.of("2script.js"), fs("Hier", "prefs://local/vol/rec.xml#script").get("x1"));
		assertEquals(List.of(), fs("Hier", "other://host/x").get("x1"));
	}
}
