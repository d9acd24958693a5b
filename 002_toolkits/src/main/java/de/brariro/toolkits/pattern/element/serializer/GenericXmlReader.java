/*
 * Reads cell trees from XML with a SAX handler. Tags that are registered cell ids become new
 * cells, child tags named after a public field of the open cell set that field from their text,
 * and attributes set fields directly. Any other element is captured as indented raw XML until it
 * closes. run checks the license, parses, attaches the result under the base according to the
 * insert mode and then copies content; a shared cancel exception lets progress monitoring abort
 * the parse.
 */
package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.core.Base64;
import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.pageable.BytesPageable;
import de.brariro.toolkits.pattern.preferences.AbstractPreferencesCell;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

@RegistryAnnotation(annotation = GenericXmlReader.Annotation.class)
public class GenericXmlReader extends AbstractGenericCellReader implements ICellXmlSerializer {

	/**
	 * Registry metadata referenced by the annotation on this class.
	 */
	public static class Annotation {

		public static final String id = "de.brariro.serializer.genericXmlReader";
		public static final String formatType = "xml";
		public static final String label = I18n.Serializer_XmlReader;
		public static final String description = I18n.Serializer_XmlReader_Description;
		public static final String helpURL = I18n.Serializer_XmlReader_HelpURL;
		public static final String certificate = "Y4KB6GuHT8ZA6CatGo7TSii4KHQrNZRz\n" + "VhODxCEfY7ExnE2ylazpE4iAuWlYsxcC\n" + "CPokW4EFYDSRu03IsjAZ0SyzcpyLjzSI\n"
				+ "B1d9nzP+WdE7GpQfsi7sL37GDk+c71LB\n" + "/lMFEL5zzcCF3ekTr58CO63QIonLqAnl\n" + "AMucNGJ4pAusj7Hp0BciFUOPnqy0QH3l\n" + "EQd5MCmA+ohWnhikmvv/RkhyykduRRmC\n"
				+ "D+XOqBsK9kc=";

	}

	protected String cellType;

	/**
	 * Keyed by tag name and by cell class, because new elements are resolved by tag and field tags
	 * by the open cell's class.
	 */
	protected Map<Object, CellInfo> cellInfo = new HashMap<Object, CellInfo>();
	protected ICell currentCell;
	protected ICell ignoredCell;
	/**
	 * State while inside a field tag: the field, a list collecting item values, and the name/text
	 * pair being built for type 34.
	 */
	protected CellInfo.FieldInfo currentField;
	protected Object currentValue0;
	protected Object currentValue1;
	/**
	 * Nesting below the open field tag or the first captured raw element; 0 means that element has
	 * just closed.
	 */
	protected int valueDepth = 0;
	/**
	 * Holds the text since the most recent start tag, which for a leaf element is its content.
	 */
	protected StringBuilder text = new StringBuilder();

	/**
	 * One instance per reader, so run can tell cancellation from parse errors by identity.
	 */
	protected SAXException CANCELED = new SAXException();
	/**
	 * Counts end tags; progress is checked at counts 0, 100, 200 and so on.
	 */
	protected int showProgress;
	// collects elements that are neither cells nor fields as raw xml
	protected StringWriter xmlText;
	protected TransformerHandler hd;

