package de.brariro.toolkits.pattern.scan;

/**
 * Interface to handle a special formatting of content and scanning of formatted text into content.
 * Contains some flags to setup.
 */
public interface ITextScan {

   /**
    * The default format and scan method.
    */
   static final int FORMAT_DEFAULT = 0x0000;

   /**
    * Mask for the format and scan methods. Reveals the format function only
    */
   static final int FORMAT_MASK = 0x0000FFFF;

   /**
    * Sets the format way to html snippets only (using &lt;p&gt; etc.)
    */
   static final int FORMAT_MODIFIER_HTML = 0x80000000;


   /**
    * Sets the scan function to scan but without change of data (used for validation checks only)
    */
   static final int SCAN_NO_CHANGE = 0x40000000;

   /**
    * Sets the scan function to force a change of the content.
    */
   static final int SCAN_FORCE_CHANGE = 0x20000000;

   /**
    * Mask for the format and scan modifiers. Reveals the format modifier functions only
    */
   static final int FORMAT_MODIFIER_MASK = 0xFFFF0000;

   /**
    * Modifiers sit in the high 16 bits and the format id in the low 16, so FORMAT_MODIFIER_HTML |
    * 2 still gives 2 under FORMAT_MASK.
    */
   TextScanResult SCAN_OK = TextScanResult.SCAN_OK;

   /**
    * Shared instances; TextScanResult has no equals, so only these compare reliably with ==.
    */
   TextScanResult SCAN_ERROR = TextScanResult.SCAN_ERROR;
   TextScanResult SCAN_UNCHANGED = TextScanResult.SCAN_UNCHANGED;

   static final String DELIMITER_DEFAULT = " ";
   static final String DELIMITER_LIST_DEFAULT = ";";

   /**
    * Scans a text and updates the content.
    *
    * @param text   to be scanned
    * @return the scan result
    */
   TextScanResult scan(String text, int flags);

   /**
    * Does not change anything but checks parsing status only.
    * See {@link #scan} above
    *
    * @param text   to be scanned
    * @return the scan result
    */
   TextScanResult check(String text, int flags);

   /**
    * Scans the text and forces a change of the content.
    *
    * @param text   to be scanned
    */
   TextScanResult force(String text, int flags);

   /**
    * Formats the content.
    *
    * @return a formatted text that can be scanned again
    */
   String format(int flags);

   /**
    * Formats the given object.
    *
    * @return a formatted text that can be scanned again
    */
   String format(Object object, int flags);
}
