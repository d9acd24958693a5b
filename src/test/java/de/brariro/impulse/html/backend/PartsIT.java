package de.brariro.impulse.html.backend;

import static de.brariro.impulse.html.backend.Backend.msg;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The /parts jobs: parts of the bundle's plugin.xml opened by a client, their documents, events,
 * links and commands, through the bundle started in Equinox.
 */
class PartsIT {

	static final String CONFIGURATION = "<serializer.configuration.default name=\"cfg\" description=\"first\"/>";

	static Backend backend;
	static Backend.Client ide;
	/** Documents written before any test lists their folder. */
	static String deleteUri, scriptUri;

	@BeforeAll
	static void init() throws Exception {
		backend = new Backend();
		deleteUri = document("delete.xml", "<writer.scripted name=\"w\"><Writer.configuration.scripted.cell name=\"c\"/></writer.scripted>");
		scriptUri = document("script.xml", "<writer.scripted name=\"s\"><script>writerScript</script></writer.scripted>");
		ide = backend.initIde();
	}

	@AfterAll
	static void stop() throws Exception {
		backend.close();
	}

	/** A preference document of the local folder holding the cells. */
	static String document(String name, String cells) throws Exception {
		Path file = backend.dir.resolve("local/parts/" + name);
		Files.createDirectories(file.getParent());
		Files.writeString(file, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + cells + "\n");
		return "prefs://local/parts/" + name;
	}

	/** Opens the part of the descriptor on a /parts socket of its own. */
	static Backend.Client open(String descriptor, String... uris) throws Exception {
		Backend.Client parts = backend.connect("/parts");
		JSONObject init = msg(0, "init", "s0", descriptor, "s1", descriptor);
		for (int i = 0; i < uris.length; i++)
			init.put("s" + (i + 2), uris[i]);
		parts.send(init);
		return parts;
	}

	/** The id of the next control of the class announced with "!". */
	static int control(Backend.Client parts, String className) throws InterruptedException {
		return id(parts.await(m -> "!".equals(m.get("op")) && className.equals(m.get("s0"))));
	}

	/** The id of the composite the part puts on the root composite -1. */
	static int root(Backend.Client parts) throws InterruptedException {
		return id(parts.await(m -> "!".equals(m.get("op")) && Long.valueOf(-1).equals(m.get("o1"))));
	}

	static int id(JSONObject m) {
		return ((Number) m.get("id")).intValue();
	}

	/** Waits for the control to show the text. */
	static void shows(Backend.Client parts, int control, String text) throws InterruptedException {
		parts.await(m -> id(m) == control && "Text".equals(m.get("op")) && text.equals(m.get("s0")));
	}

	/** The client types the text into the control and leaves it. */
	static void type(Backend.Client parts, int control, String text) throws Exception {
		parts.send(msg(control, "Text", "s0", text), msg(control, "Focus", "t0", false));
	}

	/** Every frame received is a JSON array. */
	static void framesAreJson(Backend.Client parts) {
		synchronized (parts.received) {
			for (String frame : parts.frames)
				assertTrue(JSONValue.parse(frame) instanceof JSONArray, frame);
		}
	}

	@Test
	void editorEditsSavesRevertsAndSavesAsItsDocument() throws Exception {
		String uri = document("edit.xml", CONFIGURATION);
		Backend.Client editor = open("de.brariro.toolkits.part.editor", uri);
		int description = control(editor, "TlkTextBox");
		shows(editor, description, "first");

		type(editor, description, "second");
		assertEquals(true, editor.await(0, "Dirty").get("t0"));
		editor.send(msg(0, "Save", "i0", 1));
		assertEquals(true, editor.answer(0, 1).get("t1"));
		assertTrue(Files.readString(backend.dir.resolve("local/parts/edit.xml")).contains("description=\"second\""));

		type(editor, description, "third");
		assertEquals(true, editor.await(0, "Dirty").get("t0"));
		editor.send(msg(0, "Revert", "i0", 2));
		assertEquals(true, editor.answer(0, 2).get("t1"));
		shows(editor, description, "second");

		Path copy = backend.dir.resolve("copy.xml");
		editor.send(msg(0, "SaveAs", "i0", 3, "s1", copy.toUri().toString()));
		assertEquals(true, editor.answer(0, 3).get("t1"));
		assertTrue(Files.readString(copy).contains("description=\"second\""));
		framesAreJson(editor);

		// a part that is no editor
		Backend.Client part = open("de.brariro.toolkits.part.dialogs");
		part.send(msg(0, "Save", "i0", 4), msg(0, "Revert", "i0", 5), msg(0, "SaveAs", "i0", 6, "s1", copy.toUri().toString()));
		for (int request = 4; request <= 6; request++)
			assertEquals(false, part.answer(0, request).get("t1"));
	}

