/*
 * Writes three Java preference documents and a scripted reader document into local/vol of a fresh
 * Backend, then sends editor assist requests to endpoint -16 through an /ide client. Each request
 * carries the uri in s1, the offset in i2, the text in s3, and more keys such as s6 for the
 * language. A counter shared by all tests numbers the requests, so each answer can be told apart.
 * The uri fragment names the field and its language, as in #impl/java or #script/js. An empty uri
 * with s6 picks the language on its own.
 */
package de.brariro.impulse.html.backend;

import static de.brariro.impulse.html.backend.Backend.msg;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Editor assistance (endpoint -16) for java on the Java serializer, producer and adaptor preference
 * cells, for jx expressions and for js through a scripted reader cell or the reader's script
 * context.
 */
class AssistIT {

	/**
	 * The trailing slash is cut off for the Stat of the folder in init.
	 */
	static final String VOL = "prefs://local/vol/";
	static Backend backend;
	static Backend.Client ide;
	static int request = 100;

	@BeforeAll
	static void init() throws Exception {
		backend = new Backend();
		Path vol = Files.createDirectories(backend.dir.resolve("local/vol"));
		for (String type : new String[] { "serializer.java", "producer.java", "cellAdaptor.java" })
			Files.writeString(vol.resolve(type + ".xml"), "<?xml version=\"1.0\"?>\n<" + type + " name=\"J\"><impl>public class A {}</impl></" + type + ">\n");
		Files.writeString(vol.resolve("rec.xml"), "<?xml version=\"1.0\"?>\n<reader.scripted name=\"R\"><script>thiz</script></reader.scripted>\n");
		ide = backend.initIde();
		// the front end reads an element through the file system before it edits it
		ide.send(msg(-15, "Stat", "i0", 1, "s1", VOL.substring(0, VOL.length() - 1)));
		// Waiting for this answer means the documents are loaded before any assist request is
		// sent.
		ide.answer(-15, 1);
	}

	@AfterAll
	static void stop() throws Exception {
		backend.close();
	}

	/** Sends one assist request (s1 uri, i2 offset, s3 text, more keys) and returns its answer. */
	static JSONObject assist(String op, String uri, int offset, String text, Object... more) throws Exception {
		// The pre-increment gives each request a new i0, which answer uses to pick out its reply.
		JSONObject m = msg(-16, op, "i0", ++request, "s1", uri, "i2", offset, "s3", text);
		// more holds key and value pairs, such as "s6", "jx".
		for (int i = 0; i < more.length; i += 2)
			m.put(more[i], more[i + 1]);
		ide.send(m);
		return ide.answer(-16, request);
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(JSONObject answer) {
		return (List<Map<String, Object>>) answer.get("x1");
	}

	static boolean proposes(JSONObject answer, String text) {
		// A proposal matches when its te text starts with the given text, so "length()" matches
		// any proposal that begins with it.
		return list(answer).stream().anyMatch(p -> String.valueOf(p.get("te")).startsWith(text));
	}

	@Test
	void javaOnTheJavaPreferenceCells() throws Exception {
		for (String type : new String[] { "serializer.java", "producer.java", "cellAdaptor.java" }) {
			// Each Java cell type must report the String assigned to an int as exactly one
			// diagnostic, with se 4 and a message about incompatible types.
			List<Map<String, Object>> errors = list(assist("Diagnostics", VOL + type + ".xml#impl/java", 0, "public class A { int x = \"s\"; }"));
			assertEquals(1, errors.size(), type);
			assertEquals(4L, errors.get(0).get("se"));
			assertTrue(((String) errors.get(0).get("me")).contains("incompatible types"), type);
		}
		String uri = VOL + "serializer.java.xml#impl/java";
		String completion = "public class A {\n  void f() {\n    String s = \"a\";\n    s.\n  }\n}\n";
		// The offset is just after "s.", so the completion asks for members of the String s.
		assertTrue(proposes(assist("Completions", uri, completion.indexOf("s.") + 2, completion), "length()"));

		String src = "import java.util.List;\nimport java.util.Map;\npublic class A {\n  int count;\n  Map<String,String> m;\n"
				+ "  void f() { count = count + 1; s(); }\n  String s() { return \"a\"; }\n}\n";
		// This is the read of count in "count = count + 1". Definition must point at "int count",
		// and References must give the write and this read, each 5 characters long, the length of
		// "count".
		int use = src.indexOf("count + 1");
		assertTrue(((String) assist("Hover", uri, src.indexOf("s();"), src).get("s1")).contains("s()"));
		assertEquals((long) src.indexOf("int count"), assist("Definition", uri, use, src).get("i1"));
		assertEquals(List.of(Map.of("offset", (long) src.indexOf("count ="), "length", 5L), Map.of("offset", (long) use, "length", 5L)),
				list(assist("References", uri, use, src, "t1", true)));
		String organized = (String) assist("OrganizeImports", uri, 0, src).get("s1");
		// List is unused and Map is used by the field m, so only the Map import may stay.
		assertTrue(organized.contains("import java.util.Map;") && !organized.contains("java.util.List"), organized);
		assertEquals("public class A {\n\n    int x;\n}\n", assist("Format", uri, 0, "public class A{int x;}").get("s1"));
	}

	@Test
	void jxExpressionsAreChecked() throws Exception {
		// "a = 1 +" is incomplete, so it gives one error with se 4. A full sequence gives none,
		// and jx completion gives an empty list.
		List<Map<String, Object>> errors = list(assist("Diagnostics", "", 0, "a = 1 +", "s6", "jx"));
		assertEquals(1, errors.size());
		assertEquals(4L, errors.get(0).get("se"));
		assertEquals(List.of(), list(assist("Diagnostics", "", 0, "a = 1 + 2; a * 3", "s6", "jx")));
		assertEquals(List.of(), list(assist("Completions", "", 3, "a = 1", "s6", "jx")));
	}

	@Test
	void jsSeesTheScriptContextOfAReader() throws Exception {
		String script = "var x = 1;\nthiz.";
		assertTrue(proposes(assist("Completions", VOL + "rec.xml#script/js", script.length(), script), "run("));
		assertTrue(proposes(assist("Completions", "", script.length(), script, "s6", "js"), "run("));
		// "x();\n" has 5 characters and "in." 3 more, so offset 8 is just after the dot.
		assertTrue(proposes(assist("Completions", "", 8, "x();\nin.", "s6", "js"), "read("));
	}
}
