/*
 * Reads the zml format: a three-byte prefix followed by a zip archive whose first entry holds the
 * XML and whose second holds raw pageable bytes. While the inherited XML reader parses the first
 * entry, finishPageable sets each pageable field to an empty BytesPageable and records the byte
 * lengths found in the XML in pageables, in document order. After the XML pass, read walks that
 * map in the same order and fills each pageable from consecutive bytes of the second entry. The
 * recorded lengths and the byte order must therefore match how the data was written.
 */
package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.pageable.BytesPageable;
import de.brariro.toolkits.pattern.pageable.Pageable;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.systemLog.SystemLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

@RegistryAnnotation(annotation = GenericZmlReader.Annotation.class)
public class GenericZmlReader extends GenericXmlReader {

    /**
     * Insertion order matters, because the binary entry is consumed sequentially in the order the
     * fields appeared in the XML. Each value is an Integer for a single page or a List of Integers
     * for several pages.
     */
    protected Map<Pageable<?>, Object> pageables = new LinkedHashMap<Pageable<?>, Object>();

    public static class Annotation {
        public static final String id = "de.brariro.serializer.genericZmlReader";
        public static final String formatType = "xml";
        public static final String label = I18n.Serializer_ZmlReader;
        public static final String description = I18n.Serializer_ZmlReaderDescription;
        public static final String helpURL = I18n.Serializer_ZmlReader_HelpURL;
        public static final String certificate =
                "Y4KB6GuHT8bPpF/ZawzEAMwkeYbjTaQ4\nVhODxCEfY7ExnE2ylazpE4iAuWlYsxcC\nCPokW4EFYDSRu03IsjAZ0SyzcpyLjzSI\nuorUTn13paY7GpQfsi7sL37GDk+c71LB\n/lMFEL5zzcCF3ekTr58CO63QIonLqAnl\nAMucNGJ4pAsQk31klOfS6s16YXa/A93s\nzayv66GWPrBXjCPlFlvLfl/XMZtrjqWJ\nQaWZRROlh8k=";
    }

    public GenericZmlReader() {
    }

    public GenericZmlReader(ISerializerDescriptor descriptor, String formatType, String serializerType, String cellType, String namePattern, String[][] mappings, InputStream in) {
        super(descriptor, formatType, serializerType, cellType, namePattern, mappings, in);
    }

    @Override
    public int isApplicable(String formatType, String serializerType, String cellType, ICellSerializer.IInputRequest request) {
        // Accepts only input that starts with 'zml' followed by 'PK', the signature at the start
        // of a zip archive; null or shorter input is rejected.
        byte[] b = request.bytes(5);
        if (b == null || b.length < 5 || (b[0] != (byte) 'z' || b[1] != (byte) 'm' || b[2] != (byte) 'l' || b[3] != (byte) 'P' || b[4] != (byte) 'K'))
            return -1;
        return 1;
    }

    @Override
    protected void read(InputStream in) throws Throwable {
        try {

            //Stream can not be closed because of zip!
            final boolean[] open = new boolean[]{true};
            // Skips the three prefix bytes so that the zip stream starts at the archive signature.
            in.read();
            in.read();
            in.read();
            // close is ignored while open[0] is true, so a close during the XML pass does not end
            // the stream before the binary entry is read. open[0] is cleared just before the final
            // close.
            ZipInputStream zin = new ZipInputStream(in) {
                @Override
                public void close() throws IOException {
                    if (!open[0])
                        super.close();
                }
            };
            // The first entry holds the XML; the second getNextEntry moves on to the binary data.
            zin.getNextEntry();
            super.read(zin);
            zin.getNextEntry();
            int data;
            int total = 0;
            for (Pageable pageable : pageables.keySet()) {
                // Cancelling leaves the remaining pageables without bytes, and the reader then
                // closes normally.
                if (progress != null)
                    doProgress(progress);
                Object value = pageables.get(pageable);
                // A single length fills page 0, and a list fills pages 0, 1, 2 and so on. For
                // example, lengths [10, 4] read 10 bytes into page 0 and the next 4 into page 1.
                if (value instanceof Integer) {
                    if (progress != null && progress.isCanceled())
                        break;
                    data = ((Integer) value).intValue();
                    total += data;
                    byte[] buff = readBytes(zin, data);
                    pageable.setBytes(0, buff);
                } else if (value instanceof List<?>) {
                    int stage = 0;
                    for (Object v : ((List<?>) value)) {
                        if (progress != null && progress.isCanceled())
                            break;
                        data = ((Integer) v).intValue();
                        total += data;
                        byte[] buff = readBytes(zin, data);
                        pageable.setBytes(stage++, buff);
                    }
                }
            }
            zin.closeEntry();
            open[0] = false;
            zin.close();
        } catch (Throwable t) {
            // Cancellation ends reading silently. Other failures are logged and rethrown.
            if (t != CANCELED) {
                SystemLog.error("Read failed", t);
                throw t;
            }
        }
    }

    /**
     * Reads up to length bytes in chunks of at most 64 KiB. For example, a length of 100000 uses a
     * 65536-byte chunk, and the second read asks for the remaining 34464 bytes. A length of 0
     * returns an empty array, and a negative length throws.
     */
    private static byte[] readBytes(InputStream in, int length) throws IOException {
        if (length < 0)
            throw new IOException("Invalid length " + length);
        byte[] chunk = new byte[Math.min(length, 65536)];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            int read = in.read(chunk, 0, Math.min(chunk.length, remaining));
            // Stops at end of stream and returns fewer bytes than requested instead of failing.
            if (read < 0)
                break;
            bytes.write(chunk, 0, read);
            remaining -= read;
        }
        return bytes.toByteArray();
    }

    @Override
    protected void finishPageable(StringBuilder builder) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        BytesPageable pageable;
        // An empty item list means the single-page form, where the element text itself is the byte
        // count; text that cannot be parsed counts as 0.
        if (((List<?>) currentValue0).isEmpty()) {
            pageable = new BytesPageable(1);
            int value = Utils.parseInt(builder.toString(), 0);
            pageables.put(pageable, Integer.valueOf(value));
        } else {
            // Otherwise, each collected item text is one page's byte count, in page order.
            pageable = new BytesPageable(((List<?>) currentValue0).size());
            List<Integer> vs = new ArrayList<Integer>();
            for (int i = 0; i < ((List<?>) currentValue0).size(); i++)
                vs.add(Integer.valueOf(Utils.parseInt(((List<?>) currentValue0).get(i).toString(), 0)));
            pageables.put(pageable, vs);
        }
        // The field receives the still-empty pageable now; its bytes are filled in later by read.
        currentField.set(currentCell, pageable);
    }

}