	@Test
	void viewAndCellDialogShowControlsTakeEventsAndDispose() throws Exception {
		String uri = document("dialog.xml", "<serializer.builtin name=\"reader\">" + CONFIGURATION + "</serializer.builtin>");
		// the client's first file system request loads the preference documents
		ide.send(msg(-15, "Stat", "i0", 1, "s1", uri));
		ide.answer(-15, 1);
		// the dialog of the cell type on the cell of the document
		Backend.Client dialog = open("serializer.configuration.default", uri + "?cfg");
		int dialogRoot = root(dialog);
		shows(dialog, control(dialog, "TlkTextBox"), "first");
		Backend.Client view = open("de.brariro.toolkits.part.view");
		int viewRoot = root(view);
		control(view, "TlkSash");

		for (Backend.Client parts : new Backend.Client[] { dialog, view }) {
			// the part takes the events and still answers
			parts.send(msg(0, "Activation", "t0", true), msg(0, "Visibility", "t0", true), msg(0, "Ask", "i0", 1, "s1", "Question", "x2", new JSONArray()));
			assertEquals("", parts.answer(0, 1).get("s1"));
			parts.send(msg(0, "Dispose"));
		}
		// disposing the part disposes its composite
		dialog.await(m -> id(m) == dialogRoot && "#".equals(m.get("op")));
		view.await(m -> id(m) == viewRoot && "#".equals(m.get("op")));
		framesAreJson(dialog);
		framesAreJson(view);
	}

	@Test
	void scriptedWriterDialogShowsItsScript() throws Exception {
		ide.send(msg(-15, "Stat", "i0", 8, "s1", scriptUri));
		ide.answer(-15, 8);
		Backend.Client dialog = open("writer.scripted", scriptUri + "?");
		dialog.await(m -> "Text".equals(m.get("op")) && "writerScript".equals(m.get("s0")));
	}

	@Test
	void helpAndHttpLinksOnThePartCompositesGoToTheIdeBrowser() throws Exception {
		Backend.Client parts = open("de.brariro.toolkits.part.view");
		control(parts, "TlkSash");
		parts.send(msg(-1, "AnchorSelection", "s0", "https://example.org/a", "i1", 1));
		assertEquals("https://example.org/a", ide.await(-11, "Browser").get("s3"));
		parts.send(msg(-2, "AnchorSelection", "s0", "help://${APP}/page.html", "i1", 1));
		JSONObject help = ide.await(-11, "Browser");
		assertEquals("de.brariro.help", help.get("s0"));
		assertEquals("help://impulse/page.html", help.get("s3"));
	}

	/** The id of the next tool or menu item that shows the text. */
	static int item(Backend.Client parts, String text) throws InterruptedException {
		return id(parts.await(m -> "Text".equals(m.get("op")) && text.equals(m.get("s1"))));
	}

	@Test
	void toolbarAndMenuRunThePartsCommands() throws Exception {
		Backend.Client view = open("de.brariro.toolkits.part.view");
		int sync = item(view, "Sync Input");
		item(view, "Refresh Input");
		item(view, "Sync Selection");
		int config = item(view, "Configuration");
		int preferences = item(view, "Preferences");
		// the toolbar asks the part for the state of its check items
		view.await(m -> id(m) == sync && "Selection".equals(m.get("op")) && Boolean.TRUE.equals(m.get("t0")));

		view.send(msg(preferences, "Selection", "t0", true));
		ide.await(-11, "Preferences");

		// the configuration dialog on the part's preferences opens in the part's dialog container
		view.send(msg(config, "Selection", "t0", true));
		int panel = control(view, "TlkPanel");
		view.await(m -> "!".equals(m.get("op")) && Long.valueOf(panel).equals(m.get("o1")));
		view.await(m -> "Label".equals(m.get("op")) && "de.brariro.toolkits.part.view".equals(m.get("s0")));
		framesAreJson(view);
	}

	@Test
	void aboutMenuItemOpensTheAboutDialogWithTheAboutTextOfIdeInit() throws Exception {
		Backend.Client view = open("de.brariro.toolkits.part.view");
		view.send(msg(item(view, "About"), "Selection", "t0", true));
		String about = (String) view.await(m -> "Html".equals(m.get("op"))).get("s0");
		// s4 of /ide init joined with the bundle's about.html
		assertTrue(about.startsWith("About<hr/><p>de.brariro.impulse.html.backend 1.0.0</p><ul><li>"), about);
	}

	@Test
	void deleteButtonOfACellTableAsksTheIdeAndTheYesAnswerRemovesTheSelectedCell() throws Exception {
		ide.send(msg(-15, "Stat", "i0", 7, "s1", deleteUri));
		ide.answer(-15, 7);
		// the dialog of the root cell: its configurations table with the add, insert and delete buttons after it
		Backend.Client dialog = open("writer.scripted", deleteUri + "?");
		int table = control(dialog, "TlkTable");
		int delete = 0;
		for (int i = 0; i < 3; i++)
			delete = id(dialog.await(m -> "!".equals(m.get("op")) && "TlkButton".equals(m.get("s0")) && id(m) > table));
		dialog.await(m -> id(m) == table && "Rows".equals(m.get("op")) && Long.valueOf(1).equals(m.get("i0")));

		dialog.send(msg(table, "Selection", "x0", JSONValue.parse("{\"ro\":[1,0,0,0],\"co\":[0,-1]}")), msg(delete, "Selection", "t0", true));
		JSONObject question = ide.await(-11, "Question");
		assertEquals(List.of("No", "Yes"), question.get("x3"));
		ide.send(msg(-11, "Question", "i0", question.get("i0"), "i1", 1));
		dialog.await(m -> id(m) == table && "Rows".equals(m.get("op")) && Long.valueOf(0).equals(m.get("i0")));
	}
}
