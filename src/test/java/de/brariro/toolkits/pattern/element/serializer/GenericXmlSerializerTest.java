/*
 * Round-trips cell trees through the generic XML writer and reader, both found by id in
 * Elements.serializers after register adds them. write wraps the root in a Cover and writes it to
 * a byte array. read checks that the reader accepts the bytes for the prefs scheme and the cell
 * type, then runs it and returns the rebuilt root. The tests compare names, strings, booleans,
 * string arrays and two-dimensional arrays, and check that input that is not XML is not accepted.
 */
package de.brariro.toolkits.pattern.element.serializer;

import static org.junit.jupiter.api.Assertions.*;

import de.brariro.toolkits.pattern.element.Cover;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.presenter.ReportCell;
import de.brariro.toolkits.pattern.presenter.ReportInput;
import de.brariro.toolkits.pattern.print.PrintConfigurationCell;
import de.brariro.toolkits.pattern.print.PrintEnginePreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The generic XML writer and reader, found by id as the preference element finds them.
 */
class GenericXmlSerializerTest {

	/**
	 * These ids find the descriptors registered below for GenericXmlReader and GenericXmlWriter.
	 */
	static final String READER = "de.brariro.serializer.genericXmlReader";
	static final String WRITER = "de.brariro.serializer.genericXmlWriter";

	@BeforeAll
	static void register() {
		// All four cell classes must be registered before reading, so the reader can recreate
		// typed cells, as the instanceof check and the casts show.
		Elements.cells.loadAdditional(PrintEnginePreferences.class);
		Elements.cells.loadAdditional(PrintConfigurationCell.class);
		Elements.cells.loadAdditional(ReportCell.class);
		Elements.cells.loadAdditional(ReportInput.class);
		Elements.serializers.loadAdditional(new SerializerDescriptor(null, null, GenericXmlReader.class));
		Elements.serializers.loadAdditional(new SerializerDescriptor(null, null, GenericXmlWriter.class));
	}

	static byte[] write(ICell root) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ICover cover = new Cover();
		cover.setCell(root);
		// The writer descriptor makes a writer on the stream, which writes the whole cover with no
		// progress given.
		Elements.serializers.get(WRITER).newInstance(out).write(null, cover, 0);
		return out.toByteArray();
	}

	static ICell read(byte[] xml, String cellType) {
		InputStream in = new ByteArrayInputStream(xml);
		ISerializerDescriptor reader = Elements.serializers.get(READER);
		// The same stream goes first to isApplicable and then to the reader. The check must
		// therefore leave the input the reader needs.
		assertTrue(reader.isApplicable("prefs", null, cellType, in));
		// run(null) reads with no progress and returns a cover whose cell is the rebuilt root.
		ICover cover = reader.newInstance("prefs", null, cellType, null, null, in).run(null);
		return cover.getCell();
	}

	@Test
	void preferenceDocumentReadsBackWithTheSameValues() {
		PrintEnginePreferences prefs = new PrintEnginePreferences();
		prefs.setName("print");
		PrintConfigurationCell a = new PrintConfigurationCell();
		a.setName("html");
		a.engine = "engine.html";
		// a's defaults true and enabled false differ from b, which leaves enabled unset and reads
		// back true, so both boolean values are covered.
		a.defaults = true;
		a.enabled = false;
		// long text goes into an element of its own, not an attribute
		a.settings = "<settings>" + "x & y < z ".repeat(20) + "</settings>";
		// The parameter pairs form a two-dimensional array; assertArrayEquals compares it element
		// by element.
		a.parameter = new String[][] { { "page", "A4" }, { "margin", "10" } };
		PrintConfigurationCell b = new PrintConfigurationCell();
		b.setName("pdf");
		b.engine = "engine.pdf";
		prefs.addChild(a);
		prefs.addChild(b);

		ICell read = read(write(prefs), PrintEnginePreferences.TYPE);

		assertTrue(read instanceof PrintEnginePreferences);
		assertEquals("print", read.getName());
		assertEquals(2, read.getChildren().size());
		PrintConfigurationCell ra = (PrintConfigurationCell) read.getChildren().get(0);
		PrintConfigurationCell rb = (PrintConfigurationCell) read.getChildren().get(1);
		assertEquals("html", ra.getName());
		assertEquals("engine.html", ra.engine);
		assertTrue(ra.defaults);
		assertFalse(ra.enabled);
		assertEquals(a.settings, ra.settings);
		assertArrayEquals(a.parameter, ra.parameter);
		assertEquals("pdf", rb.getName());
		assertEquals("engine.pdf", rb.engine);
		assertTrue(rb.enabled);
		// A null array stays null after reading.
		assertNull(rb.parameter);
	}

	@Test
	void stringArraysReadBackAndNonXmlIsNotApplicable() {
		ReportCell report = new ReportCell();
		report.printEngine = "other";
		ReportInput input = new ReportInput();
		input.inputs = new String[] { "a.vcd", "b.vcd" };
		report.addChild(input);

		// With null as the cell type, the reader still returns a ReportCell, as the cast shows.
		ICell read = read(write(report), null);
		assertEquals("other", ((ReportCell) read).printEngine);
		assertArrayEquals(input.inputs, ((ReportInput) read.getChildren().get(0)).inputs);

		// Plain text is not accepted by the reader.
		assertFalse(Elements.serializers.get(READER).isApplicable("x", null, null, new ByteArrayInputStream("no xml".getBytes())));
	}
}
