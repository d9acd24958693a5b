/*
 * Tests the element model through two providers registered once for the class: one for prefs URIs
 * rooted in a temp folder and one for files, sharing a hints folder. register must run first,
 * since it also registers actives, the notifier, the note cell type and the generic XML reader and
 * writer globally in Elements. Each test builds its own notes document under a distinct URI, so
 * the tests don't share documents. They check client URI resolution, undo with dirty state,
 * listener events, save and reload, links, and clipboard constants.
 */
package de.brariro.toolkits.pattern.element;

import static org.junit.jupiter.api.Assertions.*;

import de.brariro.pattern.element.provider.preferences.LocalPreferenceElementProvider;
import de.brariro.toolkits.pattern.element.constant.ConstantByteArrayElement;
import de.brariro.toolkits.pattern.element.constant.TransferElement;
import de.brariro.toolkits.pattern.element.provider.file.FileElementProvider;
import de.brariro.toolkits.pattern.element.serializer.GenericXmlReader;
import de.brariro.toolkits.pattern.element.serializer.GenericXmlWriter;
import de.brariro.toolkits.pattern.element.serializer.SerializerDescriptor;
import de.brariro.toolkits.pattern.hooks.ActivesImplementation;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Element rules the /ide jobs rest on: URIs as the client sends them, field changes with undo and
 * their events, load and save of a document, links to cells, and the clipboard's constant elements.
 */
class ElementModelTest {

	/**
	 * Registers the cell type under the id test.note; text is the one field the tests change, save
	 * and compare.
	 */
	@CellAnnotation(id = "test.note")
	public static class NoteCell extends Cell {
		public String text;
	}

	@TempDir
	static Path dir;

	@BeforeAll
	static void register() throws Exception {
		ActivesImplementation.register();
		// Listeners are told by the notifier's worker, which runs only once actives are there.
		Elements.notifier = new ElementNotifier();
		Elements.cells.loadAdditional(NoteCell.class);
		// The reader and writer let note documents be stored and read back, which the save and
		// clipboard tests need.
		Elements.serializers.loadAdditional(new SerializerDescriptor(null, null, GenericXmlReader.class));
		Elements.serializers.loadAdditional(new SerializerDescriptor(null, null, GenericXmlWriter.class));
		File hints = Files.createDirectories(dir.resolve("hints")).toFile();
		// The anonymous subclass sets the provider id in an instance initializer; the two
		// providers get distinct ids.
		LocalPreferenceElementProvider prefs = new LocalPreferenceElementProvider() {
			{
				id = "test.localPreferences";
			}
		};
		// Prefs documents are stored under the prefs folder inside the temp dir.
		prefs.setRoot(Files.createDirectories(dir.resolve("prefs")).toFile());
		prefs.setHintRoot(hints);
		FileElementProvider files = new FileElementProvider() {
			{
				id = "test.file";
			}
		};
		files.setHintRoot(hints);
		Elements.providers.loadAdditional(prefs);
		Elements.providers.loadAdditional(files);
	}

	static NoteCell note(String name, String text) {
		NoteCell cell = new NoteCell();
		cell.setName(name);
		cell.text = text;
		return cell;
	}

	/** The document at the URI holding the cells notes > a > b. */
	static IDocument notes(String uri) {
		// Looks up the element for the URI and views it as a document. The Cover around root makes
		// notes the root cell that getCell() returns.
		IDocument document = Elements.getElement(uri).asDocument();
		NoteCell root = note("notes", "n"), a = note("a", "x");
		root.addChild(a);
		a.addChild(note("b", "y"));
		document.set(new Cover(root));
		return document;
	}

	@Test
	void clientUrisResolveToDocumentsFoldersAndCells() throws Exception {
		// Client URIs go through getInternalUri before lookup. ?a/b is a cell path below the root;
		// #text is a fragment that does not change the cell found, and a bare ? gives the root.
		IDocument prefs = notes("prefs://local/vol/uris");
		ICell b = prefs.getCell().getChild("a").getChild("b");
		assertSame(prefs, Elements.getElement(IElement.getInternalUri("prefs://local/vol/uris")));
		assertSame(prefs.getCell(), Elements.getElement(IElement.getInternalUri("prefs://local/vol/uris#text")));
		assertSame(prefs.getCell(), Elements.getElement(IElement.getInternalUri("prefs://local/vol/uris") + "?"));
		String uri = IElement.getInternalUri("prefs://local/vol/uris?a/b#text");
		assertSame(b, Elements.getElement(uri));
		// getFragmentSlice with index 0 gives the first part after #, here text.
		assertEquals("text", IElement.getFragmentSlice(uri, 0));
		// The cell's own URI comes back in client form, without the fragment.
		assertEquals("prefs://local/vol/uris?a/b", b.getUri());

		File file = Files.createFile(dir.resolve("doc.xml")).toFile();
		IDocument document = notes(IElement.getInternalUri("file://" + file.getPath()));
		assertEquals("file:" + file.getPath(), document.getUri());
		assertTrue(Elements.getElement(IElement.getInternalUri("file://" + dir)).isFolder());
		assertSame(document.getCell().getChild("a"), Elements.getElement(IElement.getInternalUri("file://" + file.getPath() + "?a#text")));
	}

