package de.brariro.toolkits.pattern.scan;

/**
 * Result of a {@link ITextScan#scan(String, int)} scan
 * 
 */
public class TextScanResult {
    // result codes

    /**
     * Result code indicating that the scan operation is okay.
     */
    public static final TextScanResult SCAN_OK = new TextScanResult(true, true, null);
    
    /**
     * Result code indicating that the scan operation is not okay.
     */
    public static final TextScanResult SCAN_ERROR = new TextScanResult(false, false, null);
    
    /**
     * Result code indicating that the scan operation is unchanged.
     */
    public static final TextScanResult SCAN_UNCHANGED = new TextScanResult(true, false, null);
    
    // properties

    /**
     * Whether the scanned text is valid.
     */
    private final boolean valid;
    
    /**
     * Whether the scan produced a different text; SCAN_OK is valid and changed, SCAN_UNCHANGED is
     * valid and unchanged.
     */
    private final boolean changed;

    /**
     * The error message.
     */
    private final String description;

    /**
     * Creates a scan operation result.
     * 
     * @param valid whether the scanned text is valid
     * @param changed whether the scanned text has changed
     * @param description the message
     */
    public TextScanResult(boolean valid, boolean changed, String description) {
        this.valid= valid;
        this.changed = changed;
        this.description= description;
    }

	/**
	 * Creates a scan operation error.
	 * 
	 * @param message the error message
	 */
	public static TextScanResult error(String message) {
		// An error result is never marked changed.
		return new TextScanResult(false, false, message);
	}

	/**
     * Returns whether the scanned text is valid.
     * 
     * @return true if valid
     */
    public boolean isValid() {
        return valid;
    }
    
	/**
	 * Returns whether this result is an error.
	 * 
	 * @return true if not valid
	 */
	public boolean isError() {
		return !valid;
	}

    /**
     * Returns whether the scanned text has changed.
     * 
     * @return true if changed
     */
    public boolean hasChanged() {
        return changed;
    }
    
    /**
     * Valid results return silently, whether changed or not.
     */
    public void throwOnError() throws TextScanException {
    	if(isError())
    		throw new TextScanException(this);
    }

    /**
     * Returns the description of this scan result.
     * 
     * @return the description of this scan result. must be not null
     */
    public String getDescription() {
        // Never null, so it can serve directly as an exception message.
        return description == null ? "Syntax Error" : description;
    }
}
