/*
 * Rebuilds a cover and its tree of cells from XML that uses the element and attribute names
 * declared below, by running a SAX parse through the inner Handler. Handler keeps a stack of
 * XmlElement frames. Document and cell elements create objects and push them, field, pageable
 * field and property elements push frames that point at their owning cell or cover, and item and
 * subitem elements only fill lists on the frame above them. Character data collects in a shared
 * text buffer, and closing a field writes that text or the item lists into the public field of the
 * same name through reflection, converted by the field's declared type, while content under an
 * xml-typed field is re-serialized by a TransformerHandler into a string. The finished object is
 * stored in result when the outermost element closes, and read or readCover return it if it is a
 * cover.
 */
package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.core.Assert;
import de.brariro.toolkits.core.Base64;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.Cover;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.Link;
import de.brariro.toolkits.pattern.pageable.Pageable;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse state lives in instance fields rather than in Handler, so read, readCover and the handler
 * callbacks all share it; result in particular is not reset at the start of a call.
 */
public class CellXmlReader extends AbstractCellReader {

    /**
     * Element and attribute names of the format; when reading, both fd and field are accepted as
     * the field element.
     */
    public static final String DOCUMENT_ELEMENT = "document";
    public static final String PROPERTY_ELEMENT = "property";
    public static final String CELL_ELEMENT = "cell";
    public static final String FIELD_ELEMENT = "fd";
    public static final String PAGEABLE_FIELD_ELEMENT = "pfd";
    public static final String ITEM_ELEMENT = "it";
    public static final String SUBITEM_ELEMENT = "si";
    public static final String NAME_ATTRIBUTE = "name";
    public static final String TYPE_ATTRIBUTE = "type";
    public static final String CELLTYPE_ATTRIBUTE = "cellType";
    public static final String COVERTYPE_ATTRIBUTE = "coverType";
    public static final String VERSION_ATTRIBUTE = "version";
    public static final String LENGTH_ATTRIBUTE = "len";
    public static final String PAGEABLE_A_ATTRIBUTE = "a";
    public static final String PAGEABLE_B_ATTRIBUTE = "b";
    
    /**
     * Of these type values only TYPE_XML is checked while reading; otherwise the Java type of the
     * target field decides the conversion.
     */
    public static final String OPTION_YES = "yes";
    public static final String OPTION_NO = "no";
    public static final String TYPE_STRING = "string";
    public static final String TYPE_LINK = "link";
    public static final String TYPE_INTEGER = "integer";
    public static final String TYPE_LONG = "long";
    public static final String TYPE_FLOAT = "float";
    public static final String TYPE_DOUBLE = "double";
    public static final String TYPE_BOOLEAN = "boolean";
    public static final String TYPE_BYTEARRAY = "byte[]";
    public static final String TYPE_XML = "xml";
    /**
     * Documents whose version attribute parses below 3, including a missing one that becomes 0,
     * get their Link fields parsed with Link.parse2 instead of Link.parse.
     */
    public static final String VERSION = "3";
    public static final String IDENT_ATTRIBUTE = "ident";

    /**
     * Object whose element closed the outermost level, or the cover finished early in readCover
     * mode; read returns it only when it is an ICover.
     */
    private Object result = null;
    /**
     * When true, the first cell start tag ends the parse, so only the document element and its
     * properties are read.
     */
    private boolean leaveOnCells = false;
    private Stack<XmlElement> elementStack = new Stack<XmlElement>();
    /**
     * Character data since the most recent start tag; it is cleared in startElement but not in
     * endElement, so after an item closes it still holds that item's text.
     */
    private StringBuilder text = new StringBuilder();
    int version;
    /**
     * Non-null only while the content of an xml-typed field is being captured; characters then go
     * to hd instead of text.
     */
    private StringWriter xmlText;
    /**
     * Nesting depth of captured elements inside the xml field; capture ends when it drops back to
     * 0.
     */
    private int xmlFieldDepth = 0;
    private TransformerHandler hd;