	class Handler extends DefaultHandler {

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			try {
				if (xmlText != null) {
					valueDepth++;
					hd.startElement(uri, localName, qName, attributes);
					return;
				}
				if (currentField != null) {

					switch (currentField.getType()) {
					// Each direct child of such a field starts a pair holding its tag name; the
					// text is filled in when the child closes.
					case 34:
						if (valueDepth == 1)
							currentValue1 = new String[] { qName, null };
						break;
					case 49:
						if (!qName.equals("it"))
							new SAXException("Invalid Pageable tag");
						break;
					default:
						break;
					}
					valueDepth++;
					return;
				}
				// Field tags are resolved against the open cell's class; the root element has no
				// open cell and is always treated as a cell or as raw XML.
				CellInfo elementInfo = currentCell != null ? cellInfo.get(currentCell.getClass()) : null;

				if (elementInfo != null && elementInfo.hasField(qName)) {
					currentField = elementInfo.getField(qName);
					valueDepth = 1;
					// Array-like and pageable fields collect items in a fresh list; other fields
					// take their value from text at the closing tag.
					switch (currentField.getType()) {
					case 33:
					case 34:
					case 49:
						currentValue0 = new ArrayList<>();
						break;
					default:
						currentValue0 = null;
						break;
					}
					return;
				}

				elementInfo = cellInfo.get((Object) qName);

				// An unseen tag known to Elements.cells gets its metadata created once and stored
				// under both keys.
				if (elementInfo == null && Elements.cells.containsId(qName)) {
					elementInfo = new CellInfo(qName);
					cellInfo.put((Object) qName, elementInfo);
					cellInfo.put(elementInfo.getClazz(), elementInfo);
				}

				if (elementInfo == null) {
					// start2Xml resets depth to 0, so the increment makes this element depth 1.
					start2Xml();
					valueDepth++;
					hd.startElement(uri, localName, qName, attributes);
					return;
				}

				ICell field = elementInfo.newInstance();

				if (attributes != null)
					for (int index = 0; index < attributes.getLength(); index++)
						setField(elementInfo, field, attributes.getLocalName(index), attributes.getValue(index));

				// The first cell without a base becomes the cover's root. With a base, mode 1
				// appends the top element to it, and mode 2 parks the top element in ignoredCell
				// and adds its children straight to the base. Otherwise the new cell becomes a
				// child of the open cell.
				if (currentCell == null && base == null) {
					cover.setCell(field);
					currentCell = base = field;
				} else if (currentCell == null && base != null && insertMode == 1) {
					base.addChild(field);
					currentCell = field;
				} else if (currentCell == null && base != null && insertMode == 2) {
					ignoredCell = field;
					currentCell = base;
				} else {
					currentCell.addChild(field);
					currentCell = field;
				}

			} catch (Throwable e) {
				SystemLog.error(e);
			} finally {
				// Clearing on every start tag keeps whitespace and parent text out of the next
				// value.
				if (text.length() > 0)
					text.delete(0, text.length());
			}

		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (xmlText != null) {
				hd.characters(ch, start, length);
			} else
				text.append(ch, start, length);
			super.characters(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			try {

				if (xmlText != null) {
					hd.endElement(uri, localName, qName);
					valueDepth--;
					if (valueDepth == 0)
						end2Xml();
					return;
				}
				// Outside a field, an end tag closes the open cell, so the cursor moves up to its
				// container.
				if (currentField == null) {
					if (currentCell != null)
						currentCell = currentCell.getCellContainer();
				} else {
					valueDepth--;

					switch (currentField.getType()) {
					case 33:
						// Each item element adds its text; the field tag closes the array.
						if (valueDepth == 0)
							currentField.set(currentCell, ((List<?>) currentValue0).toArray(new String[((List<?>) currentValue0).size()]));
						else if (valueDepth == 1)
							((List<Object>) currentValue0).add(text.toString());
						break;
					case 34:
						// For example <f><a>x</a><b>y</b></f> yields {{"a","x"},{"b","y"}} when
						// the field tag closes.
						if (valueDepth == 0)
							currentField.set(currentCell,
									((List<?>) currentValue0).toArray(new String[((List<?>) currentValue0).size()][]));
						else if (valueDepth == 1) {
							((String[]) currentValue1)[1] = text.toString();
							((List<Object>) currentValue0).add(currentValue1);
						}
						break;
					case 49:
						if (valueDepth == 0)
							finishPageable(text);
						else if (valueDepth == 1)
							((List<Object>) currentValue0).add(text.toString());
						break;
					default:
						if (valueDepth == 0)
							setField(null, currentCell, currentField, text.toString());
						break;
					}

					// Leaving the field tag returns the handler to cell mode.
					if (valueDepth == 0)
						currentField = null;
				}
			} catch (Throwable e) {
				SystemLog.error(e);
			} finally {
				// Runs in finally, so it happens even after a logged error; throwing CANCELED
				// escapes the handler and stops the parser.
				if (progress != null && showProgress++ % 100 == 0) {
					if (progress.isCanceled())
						throw CANCELED;
					flushAndSetProgress(progress);

				}
			}
		}

		public void setField(CellInfo info, ICell cell, Object fieldname, String value) {
			// A name or id attribute or tag sets the cell name. Other names resolve to FieldInfo
			// by lookup in info for attributes, or are the FieldInfo itself for field tags.
			if ("name".equals(fieldname) || "id".equals(fieldname)) {
				cell.setName(value);
			} else {
				CellInfo.FieldInfo field = fieldname instanceof String && info != null ? info.getField((String) fieldname)
						: fieldname instanceof CellInfo.FieldInfo ? (CellInfo.FieldInfo) fieldname : null;

				if (field != null) {
					int type = field.getType();
					Object val = null;
					// Parse failures leave val null, and setting null on a primitive fails inside
					// FieldInfo.set; type 3 with text "abc" thus keeps the default. Unlisted types
					// are set to null.
					try {
						switch (type) {

						case 1:
							val = (byte) Integer.parseInt(value.toString());
							break;
						case 2:
							val = (short) Integer.parseInt(value.toString());
							break;
						case 3:
							val = Integer.parseInt(value.toString());
							break;
						case 4:
							val = Long.parseLong(value.toString());
							break;
						case 5:
							val = Float.parseFloat(value.toString());
							break;
						case 6:
							val = Double.parseDouble(value.toString());
							break;
						case 7:
							val = Boolean.parseBoolean(value.toString());
							break;
						case 17:
							val = value.length() == 0 ? null : value.toString().intern();
							break;

						case 19:
							val = value.length() == 0 ? null : Base64.decode(value.toString());
							break;
						default:
							break;
						}
					} catch (Throwable e) {

					}
					field.set(cell, val);
				}
			}
		}

	}