	@Test
	void fieldModificationIsUndoneAndTracksDirty() {
		IDocument document = notes("prefs://local/vol/undo");
		NoteCell a = (NoteCell) document.getCell().getChild("a");
		// The modifier replaces a's text with "changed". Running it through a's undo context is
		// what lets undo restore "x".
		ElementFieldModifier modifier = new ElementFieldModifier(a, "text", ElementFieldModifier.MODIFICATION_REPLACE, "changed", false);

		a.getUndoContext().doIt(null, modifier);
		assertEquals("changed", a.text);
		// A change in a child cell makes the whole document dirty, and undoing it clears the dirty
		// flag again.
		assertTrue(document.isDirty());

		a.getUndoContext().undo(null, modifier);
		assertEquals("x", a.text);
		assertFalse(document.isDirty());
	}

	@Test
	void listenersHearTheFieldChange() throws Exception {
		IDocument document = notes("prefs://local/vol/events");
		ICell a = document.getCell().getChild("a");
		// Events come from the notifier's worker thread, so a blocking queue with a timed poll
		// waits for them instead of checking right after doIt.
		BlockingQueue<ElementModifierEvent> events = new LinkedBlockingQueue<>();
		document.addListener(new ElementListener() {
			@Override
			public void elementModified(ElementModifierEvent event) {
				events.add(event);
			}
		});

		// doIt is called on the modifier directly, not through an undo context, and still reaches
		// the document's listener.
		new ElementFieldModifier(a, "text", ElementFieldModifier.MODIFICATION_REPLACE, "z", false).doIt(null);

		// Two events are expected, applied first and then done; the done event names the changed
		// cell and field. A poll that times out gives null, and the assert then fails.
		ElementModifierEvent applied = events.poll(10, TimeUnit.SECONDS), done = events.poll(10, TimeUnit.SECONDS);
		assertTrue(applied.isTypeApplied());
		assertTrue(done.isTypeDone());
		assertSame(a, done.getCell());
		assertEquals("text", done.getFieldName());
	}

	@Test
	void documentSavesAndLoadsBack() {
		IDocument document = notes("prefs://local/vol/saved");
		boolean[] saved = new boolean[1];
		// saved[0] is already true when save returns, so here the callback runs before the call
		// ends.
		document.save(false, d -> saved[0] = true);
		assertTrue(saved[0]);

		// reset drops the cells in memory, so loadSync must rebuild them from what save stored.
		document.reset();
		assertFalse(document.hasCell());
		document.loadSync();

		NoteCell root = document.getCell(NoteCell.class);
		assertEquals("n", root.text);
		// get takes a slash-separated path of child names, here a/b.
		assertEquals("y", ((NoteCell) root.get("a/b")).text);
	}

	@Test
	void linkResolvesToItsCell() {
		IDocument document = notes("prefs://local/vol/links");
		ICell b = document.getCell().getChild("a").getChild("b");

		// A link built from the element form resolves on its own; one built from the cell form is
		// resolved against the given root cell.
		assertSame(b, Link.parse(new Link((IElement) b).toString()).resolveCell());
		assertSame(b, Link.parse(new Link(b).toString()).resolveCell(document.getCell()));
	}

	@Test
	void clipboardConstantsCarryCells() throws Exception {
		IDocument document = notes("prefs://local/vol/clipboard");
		ICell a = document.getCell().getChild("a");
		// copied XML text reads into cells
		IDocument text = new ConstantByteArrayElement(null, IElement.DOCUMENT, new String(document.getCellStream(null).readAllBytes())).asDocument();
		text.loadSync();
		assertEquals("x", ((NoteCell) text.getCell().getChild("a")).text);
		// a copied cell is pasted as a copy of it
		IElement transfer = TransferElement.create(List.<IElement>of(a)).get(0);
		ICell copy = (ICell) document.getCell().addChild(transfer, "a2", 0);
		assertNotSame(a, copy);
		assertEquals("y", ((NoteCell) copy.getChild("b")).text);
	}
}
