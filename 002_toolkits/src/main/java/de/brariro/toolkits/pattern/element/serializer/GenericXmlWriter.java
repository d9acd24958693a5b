/*
 * Serializes a tree of cells into XML through a SAX TransformerHandler. write opens a new document
 * on the given stream and stores the handler in hd, which every startElement, endElement and
 * characters helper writes through, then hands the root cell to writeCell. writeCell reads each
 * cell's fields through a per-class CellInfo cache. It turns short scalar values into attributes
 * and everything else into child elements, then recurses into the child cells so they nest inside
 * the parent element. Pageable fields go through writePageableField, which subclasses can override
 * to change where page content is stored.
 */
package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.core.Base64;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.pageable.Pageable;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.utils.xml.SaxWriterUtils;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The registry reads this serializer's metadata from the nested Annotation class.
 */
@RegistryAnnotation(annotation = GenericXmlWriter.Annotation.class)
public class GenericXmlWriter extends AbstractGenericCellWriter implements ICellXmlSerializer {

    /**
     * Handler of the document currently being written; each write call replaces it, and all
     * element helpers write through it, so they only work while a write is in progress.
     */
    protected TransformerHandler hd;
    /**
     * Attribute that carries the cell name; NAME_ATTRIBUTE unless replaced through
     * initNameAttribute.
     */
    protected String nameAttribute = NAME_ATTRIBUTE;
    protected String cellType;

    /**
     * Static registry metadata: identifier, format type, and I18n keys for label, description and
     * help link.
     */
    public static class Annotation {
        public static final String id = "de.brariro.serializer.genericXmlWriter";
        public static final String formatType = "xml";
        public static final String label = I18n.Serializer_XmlWriter;
        public static final String description = I18n.Serializer_XmlWriter_Description;
        public static final String helpURL = I18n.Serializer_XmlWriter_HelpURL;
        public static final String certificate =
                "Y4KB6GuHT8ZA6CatGo7TSii4KHQrNZRz\nVhODxCEfY7ExnE2ylazpE4iAuWlYsxcC\nCPokW4EFYDSRu03IsjAZ0SyzcpyLjzSI\n9g2gMWp0HnRGgw8UlYHB8n7GDk+c71LB\n/lMFEL5zzcCF3ekTr58CO63QIonLqAnl\nCRgSQfuD9y9MmW5INSjbb9rVrEa6k1oF\nDq07Jkiqe7vkzshwD3SIRsP092bwiMrM\nigbgKqL1Grg=";
    }

    public GenericXmlWriter() {
    }

    /**
     * formatType and serializerType are part of the constructor signature that
     * ISerializerDescriptor.newInstance looks up reflectively, but this class does not store them.
     */
    public GenericXmlWriter(ISerializerDescriptor descriptor, String formatType, String serializerType, String cellType, String namePattern, String[][] mappings, OutputStream out) {
        super(descriptor, namePattern, mappings, getPropertyModel(descriptor, null), out);
        this.cellType = cellType;
    }

    /**
     * Replaces the attribute name used for the cell name and returns this for chaining; it must be
     * called before writing to affect the output.
     */
    public GenericXmlWriter initNameAttribute(String attribute) {
        this.nameAttribute = attribute;
        return this;
    }

    @Override
    public int isApplicable(String formatType, String serializerType, String cellType) {
        // Returns 1 for any non-empty cell type and -1 otherwise; format and serializer type are
        // not checked.
        return !Utils.isEmpty(cellType) ? 1 : -1;
    }

    @Override
    protected void write(IProgress progress, ICover cover, ICell cell, List<ICell> children, int stage, OutputStream out) throws Throwable {
        hd = SaxWriterUtils.newDocument(out, false, true);
        // If progress is already canceled or cell is null, the document is still ended, so the
        // output has no root element.
        if ((progress == null || !progress.isCanceled()) && cell != null) {
            writeCell(progress, cell, children, stage);
        }
        hd.endPrefixMapping("xmlItem");
        hd.endDocument();
    }

