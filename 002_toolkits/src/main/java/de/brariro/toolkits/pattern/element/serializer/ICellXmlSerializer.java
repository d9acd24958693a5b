package de.brariro.toolkits.pattern.element.serializer;

/**
 * Interface for XML-based reader and writer
 */
public interface ICellXmlSerializer {
    /**
     * The name attribute
     */
    public static final String NAME_ATTRIBUTE = "name";

    /**
     * The ID attribute
     */
    public static final String ID_ATTRIBUTE = "id";

    /**
     * The item element
     */
    public static final String ITEM_ELEMENT = "it";

    /**
     * The length attribute
     */
    public static final String LENGTH_ATTRIBUTE = "len";

}