    public CellXmlReader() {
	super();
    }

    /**
     * Only this constructor prepares hd, which re-serializes embedded XML as indented UTF-8
     * without an XML declaration; if configuration fails, hd stays null.
     */
    public CellXmlReader(String id, InputStream in) {
	super(id, in);
	try {
	    SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
	    this.hd = tf.newTransformerHandler();
	    Transformer serializer = hd.getTransformer();
	    serializer.setOutputProperty(OutputKeys.METHOD, "xml");
	    serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
	    serializer.setOutputProperty(OutputKeys.INDENT, "yes");
	    serializer.setOutputProperty("omit-xml-declaration", "yes");

	} catch (TransformerConfigurationException e) {
	}
    }

    @Override
    public int isApplicable(String name, String contentType, String cellType, InputStream in) {
	try {
	    if (!in.markSupported())
		return -1;
	    in.mark(80);
	    byte[] buffer = new byte[80];
	    int length = in.read(buffer);
	    in.reset();

	    if (length != 80)
		return -1;

	    String lines = new String(buffer, "UTF-8");
	    if (lines.contains("<" + DOCUMENT_ELEMENT))
		return 1;
	} catch (Throwable e) {
	    // Exception may occur if stream does not support mark.
	    e.printStackTrace();
	}
	return -1;
    }

    /**
     * One frame of the parse stack. For document and cell frames, subject is the cover or cell
     * created for that element; for field and property frames it is the owning cell or cover that
     * the value is written to. items gets one entry per it child: its text, or the list of si
     * texts when it had any.
     */
    protected class XmlElement {

	public static final int DOCUMENT = 1;
	public static final int CELL = 2;
	public static final int FIELD = 3;
	public static final int PROPERTY = 4;
	public static final int ITEM = 5;

	int element;
	String nameAttr;
	String typeAttr;
	String aAttr;
	String bAttr;
	String lenAttr;
	Object subject;
	List<Object> items;
	List<Object> subitems;
	/**
	 * Parsed len attributes of the items in order; an item with an empty or missing len adds
	 * nothing here.
	 */
	List<Object> lenAttributes;
	int index;

	XmlElement(int type, Object subject) {
	    element = type;
	    this.subject = subject;
	}

	XmlElement(int type, Object subject, String nameAttr, String typeAttr) {
	    element = type;
	    this.subject = subject;
	    this.nameAttr = nameAttr;
	    this.typeAttr = typeAttr;
	}

	/**
	 * Used for pageable field elements, whose a, b and len attributes are read later by
	 * finishPageable.
	 */
	XmlElement(int type, Object subject, String nameAttr, String typeAttr, String aAttr, String bAttr, String lenAttr) {
	    element = type;
	    this.subject = subject;
	    this.nameAttr = nameAttr;
	    this.typeAttr = typeAttr;
	    this.aAttr = aAttr;
	    this.bAttr = bAttr;
	    this.lenAttr = lenAttr;
	}
    }

    /**
     * Parses the whole stream with cells included; any parser or handler exception is logged and
     * turns into null. A cover comes back only when document is the outermost element: if the root
     * is a bare cell, result is that cell and null is returned.
     */
    @Override
    public ICover read(IProgress progress, String configuration) {

	try {
	    Utils.millies();

	    this.leaveOnCells = false;
	    SAXParserFactory factory = SAXParserFactory.newInstance();
	    // Turning off external general and parameter entities stops the parser from resolving
	    // entity references to outside resources.
	    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    SAXParser saxParser = factory.newSAXParser();
	    saxParser.parse(in, new Handler());
	} catch (Exception e) {
	    SystemLog.log("Read failed", e, "de.brariro.toolkits.pattern");
	    return null;
	}
	if (result instanceof ICover)
	    return (ICover) result;
	return null;
    }

