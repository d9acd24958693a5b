/*
 * Writes XML as a stream of SAX events through a TransformerHandler instead of building a DOM
 * tree. newDocument configures the output, binds it to the target stream and starts the document;
 * callers then issue matching startElement and endElement calls with characters in between, and
 * finish with endDocument, which completes the output. Attributes come either from an
 * AttributesImpl made by newAttributes or from a flat key/value array.
 */
package de.brariro.toolkits.utils.xml;

import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class SaxWriterUtils {

  private static SAXTransformerFactory factory = (SAXTransformerFactory) SAXTransformerFactory.newInstance();

  /**
   * Returns null if no handler can be created, and a handler whose document was never started if a
   * later step throws. Passing true for omitStandAlone drops the XML declaration.
   */
  public static TransformerHandler newDocument(OutputStream target, boolean omitStandAlone, boolean format) {
    TransformerHandler writer = null;
    try {
      StreamResult streamResult = new StreamResult(target);
      writer = factory.newTransformerHandler();

      writer.getTransformer().setOutputProperty(OutputKeys.METHOD, "xml");
      writer.getTransformer().setOutputProperty(OutputKeys.STANDALONE, "yes");
      writer.getTransformer().setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      writer.getTransformer().setOutputProperty(OutputKeys.INDENT, format ? "yes" : "no");
      writer.getTransformer().setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitStandAlone ? "yes" : "no");
      // Sets four spaces per level for transformers that recognise this Apache property; it has
      // effect only when format is true.
      writer.getTransformer().setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

      writer.setResult(streamResult);
      writer.startDocument();
    } catch (TransformerConfigurationException | SAXException e) {
      // ignore
    }

    return writer;
  }

  public static void endDocument(TransformerHandler writer) throws SAXException {
    writer.endDocument();
  }

  public static Attributes newAttributes() {
    return new AttributesImpl();
  }

  /**
   * The cast means attributes must come from newAttributes or another AttributesImpl; each is
   * added with empty namespace and local name and type CDATA.
   */
  public static void addAttribute(Attributes attributes, String key, String value) {
    ((AttributesImpl) attributes).addAttribute("", "", key, "CDATA", value);
  }

  /**
   * keyValues holds alternating names and values, so {"id", "7", "lang", "de"} gives id="7"
   * lang="de"; an odd length throws ArrayIndexOutOfBoundsException on the last name, and a null
   * array writes no attributes.
   */
  public static void startElement(TransformerHandler writer, String key, String keyValues[]) throws SAXException {
    AttributesImpl atts = null;
    if (keyValues != null) {
      atts = new AttributesImpl();
      for (int i = 0; i < keyValues.length; i += 2) {
        atts.addAttribute("", "", keyValues[i], "CDATA", keyValues[i + 1]);
      }
    }
    startElement(writer, key, atts);
  }

  public static void startElement(TransformerHandler writer, String key, Attributes atts) throws SAXException {
    writer.startElement("", "", key, atts);
  }

  public static void startElement(TransformerHandler writer, String key) throws SAXException {
    writer.startElement("", "", key, null);
  }

  public static void endElement(TransformerHandler writer, String key) throws SAXException {
    writer.endElement("", "", key);
  }

  public static void characters(TransformerHandler writer, String text) throws SAXException {
    // Null text writes nothing, so the element stays empty.
    if (text != null)
      writer.characters(text.toCharArray(), 0, text.length());
  }

  public static void characters(TransformerHandler writer, char c) throws SAXException {
    writer.characters(new char[] { c }, 0, 1);
  }

  public static void characters(TransformerHandler writer, char[] chars, int start, int len) throws SAXException {
    if (chars != null)
      writer.characters(chars, start, len);
  }

  public static void characters(TransformerHandler writer, char[] chars) throws SAXException {
    if (chars != null)
      writer.characters(chars, 0, chars.length);
  }
}
