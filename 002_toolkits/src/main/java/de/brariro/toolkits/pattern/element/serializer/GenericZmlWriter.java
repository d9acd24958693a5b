/*
 * Writes the zml format that GenericZmlReader reads: the ASCII bytes 'zml', then a zip archive
 * with an 'xml' entry holding the inherited XML output and a 'binary' entry holding the raw
 * pageable contents. writePageableField is overridden so that the XML records only each page's
 * byte length and queues the pageable in pageables. After the XML entry is closed, write copies
 * every queued page into the binary entry in the same order. The reader relies on that order to
 * split the bytes again.
 */
package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.pageable.Pageable;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.xml.sax.SAXException;

@RegistryAnnotation(annotation = GenericZmlWriter.Annotation.class)
public class GenericZmlWriter extends GenericXmlWriter {

    /**
     * Filled during the XML pass in field order; the binary entry is written in exactly this
     * order.
     */
    protected List<PageableInfo> pageables = new ArrayList<PageableInfo>();

    public static class Annotation {
        public static final String id = "de.brariro.serializer.genericZmlWriter";
        public static final String formatType = "xml";
        public static final String label = I18n.Serializer_ZmlWriter;
        public static final String description = I18n.Serializer_ZmlWriterDescription;
        public static final String helpURL = I18n.Serializer_ZmlWriter_HelpURL;
        public static final String certificate =
                "Y4KB6GuHT8bPpF/ZawzEAMwkeYbjTaQ4\nVhODxCEfY7ExnE2ylazpE4iAuWlYsxcC\nCPokW4EFYDSRu03IsjAZ0SyzcpyLjzSI\n21UP3jLJBPVGgw8UlYHB8n7GDk+c71LB\n/lMFEL5zzcCF3ekTr58CO63QIonLqAnl\nAMucNGJ4pAsyBFnv1e2cfySkEBgOMKzw\na6g14cz/47u4LJw7DVJTiCumjCPKXyfb\n9BBp0ljSZ7M=";
    }

    public GenericZmlWriter() {
    }

    public GenericZmlWriter(ISerializerDescriptor descriptor, String formatType, String serializerType, String cellType, String namePattern, String[][] mappings, OutputStream out) {
        super(descriptor, formatType, serializerType, cellType, namePattern, mappings, out);
    }

    @Override
    public int isApplicable(String formatType, String serializerType, String cellType) {
        // Same rule as the parent: applicable for any non-empty cell type.
        return !Utils.isEmpty(cellType) ? 1 : -1;
    }

    @Override
    public void write(IProgress progress, ICover cover, ICell cell, List<ICell> children, int stage) {
        try {
            // The three-byte prefix before the zip signature is what the reader's isApplicable
            // checks for.
            out.write("zml".getBytes("ASCII"));
            ZipOutputStream zout = new ZipOutputStream(out);
            zout.putNextEntry(new ZipEntry("xml"));
            // The XML pass must run first, because it is what fills pageables for the binary
            // entry.
            write(progress, cover, cell, children, stage, zout);
            zout.closeEntry();
            zout.putNextEntry(new ZipEntry("binary"));
            byte[] buff;
            int total = 0;
            pages: for (int i = 0; i < pageables.size(); i++) {
                PageableInfo info = pageables.get(i);
                if (progress != null)
                    progress.done(i / pageables.size(), true);
                // Pages are written back to back with no separators, so the length recorded in the
                // XML for each page must equal the bytes written here. A null page writes nothing,
                // and its recorded length is 0.
                for (int y = 0; y < info.ids.length; y++) {
                    // Cancelling stops all further pages, but the entry and the archive are still
                    // closed.
                    if (progress != null && progress.isCanceled())
                        break pages;
                    total += info.sizes[y];
                    buff = info.pageable.getBytes(info.ids[y]);
                    if (buff != null)
                        zout.write(buff);
                }
            }
            zout.closeEntry();
            // Closing zout finishes the archive, and out is closed afterwards as well.
            zout.close();
            out.close();
        } catch (Throwable t) {
            SystemLog.error(t);
            throw new RuntimeException(t);
        }
    }

    @Override
    protected void writePageableField(String property, Pageable<?> pageable) throws SAXException {
        int[] ids = pageable.ids();
        byte[] bytes;
        startElement(property, "len", String.valueOf(ids.length));
        if (ids.length == 1) {
            bytes = pageable.getBytes(ids[0]);
            characters(String.valueOf(bytes != null ? bytes.length : 0));
        } else if (ids.length > 1) {
            for (int id : ids) {
                startElement(ITEM_ELEMENT);
                bytes = pageable.getBytes(id);
                characters(String.valueOf(bytes != null ? bytes.length : 0));
                endElement(ITEM_ELEMENT);
            }
        }
        endElement(property);
        // Queued after its element, so the order of pageables matches the order of the length
        // elements in the XML.
        pageables.add(new PageableInfo(pageable));
    }

    /**
     * Keeps the pageable with the ids and sizes it reported at the moment its field was written.
     */
    protected class PageableInfo {
        Pageable<?> pageable;
        int[] ids;
        int[] sizes;

        public PageableInfo(Pageable<?> pageable) {
            this.pageable = pageable;
            this.ids = pageable.ids();
            this.sizes = pageable.sizes();
        }
    }

}