    /**
     * insertMode 1 moves the root cell itself under base, 2 moves each child of the root cell, and
     * 0 or any other value leaves base untouched; the cover is returned in every case. Each moved
     * cell goes through unBind(true, false) before addChild.
     */
    @Override
    public ICover read(IProgress progress, String configuration, ICell base, int insertMode) {
	ICover cover = read(progress, configuration);
	if (cover != null && cover.getCell() != null && insertMode != 0) {
	    if (insertMode == 1) {
		ICell insert = cover.getCell();
		insert.unBind(true, false);
		base.addChild(insert);
	    } else if (insertMode == 2) {
		for (ICell insert : cover.getCell().getChildren()) {
		    insert.unBind(true, false);
		    base.addChild(insert);
		}
	    }
	}

	return cover;
    }

    /**
     * Reads only the document header and its properties: with leaveOnCells set, the handler ends
     * the parse by throwing when the first cell starts, and that exception is swallowed here. If
     * the document has no cell, the parse runs to the end and the result is the same cover.
     */
    @Override
    public ICover readCover() {
	try {
	    this.leaveOnCells = true;
	    SAXParserFactory factory = SAXParserFactory.newInstance();
	    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    SAXParser saxParser = factory.newSAXParser();
	    saxParser.parse(in, new Handler());
	} catch (Exception e) {
	}
	if (result instanceof ICover)
	    return (ICover) result;
	return null;
    }

    /**
     * A missing attribute reads as an empty string, so callers can compare and parse the value
     * without null checks.
     */
    protected String atribute(Attributes attributes, String name) {
	String att = attributes.getValue(name);
	if (att == null) {
	    att = "";
	}
	return att;
    };

    class Handler extends DefaultHandler {

