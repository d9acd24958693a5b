/*
 * Serializes an XML document to an output stream by pushing SAX events through a
 * TransformerHandler. newDocument configures the serializer and opens the document. Callers then
 * issue nested startElement/endElement calls with characters between them, and close with
 * endDocument, which completes the output. Every element is named only by its qualified name, with
 * empty namespace URI and local name.
 */
package de.brariro.toolkits.xml;

import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Utilities for simple SAX handling
 *
 */
public class SaxWriterUtils {

	/**
	 * The cast is needed because newTransformerHandler exists only on SAXTransformerFactory; this
	 * one factory serves every call.
	 */
	private static SAXTransformerFactory factory = (SAXTransformerFactory) SAXTransformerFactory.newInstance();

	/**
	 * Start a new xml document written to an output stream
	 * @param out The target stream
	 * @param omitDeclaration Omit the xml declaration if true
	 * @param indent Indent the output if true
	 * @return The handler to write the document with, or null on failure
	 */
	public static TransformerHandler newDocument(OutputStream out, boolean omitDeclaration, boolean indent) {
		TransformerHandler hd=null;
		try {
			StreamResult streamResult = new StreamResult(out);
			// A handler with no stylesheet copies the incoming events unchanged to the result.
			hd = factory.newTransformerHandler();
			Transformer serializer = hd.getTransformer();
			serializer.setOutputProperty(OutputKeys.METHOD, "xml");
			serializer.setOutputProperty(OutputKeys.STANDALONE, "yes");
			serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			serializer.setOutputProperty(OutputKeys.INDENT, indent?"yes":"no");
			serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitDeclaration?"yes":"no");
			// This processor-specific key sets the indent width to four spaces; it only matters
			// when INDENT is "yes".
			serializer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			// The result must be set before startDocument sends the first event to the handler.
			hd.setResult(streamResult);
			hd.startDocument();
		} catch (TransformerConfigurationException | SAXException e) {
		}
		// If creating the handler fails, null is returned; if startDocument fails, the handler is
		// returned anyway.
		return hd;
	}	

	public static void endDocument(TransformerHandler hd) throws SAXException {
		hd.endDocument();
	}
	
	public static void startElement(TransformerHandler hd, String name, String[] attributes) throws SAXException {
		AttributesImpl atts = null;
		// The array holds alternating names and values, so {"id","7","type","a"} gives id="7"
		// type="a". A null array passes no attributes.
		if (attributes != null) {
			atts = new AttributesImpl();
			// attributes are given as name/value pairs
			for (int i = 0; i < attributes.length; i += 2)
				atts.addAttribute("", "", attributes[i], "CDATA", attributes[i + 1]);
		}
		startElement(hd, name, atts);
	}
	
	public static void startElement(TransformerHandler hd, String name, Attributes attributes) throws SAXException {
		hd.startElement("", "", name, attributes);
	}

	public static void startElement(TransformerHandler hd, String name) throws SAXException {
		hd.startElement("", "", name, null);
	}
	
	public static void endElement(TransformerHandler hd, String name) throws SAXException {
		hd.endElement("", "", name);
	}
	
	public static void characters(TransformerHandler hd, String text) throws SAXException {
		hd.characters(text.toCharArray(), 0, text.length());
	}	
	
	public static void characters(TransformerHandler hd, char text) throws SAXException {
		hd.characters(new char[]{text}, 0, 1);
	}	
	
	/**
	 * The last argument is passed on as a length, not an end index: from 2 and to 3 writes
	 * characters 2 through 4.
	 */
	public static void characters(TransformerHandler hd, char[] text, int from, int to) throws SAXException {
		hd.characters(text, from, to);
	}
	
	public static void characters(TransformerHandler hd, char[] text) throws SAXException {
		hd.characters(text,0, text.length);
	}
}
