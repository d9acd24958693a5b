package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.registry.IRegistryDescriptor;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Describes one registered serializer and creates instances of it. Readers and writers share this
 * interface and are told apart by isReader and isWriter.
 */
public interface ISerializerDescriptor extends IRegistryDescriptor<ICellSerializer> {

    /**
     * Interface valid serializer
     */
    public interface Preference extends ISerializerDescriptor, IRegistryDescriptor.Preference<ICellSerializer> {

    }

    /**
     * Interface object preferences
     *
     * @see IRegistryDescriptor.SingletonPreference
     */
    public interface ObjectPreference extends Preference, ISerializerDescriptor, IRegistryDescriptor.SingletonPreference<ICellSerializer> {
    }

    /**
     * Interface multiton preferences
     *
     * @see IRegistryDescriptor.MultitonPreference
     */
    public interface MultitonPreference extends Preference, ISerializerDescriptor, IRegistryDescriptor.MultitonPreference<ICellSerializer> {
    }

    /**
     * Interface for the serializer descriptor configuration
     */
    public interface Configuration extends IRegistryDescriptor.Configuration {

        /**
         * Return if the serializer is applicable for the given parameters and location.
         *
         * @param formatId  the format type id e.g. xml or zip
         * @param type      the type of the serializer e.g. reader or writer
         * @param cellId  the cell class
         * @param location the location of the serializer file. Could be null.
         * @return 1 if applicable, -1 otherwise
         */
        int isApplicable(String formatId, String type, String cellId, InputStream location);

    }

    /**
     * Returns true if the description is valid for a reader.
     *
     * @return true if the description is valid for a reader.
     */
    boolean isReader();

    /**
     * Returns true if the description is valid for a writer.
     *
     * @return true if the description is valid for a writer.
     */
    boolean isWriter();

    /**
     * Returns the format type.
     *
     * @return the format type.
     */
    String getFormatType();

    /**
     * Return the cell type
     *
     * @return the cell type;
     */
    String getCellType();

    /**
     * Return the name pattern
     *
     * @return the name pattern or null
     */
    String getNamePattern();

    /**
     * @see Configuration#isApplicable(String, String, String, InputStream)
     */
    boolean isApplicable(String formatType, String serializerType, String cellType, InputStream location);

    /**
     * {@inheritDoc}
     *
     * @see de.brariro.toolkits.pattern.registry.IRegistryDescriptor#newInstance()
     */
    @Override
    default ICellSerializer newInstance() {
        // An empty signature selects the no-argument constructor.
        return newInstance(new Class[]{}, new Object[]{});
    }

    /**
     * Returns a new instance of the reader for the given stream.
     *
     * @param in the stream for which should be read.
     * @return the new instance or null.
     */
    default ICellSerializer.ICellReader newInstance(InputStream in) {
        // Format, type, cell type, name pattern and mappings all stay null; only the stream is
        // passed.
        return newInstance(null, null, null, null, null, in);
    }

    /**
     * Returns a new instance of the writer for the given stream.
     *
     * @param out the stream for which should be written.
     * @return the new instance or null.
     */
    default ICellSerializer.ICellWriter newInstance(OutputStream out) {
        return newInstance(null, null, null, null, null, out);
    }

    /**
     * Returns a new instance of the reader for the given stream.
     *
     * @param formatType the format type
     * @param type the type
     * @param cellType the cell type
     * @param namePattern the namePattern
     * @param mappings the mappings
     * @param in the input stream
     * @return the new instance or null.
     */
    default ICellSerializer.ICellReader newInstance(String formatType, String type, String cellType, String namePattern, String[][] mappings, InputStream in) {
        // The class list mirrors the serializer's constructor parameters: descriptor, four
        // strings, String[][] mappings, then the stream. Nothing is constructed, and null is
        // returned, when this descriptor is not a reader.
        return isReader() ? (ICellSerializer.ICellReader) newInstance(new Class[]{ISerializerDescriptor.class, String.class, String.class, String.class, String.class, String[][].class, InputStream.class}, new Object[]{this, formatType, type, cellType, namePattern, mappings, in}) : null;
    }

    /**
     * Returns a new instance of the writer for the given stream.
     *
     * @param formatType the format type
     * @param type the type
     * @param cellType the cell type
     * @param namePattern the namePattern
     * @param mappings the mappings
     * @param out the output stream
     * @return the new instance or null.
     */
    default ICellSerializer.ICellWriter newInstance(String formatType, String type, String cellType, String namePattern, String[][] mappings, OutputStream out) {
        // Same signature, ending in OutputStream; null when this descriptor is not a writer.
        return isWriter() ? (ICellSerializer.ICellWriter) newInstance(new Class[]{ISerializerDescriptor.class, String.class, String.class, String.class, String.class, String[][].class, OutputStream.class}, new Object[]{this, formatType, type, cellType, namePattern, mappings, out}) : null;
    }

    /**
     * @see ICellSerializer.ICellReader
     * @see ICellSerializer.ICellWriter
     */
    default String getSerializerType() {
        // A descriptor that is not a reader reports the writer label, even if isWriter is false.
        return isReader() ? I18n.General_Reader : I18n.General_Writer;
    }

}