	public Handler() {
	    super();
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
	    // current is the frame the new element nests in, or null at the top level.
	    XmlElement current = elementStack.isEmpty() ? null : elementStack.peek();
	    if (name.equals(DOCUMENT_ELEMENT)) {
		if (elementStack.isEmpty() == false) {
		    throw new SAXException("Document must be outer element");
		}

		String coverTypeAtr = atribute(attributes, COVERTYPE_ATTRIBUTE);
		String cellTypeAtr = atribute(attributes, CELLTYPE_ATTRIBUTE);
		String versionAtr = atribute(attributes, VERSION_ATTRIBUTE);

		// The cover class is looked up in the registry by coverType; when the registry returns
		// null, a plain Cover is used.
		ICover cover = Elements.covers.create(coverTypeAtr);
		if (cover == null) {
		    cover = new Cover();
		}
		cover.setCellType(cellTypeAtr);
		cover.setSerializer(id);
		elementStack.push(new XmlElement(XmlElement.DOCUMENT, cover));
		// version is parsed with 0 as its default and later decides which Link parser the fields
		// use.
		CellXmlReader.this.version = Utils.parseInt(versionAtr, 0);
	    } else if (name.equals(CELL_ELEMENT) && leaveOnCells == false) {
		// A cell may also be the outermost element; it is then attached to nothing and becomes
		// result when it closes.
		if (current != null && (current.element != XmlElement.DOCUMENT && current.element != XmlElement.CELL)) {
		    throw new SAXException("Cells parent must be cell or document");
		}
		String nameAttr = atribute(attributes, NAME_ATTRIBUTE);
		String typeAttr = atribute(attributes, TYPE_ATTRIBUTE);

		// An unregistered cell type becomes an UnknownCell, so the tree keeps its shape and nested
		// elements still find a cell frame.
		ICell cell = Elements.cells.create(typeAttr);
		if (cell == null) {
		    cell = new UnknownCell();
		}
		cell.setName(nameAttr);

		if (current != null) {

		    if (current.subject instanceof ICover) {
			ICover parent = (ICover) current.subject;
			// A second cell directly under document is rejected.
			if (parent.getCell() != null)
			    throw new SAXException("Documents can have only one base cell");
			parent.setCell(cell);
		    } else if (current.subject instanceof ICell) {
			ICell parent = (ICell) current.subject;
			parent.addChild(cell);
		    } else
			throw new SAXException("Cells need to be embedded in cells or documents");
		}

		elementStack.push(new XmlElement(XmlElement.CELL, cell));
	    } else if (name.equals(CELL_ELEMENT) && leaveOnCells == true) {
		// In readCover mode, document can only have been pushed onto an empty stack, so popping it
		// empties the stack and the thrown exception stops the parse with the cover as result.
		if (current == null)
		    throw new SAXException("xml structure defect");
		if (current.element != XmlElement.DOCUMENT)
		    throw new SAXException("xml structure defect");

		elementStack.pop();
		if (elementStack.isEmpty()) {
		    result = current.subject;
		    // aborts parsing once the cover is complete
		    throw (new SAXException("cover done"));
		}
	    } else if (name.equals(FIELD_ELEMENT) || name.equals("field")) {
		if (current == null) {
		    throw new SAXException("Fields parent must be cell");
		}
		if (current.element != XmlElement.CELL) {
		    throw new SAXException("Fields parent must be cell");
		}

		String nameAttr = atribute(attributes, NAME_ATTRIBUTE);
		String typeAttr = atribute(attributes, TYPE_ATTRIBUTE);
		// The field frame keeps the cell as its subject, so the closing tag writes the value into
		// that cell.
		elementStack.push(new XmlElement(XmlElement.FIELD, current.subject, nameAttr, typeAttr));
	    } else if (name.equals(PAGEABLE_FIELD_ELEMENT)) {
		if (current == null) {
		    throw new SAXException("Fields parent must be cell");
		}
		if (current.element != XmlElement.CELL) {
		    throw new SAXException("Fields parent must be cell");
		}

		String nameAttr = atribute(attributes, NAME_ATTRIBUTE);
		String typeAttr = atribute(attributes, TYPE_ATTRIBUTE);
		String aAttr = atribute(attributes, PAGEABLE_A_ATTRIBUTE);
		String bAttr = atribute(attributes, PAGEABLE_B_ATTRIBUTE);
		String lenAttr = atribute(attributes, LENGTH_ATTRIBUTE);
		elementStack.push(new XmlElement(XmlElement.FIELD, current.subject, nameAttr, typeAttr, aAttr, bAttr, lenAttr));
	    } else if (name.equals(PROPERTY_ELEMENT)) {
		if (current == null) {
		    throw new SAXException("Properties parent must be document");
		}
		if (current.element != XmlElement.DOCUMENT) {
		    throw new SAXException("Properties parent must be document");
		}
		String nameAttr = atribute(attributes, NAME_ATTRIBUTE);
		String typeAttr = atribute(attributes, TYPE_ATTRIBUTE);
		elementStack.push(new XmlElement(XmlElement.PROPERTY, current.subject, nameAttr, typeAttr));
	    } else if (name.equals(ITEM_ELEMENT)) {
		if (current == null) {
		    throw new SAXException("Items parent must be field or property");
		}
		if (current.element != XmlElement.FIELD && current.element != XmlElement.PROPERTY) {
		    throw new SAXException("Items parent must be field or property");
		}
		// len is recorded per item, but the item's text or subitems are only added to items when
		// the item closes.
		String lenAttr = atribute(attributes, LENGTH_ATTRIBUTE);
		if (!Utils.isEmpty(lenAttr)) {
		    if (current.lenAttributes == null)
			current.lenAttributes = new LinkedList<Object>();
		    current.lenAttributes.add(Utils.parseInt(lenAttr, 0));
		}
		// The first item creates the list; entries are appended in endElement.
		if (current.items == null) {
		    current.items = new LinkedList<Object>();
		}
	    } else if (name.equals(SUBITEM_ELEMENT)) {
		if (current == null) {
		    throw new SAXException("Items parent must be field or property");
		}
		if (current.element != XmlElement.FIELD && current.element != XmlElement.PROPERTY) {
		    throw new SAXException("Items parent must be field or property");
		}
		// Created by the first si of an item and handed over to items when that item closes.
		if (current.subitems == null) {
		    current.subitems = new LinkedList<Object>();
		}
	    } else if (current != null && current.element == XmlElement.FIELD && current.typeAttr.equals(TYPE_XML)) {
		if (current == null) {
		    throw new SAXException("Items parent must be field or property");
		}
		if (current.element != XmlElement.FIELD && current.element != XmlElement.PROPERTY) {
		    throw new SAXException("Items parent must be field or property");
		}

		if (xmlText == null) {
		    xmlText = new StringWriter();
		    hd.setResult(new StreamResult(xmlText));
		    hd.startDocument();
		    xmlFieldDepth = 0;
		}

		xmlFieldDepth++;
		hd.startElement(uri, localName, name, attributes);
	    }

	    // Once an element starts outside an xml field, any capture still open is dropped.
	    if (xmlText != null && (current == null || current.element != XmlElement.FIELD || !current.typeAttr.equals(TYPE_XML))) {
		xmlText = null;
		xmlFieldDepth = 0;
	    }

	    // Clearing here leaves text holding only the character data after the latest start tag,
	    // for example a field's own text when it has no child elements.
	    if (text.length() > 0)
		text.delete(0, text.length());
	}

	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
	    // While capturing, character data becomes part of the serialized XML rather than the plain
	    // text buffer.
	    if (xmlText != null)
		hd.characters(ch, start, length);
	    else
		text.append(ch, start, length);
	    super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
	    XmlElement current = elementStack.isEmpty() ? null : elementStack.peek();
	    if (name.equals(DOCUMENT_ELEMENT)) {
		if (current == null)
		    throw new SAXException("xml structure defect");
		if (current.element != XmlElement.DOCUMENT)
		    throw new SAXException("xml structure defect");

		// After a normal parse, the document frame is the last one left, so its cover becomes
		// result.
		elementStack.pop();
		if (elementStack.isEmpty()) {
		    result = current.subject;
		    return;
		}

	    } else if (name.equals(CELL_ELEMENT)) {
		if (current == null)
		    throw new SAXException("xml structure defect");
		if (current.element != XmlElement.CELL)
		    throw new SAXException("xml structure defect");

		elementStack.pop();
		// Reached when a cell is the outermost element.
		if (elementStack.isEmpty()) {
		    result = current.subject;
		    return;
		}
	    } else if (name.equals(FIELD_ELEMENT) || name.equals("field")) {
		if (current == null)
		    throw new SAXException("xml structure defect");
		if (current.element != XmlElement.FIELD)
		    throw new SAXException("xml structure defect");
		try {
		    Class<?> clazz = current.subject.getClass();
		    Field field = null;

		    // The public field named by the name attribute is tried first, then the class's static
		    // name mapping; a field that still cannot be found is skipped and its frame popped.
		    try {
			field = clazz.getField(current.nameAttr);
		    } catch (Throwable e) {
			field = fieldNameForAttribute(clazz, current.nameAttr);
			if (field == null) {
			    elementStack.pop();
			    return;
			}
		    }

		    Class<?> fieldType = field.getType();
		    Object value = null;
		    // The declared Java type chooses the conversion: a long field with text 42 gets 42L,
		    // and an empty String field gets null. Text is not trimmed before numeric parsing.
		    if (fieldType == int.class) {
			value = Integer.parseInt(text.toString());
		    } else if (fieldType == long.class) {
			value = Long.parseLong(text.toString());
		    } else if (fieldType == float.class) {
			value = Float.parseFloat(text.toString());
		    } else if (fieldType == double.class) {
			value = Double.parseDouble(text.toString());
		    } else if (fieldType == boolean.class) {
			value = Boolean.parseBoolean(text.toString());
		    } else if (fieldType == String.class) {
			value = text.length() == 0 ? null : text.toString().intern();
		    } else if (fieldType == Link.class) {
			// Older documents (version below 3) use Link.parse2 and newer ones use Link.parse;
			// empty text gives null.
			value = text.length() == 0 ? null : version < 3 ? Link.parse2(text.toString()) : Link.parse(text.toString());
		    } else if (fieldType == Link[].class) {
			if (current.items != null) {
			    String[] stringItems = current.items.toArray(new String[current.items.size()]);
			    value = Link.parseArray(stringItems);
			}
		    } else if (fieldType == String[].class) {
			if (current.items != null) {
			    String[] stringItems = current.items.toArray(new String[current.items.size()]);
			    value = stringItems;
			}
		    } else if (fieldType == String[][].class) {
			if (current.items != null) {
			    String[][] stringItems = new String[current.items.size()][];

			    for (int i = 0; i < current.items.size(); i++) {

				@SuppressWarnings("unchecked")
				List<Object> subitems = (List<Object>) current.items.get(i);
				stringItems[i] = subitems.toArray(new String[subitems.size()]);
			    }
			    value = stringItems;
			}
		    } else if (fieldType == byte[].class) {
			// The text is Base64-decoded into the byte array; empty text gives null.
			byte[] bytes = text.length() == 0 ? null : Base64.decode(text.toString());
			value = bytes;
		    }
		    // Any exception from parsing or assignment is swallowed, so the field keeps its
		    // earlier value while the frame is still popped below.
		    field.set(current.subject, value);
		} catch (Exception e) {
		}

		elementStack.pop();
	    } else if (name.equals(PAGEABLE_FIELD_ELEMENT)) {
		if (current == null)
		    throw new SAXException("xml structure defect");
		if (current.element != XmlElement.FIELD)
		    throw new SAXException("xml structure defect");
		try {
		    // Exceptions from finishPageable are swallowed the same way, and the frame is popped
		    // regardless.
		    finishPageable(current, text);
		} catch (Exception e) {
		}
		elementStack.pop();
	    } else if (name.equals(PROPERTY_ELEMENT)) {
		if (current == null)
		    throw new SAXException("xml structure defect");
		if (current.element != XmlElement.PROPERTY)
		    throw new SAXException("xml structure defect");

		// A property whose first item is a string becomes a String[]; one whose first item held
		// subitems becomes a String[][]; one without items gets its text.
		ICover cover = (ICover) current.subject;
		if (current.items != null && current.items.get(0) instanceof String) {
		    cover.setProperty(current.nameAttr, current.items.toArray(new String[current.items.size()]));
		} else if (current.items != null && current.items.get(0) instanceof List) {
		    String[][] stringItems = new String[current.items.size()][];
		    for (int i = 0; i < current.items.size(); i++) {
			@SuppressWarnings("unchecked")
			List<Object> subitems = (List<Object>) current.items.get(i);
			stringItems[i] = subitems.toArray(new String[subitems.size()]);
		    }
		    cover.setProperty(current.nameAttr, stringItems);
		} else
		    cover.setProperty(current.nameAttr, text.toString());
		elementStack.pop();
	    } else if (name.equals(ITEM_ELEMENT)) {
		if (current == null)
		    throw new SAXException("xml structure defect");
		if (current.element != XmlElement.FIELD && current.element != XmlElement.PROPERTY)
		    throw new SAXException("xml structure defect");
		if (current.items == null)
		    throw new SAXException("xml structure defect");
		// An item with si children stores their list; otherwise it stores its own text, or null
		// when the text is empty.
		if (current.subitems != null)
		    current.items.add(current.subitems);
		else
		    current.items.add(text.length() == 0 ? null : text.toString());
		// Reset so the next item does not reuse this item's subitem list.
		current.subitems = null;
	    } else if (name.equals(SUBITEM_ELEMENT)) {
		if (current == null)
		    throw new SAXException("xml structure defect");
		if (current.element != XmlElement.FIELD && current.element != XmlElement.PROPERTY)
		    throw new SAXException("xml structure defect");
		if (current.items == null)
		    throw new SAXException("xml structure defect");
		// Subitem text is appended to the list that the si start tag created on the enclosing
		// field or property frame.
		current.subitems.add(text.length() == 0 ? null : text.toString());
	    } else if (current != null && current.element == XmlElement.FIELD && current.typeAttr.equals(TYPE_XML)) {
		if (current == null) {
		    throw new SAXException("Items parent must be field or property");
		}
		if (current.element != XmlElement.FIELD && current.element != XmlElement.PROPERTY) {
		    throw new SAXException("Items parent must be field or property");
		}
		Assert.isNotNull(xmlText);
		// When the depth returns to 0, the captured root element has closed, and its serialized
		// form is appended to text, where the field's closing tag picks it up as the String value.
		xmlFieldDepth--;
		hd.endElement(uri, localName, name);
		if (xmlFieldDepth == 0) {
		    hd.endDocument();
		    text.append(xmlText.getBuffer());
		    try {
			xmlText.close();
		    } catch (IOException e) {
		    }
		    xmlText = null;
		}
	    }
	}
    }


    /**
     * Assigns the collected text or items of a pageable field element to the
     * matching Pageable field of the subject.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected void finishPageable(XmlElement current, StringBuilder text) throws NoSuchFieldException, SecurityException,
	    IllegalArgumentException, IllegalAccessException {
	// The field is resolved the same way as in endElement: public field by name first, then the
	// static name mapping, and nothing happens if neither finds it.
	Class<?> clazz = current.subject.getClass();
	Field field = null;
	try {
	    field = clazz.getField(current.nameAttr);
	} catch (Throwable e) {
	    field = fieldNameForAttribute(clazz, current.nameAttr);
	    if (field == null)
		return;
	}

	Class<?> fieldType = field.getType();
	// Only fields declared as Pageable are filled; fields of any other type are left alone.
	if (fieldType == Pageable.class) {
	    // The element class comes from the first type argument; a byte[] argument that is not
	    // reported as a Class is matched by its string form.
	    Type generic = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
	    if (generic instanceof Class)
		fieldType = (Class<?>) generic;
	    else if (generic.toString().equals("byte[]"))
		fieldType = byte[].class;

	    // Each item becomes one fragment: three string items give a Pageable with 3 fragments,
	    // filled at indices 0, 1 and 2. With no items or a single item, one fragment holds the
	    // buffered text.
	    int fragments = Utils.isEmpty(current.items) ? 1 : current.items.size();
	    Pageable<?> pageable = Pageable.create(fieldType, fragments);
	    // a and b are parsed with 0 as the default.
	    pageable.a = Utils.parseInt(current.aAttr, 0);
	    pageable.b = Utils.parseInt(current.bAttr, 0);
	    if (fragments != 1) {
		int fidx = 0;
		for (Object item : current.items) {
		    // Items that are not strings are skipped without advancing fidx.
		    if (item instanceof String) {
			char[] chars = new char[((String) item).length()];
			((String) item).getChars(0, ((String) item).length(), chars, 0);
			pageable.setChars(fidx++, chars);
		    }
		}
	    } else {
		char[] chars = new char[text.length()];
		text.getChars(0, text.length(), chars, 0);
		pageable.setChars(0, chars);

	    }
	    field.set(current.subject, pageable);
	}
    }

    // Resolves the field through the class's static fieldNameForAttribute(String) mapping, if it has one.
    private Field fieldNameForAttribute(Class<?> clazz, String nameAttr) {
	try {
	    // getMethod finds only public methods, and invoking with a null receiver needs the method
	    // to be static; any failure on the way gives null.
	    Method method = clazz.getMethod("fieldNameForAttribute", String.class);
	    if (method == null)
		return null;
	    String name = (String) method.invoke(null, nameAttr);
	    if (name == null)
		return null;
	    // The mapped name must also be a public field of the class.
	    return clazz.getField(name);
	} catch (Throwable e) {
	}
	return null;

    }

}