	public GenericXmlReader() {

	}

	public GenericXmlReader(ISerializerDescriptor descriptor, String source, String formatType, String cellType, String nameEncoding, String[][] contentType, InputStream in) {
		super(descriptor, nameEncoding, contentType, getPropertyModel(descriptor, null), in);
		this.cellType = cellType;
		try {
			// Configures the serializer used for raw capture; a configuration error leaves hd
			// unset.
			SAXTransformerFactory factory = ((SAXTransformerFactory) SAXTransformerFactory.newInstance());
			hd = factory.newTransformerHandler();
			Transformer serializer = hd.getTransformer();
			serializer.setOutputProperty(OutputKeys.METHOD, "xml");
			serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			serializer.setOutputProperty(OutputKeys.INDENT, "yes");
			serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		} catch (TransformerConfigurationException e) {
		}

	}

	@Override
	public int isApplicable(String source, String cellType, String formatType, ICellSerializer.IInputRequest in) {
		// Only an XML declaration in the opening text of the input counts.
		String s = in.text(80, "UTF-8");
		if (s != null && s.contains("<?xml"))
			return 1;
		return -1;

	}

	protected void start2Xml() {
		try {
			// A running capture is left alone; a new one gets a fresh writer and document.
			if (xmlText == null) {
				xmlText = new StringWriter();
				hd.setResult(new StreamResult(xmlText));
				hd.startDocument();
				valueDepth = 0;
			}
		} catch (Throwable t) {
			SystemLog.error(t);
		}
	}

	protected String end2Xml() {
		try {
			if (xmlText == null)
				return null;

			hd.endDocument();
			xmlText.close();
			// Clearing xmlText takes the handler out of capture mode.
			String r = xmlText.getBuffer().toString();
			xmlText = null;
			return r;
		} catch (Throwable t) {
			SystemLog.error(t);
		}
		return null;
	}

	@Override
	public ICover run(IProgress progress, ICell base, int insertMode) {
		ICover cover = super.run(progress, base, insertMode);

		// Only non-preference cell types are license checked. Without a valid license, the base
		// gets an empty cell of that type, a message is added and the stream is not read.
		ICell cell = Elements.cells.newInstance(cellType);
		if (cell != null && !(cell instanceof AbstractPreferencesCell)) {
			Object licenseType = isLicensed();
			if (licenseType == null || licenseType == Boolean.FALSE) {
				if (this.base == null) {
					this.base = Elements.cells.newInstance(cellType);
					this.cover.setCell(this.base);
				}
				addMessage(I18n.License_NoValidLicense, 2, String.format(I18n.License_NoValidLicense_Description, getLabel()), null);
				return cover;
			}
		}

		try {

			read(in);

			// Without a supplied base, the root the handler placed into the cover becomes the base
			// before copyContent.
			if (this.base == null)
				this.base = cover.getCell();
			copyContent();

		} catch (Throwable e) {
			// A cancellation is reported but not logged; any failure returns null instead of the
			// partial cover.
			if (e != CANCELED)
				SystemLog.error(e);

			addParseExceptionMessage(e);

			return null;
		}
		return cover;
	}

	protected void read(InputStream in) throws Throwable {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// External entities and external DTDs are not loaded; each parse gets a new Handler, but
		// its state lives in this reader's fields.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.newSAXParser().parse(in, new Handler());
	}

	protected void finishPageable(StringBuilder text) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
		Object o = null;
		BytesPageable pageable;

		// Without item tags, the whole field text becomes a single page; otherwise each item
		// becomes one page in order.
		if (((List<?>) currentValue0).isEmpty()) {
			pageable = new BytesPageable(1);
			pageable.setChars(0, text.toString().toCharArray());
		} else {
			pageable = new BytesPageable(((List<?>) currentValue0).size());
			for (int p = 0; p < ((List<?>) currentValue0).size(); p++)
				pageable.setChars(p, ((List<?>) currentValue0).get(p).toString().toCharArray());
		}

		currentField.set(currentCell, pageable);
	}

}
