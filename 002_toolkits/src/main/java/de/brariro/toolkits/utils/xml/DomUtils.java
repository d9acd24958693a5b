/*
 * Builds, parses, serializes and queries W3C DOM trees through static helpers. Parsing methods
 * share one DocumentBuilderFactory whose external entity and DTD loading is switched off once in
 * the static initializer, and they return null instead of throwing when parsing or configuration
 * fails. Serialization creates a fresh Transformer per call and also returns null on any failure.
 * Builder methods add elements, text and attributes to a caller-supplied Document, and lookup
 * methods fall back to the root element whenever the passed element or parent is null.
 */
package de.brariro.toolkits.utils.xml;

import de.brariro.toolkits.core.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DomUtils {

  /**
   * Shared by every parsing method and configured once in the static block below, before any
   * builder is created from it.
   */
  private static DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

  // do not resolve external entities or DTDs while parsing
  static {
    // All three features share one try, so a factory that rejects one of them throws there and the
    // setFeature calls after it are skipped.
    try {
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    } catch (ParserConfigurationException e) {
    }
  }

  public static Document newDocument() {
    Document document = null;
    try {
      document = factory.newDocumentBuilder().newDocument();
    } catch (ParserConfigurationException e) {
    }
    return document;
  }

  /**
   * The string is parsed as characters, so any declared encoding is not applied. Malformed XML gives null, and a null
   * definition gives an empty document.
   */
  public static Document newDocument(String definition) {
    Document document = null;
    if (definition != null)
      try {
        document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(definition)));
      } catch (SAXException | IOException | ParserConfigurationException e) {
      }
    else
      document = newDocument();

    return document;
  }

  /**
   * Unlike the String overload, raw bytes let the parser detect the encoding from the XML
   * declaration or byte order mark. Malformed input gives null, and a null array gives an empty
   * document.
   */
  public static Document newDocument(byte[] definition) {
    Document document = null;
    if (definition != null)
      try {
        document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(definition));
      } catch (SAXException | IOException | ParserConfigurationException e) {
      }
    else
      document = newDocument();

    return document;
  }

  public static Document newDocument(InputStream definition) {
    Document document = null;
    if (definition != null)
      try {
        // Parses straight from the caller's stream; as in the other overloads, a failure is
        // swallowed and null is returned.
        document = factory.newDocumentBuilder().parse(definition);
      } catch (SAXException | IOException | ParserConfigurationException e) {
      }
    else
      document = newDocument();

    return document;
  }

  /**
   * Any failure, including a factory that rejects the indent-number attribute, returns null, which
   * transform then turns into a null string.
   */
  public static Transformer initXmlTransformer(boolean format) {

    try {
      TransformerFactory transFactory = TransformerFactory.newInstance();
      transFactory.setAttribute("indent-number", new Integer(4));
      Transformer transformer = transFactory.newTransformer();
      // With the declaration omitted, output starts directly with the root element; format only
      // switches indentation on or off.
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      transformer.setOutputProperty(OutputKeys.METHOD, "xml");
      transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      transformer.setOutputProperty(OutputKeys.INDENT, format ? "yes" : "no");
      return transformer;
    } catch (Throwable e) {
      return null;
    }
  }

  /**
   * A null transformer, or any error while transforming, gives null rather than an exception, so
   * callers of createString must check the result.
   */
  public static String transform(Transformer transformer, DOMSource domSource) {
    if (transformer != null)
      try {

        StringWriter writer = new StringWriter();
        transformer.transform(domSource, new StreamResult(writer));
        return writer.toString();
      } catch (Throwable e) {
        return null;
      }
    return null;
  }

  public static String createString(Document document, boolean format) {
    return transform(initXmlTransformer(format), new DOMSource(document));
  }

  public static String createString(Element element, boolean format) {
    return transform(initXmlTransformer(format), new DOMSource(element));
  }

  /**
   * With a null parent the element becomes the document root; a Document holds only one root
   * element, so a second null-parent call on the same document fails with a DOMException.
   */
  public static Element addElementNode(Document document, Element parent, String name) {
    Element element = document.createElement(name);
    if (parent != null)
      parent.appendChild(element);
    else
      document.appendChild(element);

    return element;
  }

  public static void addText(Document document, Element parent, String value) {
    // A null value still adds a text node, just an empty one.
    if (value == null)
      value = "";
    parent.appendChild(document.createTextNode(value));
  }

  public static Element addTextNode(Document document, Element parent, String name, String value) {
    Element element = addElementNode(document, parent, name);
    addText(document, element, value);
    return element;
  }

  public static void addAttribute(Document document, Element element, String key, String value) {
    if (element == null)
      element = document.getDocumentElement();
    element.setAttribute(key, value);
  }

  /**
   * Keeps only direct children of element type, skipping text, comment and other nodes; for
   * <a>x<b/><!--c--><d/></a> with parent a it returns [b, d].
   */
  public static Element[] getElements(Document document, Element parent) {
    List<Element> elements = new ArrayList<>();
    if (parent == null)
      parent = document.getDocumentElement();
    NodeList nodes = parent.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
        elements.add((Element) nodes.item(i));
    }
    return elements.toArray(new Element[elements.size()]);
  }

  public static String getAttribute(Document document, Element element, String key) {
    if (element == null)
      element = document.getDocumentElement();
    // DOM returns an empty string, not null, when the attribute is absent.
    return element.getAttribute(key);
  }

  public static String getText(Document document, Element element) {
    if (element == null)
      element = document.getDocumentElement();
    // getTextContent joins the text of all descendants, so <a>x<b>y</b></a> gives "xy".
    return element.getTextContent();
  }

  public static String findTextElement(Document document, Element parent, String elementName) {
    Element element = findElement(document, parent, elementName);
    if (element != null) {
      return element.getTextContent();
    }
    // A missing element reads the same as an element with no text.
    return "";
  }

  /**
   * Searches all descendants of parent, not only its children, and returns the first match in
   * document order; parent itself is never matched. A document without a root element gives null.
   */
  public static Element findElement(Document document, Element parent, String elementName) {
    if (parent == null)
      parent = document.getDocumentElement();
    if (parent == null)
      return null;
    NodeList nodeList = parent.getElementsByTagName(elementName);
    for (int idx = 0; idx < nodeList.getLength(); idx++) {
      Node node = nodeList.item(idx);
      if (node instanceof Element && (elementName == null || Utils.equals(elementName, ((Element) node).getTagName()))) {
        return (Element) node;
      }
    }
    return null;
  }

  /**
   * Uses the same descendant search as findElement; directChildrenOnly keeps only elements whose
   * parent node is parent itself. Under <a><b/><c><b/></c></a> with parent a and name b, true
   * gives one element and false gives two.
   */
  public static Element[] findElements(Document document, Element parent, String elementName, boolean directChildrenOnly) {
    List<Element> elements = new ArrayList<>();
    if (parent == null)
      parent = document.getDocumentElement();
    if (parent == null)
      return new Element[0];
    NodeList nodeList = parent.getElementsByTagName(elementName);
    for (int idx = 0; idx < nodeList.getLength(); idx++) {

      if (nodeList.item(idx) instanceof Element) {
        if (!directChildrenOnly || nodeList.item(idx).getParentNode() == parent) {
          elements.add((Element) nodeList.item(idx));
        }
      }
    }
    return elements.toArray(new Element[elements.size()]);
  }

  /**
   * Returns the first descendant in document order with that tag whose attrName attribute equals
   * attrValue. A missing attribute reads as an empty string, so an attrValue of "" also matches
   * elements lacking it, and a null attrValue accepts any element with the tag.
   */
  public static Element findElement(Document document, Element parent, String elementName, String attrName, String attrValue) {
    if (parent == null)
      parent = document.getDocumentElement();
    if (parent == null)
      return null;
    NodeList nodeList = parent.getElementsByTagName(elementName);
    for (int idx = 0; idx < nodeList.getLength(); idx++) {
      Node node = nodeList.item(idx);
      if (node instanceof Element && (elementName == null || Utils.equals(elementName, ((Element) node).getTagName()))) {
        if (attrName != null) {
          String attr = ((Element) node).getAttribute(attrName);
          if (attr != null && (attrValue == null || Utils.equals(attrValue, attr)))
            return (Element) node;
        } else
          return (Element) node;
      }
    }
    return null;
  }

  /**
   * Unlike the four-argument findElements, this scans getChildNodes, so only direct children of
   * parent are considered whatever directChildrenOnly says; a null elementName accepts every child
   * element.
   */
  public static Element[] findElements(Document document, Element parent, String elementName, String attrName, String attrValue, boolean directChildrenOnly) {
    List<Element> elements = new ArrayList<>();
    if (parent == null)
      parent = document.getDocumentElement();
    if (parent == null)
      return new Element[0];
    NodeList nodeList = parent.getChildNodes();
    for (int idx = 0; idx < nodeList.getLength(); idx++) {
      Node node = nodeList.item(idx);
      if (node instanceof Element && (elementName == null || Utils.equals(elementName, ((Element) node).getTagName()))
          && (!directChildrenOnly || ((Element) node).getParentNode() == parent)) {
        if (attrName != null) {
          String attr = ((Element) node).getAttribute(attrName);
          if (attr != null && (attrValue == null || Utils.equals(attrValue, attr)))
            elements.add((Element) node);
        } else
          elements.add((Element) node);
      }
    }
    return elements.toArray(new Element[elements.size()]);
  }

  /**
   * Returns the first element in array order whose attribute equals attrValue; a missing attribute
   * compares as an empty string, and a null attrValue never matches because getAttribute yields a
   * string.
   */
  public static Element findElement(Element[] elements, String attrName, String attrValue) {
    for (Element element : elements) {
      if (element.getAttribute(attrName).equals(attrValue))
        return element;
    }
    return null;
  }

  /**
   * Keeps every match, in array order, by the same comparison as the single-element variant.
   */
  public static Element[] findElements(Element[] elements, String attrName, String attrValue) {
    List<Element> result = new ArrayList<>();
    for (Element element : elements) {
      if (element.getAttribute(attrName).equals(attrValue))
        result.add(element);
    }
    return result.toArray(new Element[result.size()]);
  }

}