    @Override
    protected void writeCell(IProgress progress, ICell cell, List<ICell> children, int index) throws Throwable {
        // A cell without a type is skipped together with all its children, since the type is used
        // as the element name.
        if (Utils.isEmpty(cell.getType()))
            return;
        Class<? extends ICell> clazz = cell.getClass();
        // Field metadata is cached per cell class, so the lookup work for a class happens only on
        // its first cell.
        CellInfo clazzInfo = cellInfo.get(clazz);
        if (clazzInfo == null)
            cellInfo.put(cell.getClass(), clazzInfo = new CellInfo(cell.getClass()));

        Iterable<CellInfo.FieldInfo> elements = clazzInfo.getFields();
        List<CellInfo.FieldInfo> elementsFields = new ArrayList<CellInfo.FieldInfo>();
        Attributes atts = SaxWriterUtils.newAttributes();

        // The name attribute is always written, with an empty value when the cell has no name.
        SaxWriterUtils.addAttribute(atts, nameAttribute, cell.hasName() ? cell.getName() : "");
        Object value;
        String sValue;
        // short simple values become attributes, everything else a child element
        for (CellInfo.FieldInfo field : elements) {
            int type = field.getType();
            try {
                value = field.get(cell);
                // Fields that isRef reports as references are left out of the output entirely.
                if (field.isRef(type, value))
                    continue;

                sValue = null;
                // Only the listed scalar codes and the byte array code produce a string here; any
                // other type leaves sValue null and is deferred to the element pass below.
                switch (type) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 17:
                    case 18:
                        sValue = value != null ? String.valueOf(value) : "";
                        break;

                    case 19:
                        // Byte arrays are written as Base64 text.
                        sValue = value != null ? String.valueOf(Base64.encode((byte[]) value)) : "";
                        break;
                }
                // Values of 128 characters or more become child elements. For example, a
                // 200-character string is written as a field-named element with text, while a
                // 10-character one becomes an attribute.
                if (sValue == null || sValue.length() >= 128) {
                    elementsFields.add(field);
                } else {
                    SaxWriterUtils.addAttribute(atts, field.getName(), sValue);
                }
            } catch (Throwable e) {
            }
        }
        // The start tag is emitted only after every attribute has been collected, because SAX
        // takes the attributes together with startElement.
        startElement(cell.getType(), atts);

        if (elementsFields != null)
            for (CellInfo.FieldInfo field : elementsFields) {
                int type = field.getType();
                try {
                    value = field.get(cell);

                    switch (type) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 17:
                        case 18:
                            startElement(field.getName());
                            characters(value != null ? String.valueOf(value) : "");
                            endElement(field.getName());
                            break;
                        case 19:
                            startElement(field.getName());
                            characters(value != null ? String.valueOf(Base64.encode((byte[]) value)) : "");
                            endElement(field.getName());
                            break;
                        // A String array becomes one ITEM_ELEMENT per entry under a len attribute
                        // holding the array length; a null entry gives an empty item.
                        case 33:
                            startElement(field.getName(), "len", String.valueOf(((String[]) value).length));
                            for (String item : (String[]) value) {
                                startElement(ITEM_ELEMENT);
                                if (item != null)
                                    characters(item);
                                endElement(ITEM_ELEMENT);
                            }
                            endElement(field.getName());
                            break;
                        // Each row of exactly two non-null values becomes an element named by the
                        // first value, with the second as text. Other rows are skipped, but len
                        // still counts them.
                        case 34:
                            startElement(field.getName(), "len", String.valueOf(((String[][]) value).length));
                            for (String[] item : (String[][]) value) {
                                if (item.length == 2 && item[0] != null && item[1] != null) {
                                    startElement(item[0]);
                                    characters(item[1]);
                                    endElement(item[0]);
                                }
                            }
                            endElement(field.getName());
                            break;
                        // Pageables are delegated so that a subclass can store their content
                        // outside the XML.
                        case 49:
                            writePageableField(field.getName(), (Pageable<?>) value);
                            break;
                    }
                } catch (Throwable e) {
                    throw e;
                }
            }

        // Children are written before the end tag so they nest inside this cell's element, and
        // only those the cell accepts through canBeSaved. Cancelling skips the children, but the
        // element is still closed.
        if ((progress == null || !progress.isCanceled()) && children != null) {
            for (ICell child : children) {
                if (cell.canBeSaved(child))
                    writeCell(progress, child, index);
            }
        }

        endElement(cell.getType());
    }

    /**
     * With one page, its text goes directly into the element. With several pages, each goes into
     * its own ITEM_ELEMENT in ids order. With no pages, the element is empty with len 0. Null or
     * empty page content yields an empty element or item.
     */
    protected void writePageableField(String property, Pageable<?> pageable) throws SAXException {
        int[] ids = pageable.ids();
        char[] cs;
        startElement(property, "len", String.valueOf(ids.length));
        if (ids.length == 1) {
            // With a single page the content is taken from ids[0].
            cs = pageable.getChars(ids[0]);
            if (cs != null && cs.length > 0)
                characters(cs);
        } else if (ids.length > 1) {
            for (int id : ids) {
                startElement(ITEM_ELEMENT);
                cs = pageable.getChars(id);
                if (cs != null && cs.length > 0)
                    characters(cs);
                endElement(ITEM_ELEMENT);
            }
        }
        endElement(property);
    }

    /**
     * These helpers forward to SaxWriterUtils using the current hd handler.
     */
    void startElement(String element, Attributes atts) throws SAXException {
        SaxWriterUtils.startElement(hd, element, atts);
    }

    void startElement(String element, String... attsNameValue) throws SAXException {
        SaxWriterUtils.startElement(hd, element, attsNameValue);
    }

    void endElement(String element) throws SAXException {
        SaxWriterUtils.endElement(hd, element);
    }

    void characters(String value) throws SAXException {
        SaxWriterUtils.characters(hd, value);
    }

    void characters(char[] ch) throws SAXException {
        SaxWriterUtils.characters(hd, ch);
    }
}
