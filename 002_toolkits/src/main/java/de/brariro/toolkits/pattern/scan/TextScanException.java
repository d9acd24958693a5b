package de.brariro.toolkits.pattern.scan;

import de.brariro.toolkits.core.CoreException;

/**
 *  An exception indicating a text scan error.
 * 
 *
 */
public class TextScanException extends CoreException {

	/**
	 * no special purpose
	 */
	private static final long serialVersionUID = 1L;
	
    /**
     * The result of the exploit scan operation used to throw this exception.
     */
	private TextScanResult scanResult;

	/**
	 * This form leaves the scan result null.
	 */
	public TextScanException(int code, String message) {
		super(code, message);
	}

	/**
	 * Creates an exception.
	 * 
	 * @param result the cause result
	 */
	public TextScanException(TextScanResult result) {
		// The code is always 0 here, and the message falls back to Syntax Error when the result
		// has no description.
		super(0, result.getDescription());
		scanResult = result;
	}

	/**
	 * Returns the exploit scan result.
	 * 
	 * @return the exploit scan result
	 */
	public TextScanResult getExploitScanResult() {
		return scanResult;
	}

}
