package de.brariro.toolkits.xml;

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
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utilities for simple DOM handling
 *
 */
public class DomUtils {
	
	/**
	 * One shared factory, configured once by the static block below.
	 */
	private static DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

	static {
		// do not resolve external entities or external DTDs
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (ParserConfigurationException e) {}
		try {
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {}
		try {
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {}
	}

	/**
	 * Create a new empty document
	 * @return The created document
	 */
	public static Document newDocument(){
		Document dom = null;
		try {
			// Null when no document builder can be created.
			dom = factory.newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {}
		return dom;
	}

	/**
	 * Create a new document from a string
	 * @param data The xml string
	 * @return The created document
	 */
	public static Document newDocument(String data){
		Document dom = null;
		if (data!=null) {
			try {
				// The string is parsed as characters; a parse failure returns null, while a null
				// string gives an empty document.
				dom = factory.newDocumentBuilder().parse(new InputSource(new StringReader(data)));
			} catch (SAXException | IOException | ParserConfigurationException e) {}
		} else return newDocument();
		return dom;
	}
	
	/**
	 * Create a new document from a byte array
	 * @param data The xml bytes
	 * @return The created document
	 */
	public static Document newDocument(byte[] data){
		Document dom = null;
		if (data!=null) {
			try {
				// Parse failure returns null; a null array gives an empty document.
				dom = factory.newDocumentBuilder().parse(new ByteArrayInputStream(data));
			} catch (SAXException | IOException | ParserConfigurationException e) {}
		} else return newDocument();
		return dom;
	}

	/**
	 * Create a new document from an input stream
	 * @param in The xml stream
	 * @return The created document
	 */
	public static Document newDocument(InputStream in){
		Document dom = null;
		if (in!=null) {
			try {
				// Parse failure returns null; a null stream gives an empty document. The stream is
				// not closed here.
				dom = factory.newDocumentBuilder().parse(in);
			} catch (SAXException | IOException | ParserConfigurationException e) {}
		} else return newDocument();
		return dom;
	}
	
	/**
	 * Transform a document into a formatted or unformatted string
	 * @param dom The document
	 * @param formatted Create the output formatted if true
	 * @return The string
	 */
	public static String createString(Document dom, boolean formatted){
		TransformerFactory transfac = TransformerFactory.newInstance();
		// Indentation of 4 only takes effect when formatted is true.
		transfac.setAttribute("indent-number", 4);
		Transformer trans;
		try {
			trans = transfac.newTransformer();
		} catch (TransformerConfigurationException e) {
			// An empty string is returned when no transformer is available.
			return "";
		}
		// The XML declaration is always left out, whatever the other settings.
		trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		trans.setOutputProperty(OutputKeys.METHOD, "xml");
		trans.setOutputProperty(OutputKeys.STANDALONE, "yes");
		trans.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		trans.setOutputProperty(OutputKeys.INDENT, formatted?"yes":"no");
		
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		DOMSource source = new DOMSource(dom);		
		try {
			// After a transform failure, whatever was written so far is returned.
			trans.transform(source, result);
		} catch (TransformerException e) {}
		return sw.toString();
	}

	/**
	 * Add an element to a given node
	 * @param dom Document
	 * @param node Node to be added to; if null then the element is added to the document
	 * @param name Name of the node to be added
	 * @return The added node
	 */
	public static Element addElementNode(Document dom, Element node, String name){
		Element newNode = dom.createElement(name);
		// With no parent the element becomes the root; DOM allows only one root element per
		// document.
		if (node!=null) node.appendChild(newNode);
		else dom.appendChild(newNode);
		return newNode;
	}

	/**
	 * Add text to a target element node
	 * @param dom Document
	 * @param node to be adapted
	 * @param content text that must be added
	 */
	public static void addText(Document dom, Element node, String content){
		// Null content adds an empty text node, so the element is never left without one.
		Text text = dom.createTextNode(content!=null?content:"");
		node.appendChild(text);
	}

	/**
	 * Add an element to a given node with text inside
	 * @param dom Document
	 * @param node Node to be added to; if null then the element is added to the document
	 * @param name Name of the node to be added
	 * @param content text that must be added
	 * @return The added node
	 */
	public static Element addTextNode(Document dom, Element node, String name, String content){
		Element newNode = addElementNode(dom, node, name);
		addText(dom, newNode, content);
		return newNode;
	}

	
	/**
	 * Add an attribute to an given node
	 * @param dom Document
	 * @param node Node to be adapted; if null then the root element
	 * @param name Name of the added attribute
	 * @param value Value of the added attribute
	 */
	public static void addAttribute(Document dom, Element node, String name, String value){
		// With node null the document must already have a root element.
		if (node==null) node=dom.getDocumentElement();
		node.setAttribute(name, value);
	}

	/**
	 * Get elements inside a node
	 * @param dom Document
	 * @param node Node to parse; if null then the root element
	 */
	public static Element[] getElements(Document dom, Element node){
		List<Element> nodes = new ArrayList<Element>();
		if (node==null) node=dom.getDocumentElement();
		
		NodeList found = node.getChildNodes();
		// Only direct element children are kept; text, comments and deeper elements are skipped.
		for (int i=0;i<found.getLength();i++) 
			if (found.item(i).getNodeType()==Node.ELEMENT_NODE) nodes.add((Element)found.item(i));
		return nodes.toArray(new Element[nodes.size()]);
	}

	/**
	 * @param dom Document
	 * @param node Node to parse; if null then the root element
	 * @param name Name of the attribute
	 * @return The found attribute value
	 */
	public static String getAttribute(Document dom, Element node, String name){
		if (node==null) node=dom.getDocumentElement();
		// DOM returns an empty string, not null, for a missing attribute.
		return node.getAttribute(name);
	}

	/**
	 * @param dom Document
	 * @param node Node to parse; if null then the root element
	 * @return The text inside the node
	 */
	public static String getText(Document dom, Element node){
		if (node==null) node=dom.getDocumentElement();
		return node.getTextContent();
	}
	
	/**
	 * @param dom Document
	 * @param node Node to parse; if null then the root element
	 * @param name Name of the filtered element
	 * @return The text of the first filtered element below the given node or an empty string
	 */
	public static String findTextElement(Document dom, Element node, String name){
		// Searches all descendants, not only direct children.
		node = findElement(dom, node, name);
		if (node!=null) return node.getTextContent();
		// Not found and found but empty both give "".
		return "";
	}
	
	/**
	 * @param dom Document
	 * @param node Node to parse; if null then the root element
	 * @param name Name of the filtered element
	 * @return The (first) filtered element below the given node or null
	 */
	public static Element findElement(Document dom, Element node, String name){
		if (node==null) node=dom.getDocumentElement();
		if (node==null) return null;
		// getElementsByTagName walks all descendants in document order, so the first hit may lie
		// several levels deep.
		NodeList children = node.getElementsByTagName(name);
		for (int n=0;n<children.getLength();n++) {
			Node child = children.item(n);
			if (child instanceof Element && (name==null || Utils.equals(name, ((Element)child).getTagName()))) return (Element)child;
		}
		return null;
	}

	/**
	 * @param dom Document
	 * @param node Node to parse; if null then the root element
	 * @param name Name of the filtered element
	 * @param childrenOnly True, if the filter only returns direct children of node
	 * @return The filtered elements below the given node
	 */
	public static Element[] findElements(Document dom, Element node, String name, boolean childrenOnly){
		List<Element> nodes = new ArrayList<Element>();
		if (node==null) node=dom.getDocumentElement();
		if (node==null) return new Element[0];

		NodeList found = node.getElementsByTagName(name);
		for (int n=0;n<found.getLength();n++)
			if (found.item(n) instanceof Element 
				 && ( ! childrenOnly || found.item(n).getParentNode()==node )) 
					nodes.add((Element)found.item(n));
		return nodes.toArray(new Element[nodes.size()]);
	}
	

	/**
	 * @param dom Document
	 * @param node Node to parse; if null then the root element
	 * @param name Name of the filtered element
	 * @param attribute Name of the filtered attribute; not filtered if null
	 * @param value Value of the filtered attribute; any value if null
	 * @return The first filtered element below the given node or null.
	 */
	public static Element findElement(Document dom, Element node, String name, String attribute, String value){
		if (node==null) node=dom.getDocumentElement();
		if (node==null) return null;
		NodeList children = node.getElementsByTagName(name);
		for (int n=0;n<children.getLength();n++) {
			Node child = children.item(n);
			if (child instanceof Element && (name==null || Utils.equals(name, ((Element)child).getTagName()))) {
				if (attribute!=null) {
					String v = ((Element)child).getAttribute(attribute);
					// getAttribute gives "" for a missing attribute, so with value null every
					// element with that name matches.
					if (v!=null && (value==null || Utils.equals(value,v))) return (Element)child;
				}
				else return (Element)child;
			}
		}
		return null;
	}

	/**
	 * @param dom Document
	 * @param node Node to parse; if null then the root element
	 * @param name Name of the filtered element; not filtered if null
	 * @param attribute Name of the filtered attribute; not filtered if null
	 * @param value Value of the filtered attribute; any value if null
	 * @param childrenOnly True, if the filter only returns direct children of node
	 * @return The filtered elements on the given node level.
	 */
	public static Element[] findElements(Document dom, Element node, String name, String attribute, String value,  boolean childrenOnly){
		List<Element> nodes = new ArrayList<Element>();
		if (node==null) node=dom.getDocumentElement();
		if (node==null) return new Element[0];
		// Only direct children are examined here; a null name accepts any tag.
		NodeList children = node.getChildNodes();
		for (int n=0;n<children.getLength();n++) {
			Node child = children.item(n);
			if (child instanceof Element && (name==null || Utils.equals(name, ((Element)child).getTagName()))
					&& ( ! childrenOnly || ((Element)child).getParentNode()==node )	) {
				if (attribute!=null) {
					String v = ((Element)child).getAttribute(attribute);
					// With value null any element passes, whether it has the attribute or not.
					if (v!=null && (value==null || Utils.equals(value,v))) 
						nodes.add((Element)child);
				}
				else nodes.add((Element)child);
			}
		}
		return nodes.toArray(new Element[nodes.size()]);
	}

	/**
	 * @param nodes Nodes to filter
	 * @param attribute The attribute to search for.
	 * @param value The value to search for.
	 * @return The first node that has an attribute with the given value or null
	 */
	public static Element findElement(Element[] nodes, String attribute, String value) {
		// A missing attribute reads as "", so value "" also matches elements without it; a null
		// value never matches.
		for (Element node:nodes) { if (node.getAttribute(attribute).equals(value)) return node; }
		return null;
	}

	/**
	 * @param nodes Nodes to filter
	 * @param attribute The attribute to search for.
	 * @param value The value to search for.
	 * @return A subset of nodes that has an attribute with the given value
	 */
	public static Element[] findElements(Element[] nodes, String attribute, String value) {
		List<Element> filtered = new ArrayList<Element>();
		for (Element node:nodes) { if (node.getAttribute(attribute).equals(value)) filtered.add(node); }
		return filtered.toArray(new Element[filtered.size()]);
	}
}
