/*
 * Default text scan: format returns an empty string and scan reports unchanged. check and force OR
 * their flag into the mask and delegate to scan, so a subclass needs to override only scan and
 * format.
 */
package de.brariro.toolkits.pattern.scan;

public class AbstractTextScan implements ITextScan {

	@Override
	public String format(int maskFlags) {
		return "";
	}

	@Override
	public String format(Object value, int maskFlags) {
		return format(maskFlags);
	}

	@Override
	public TextScanResult scan(String value, int maskFlags) {
		return TextScanResult.SCAN_UNCHANGED;
	}

	@Override
	public final TextScanResult check(String value, int maskFlags) {
		// scan with the check flag set
		return scan(value, maskFlags | SCAN_NO_CHANGE);
	}

	@Override
	public final TextScanResult force(String value, int maskFlags) {
		// scan with the force flag set
		return scan(value, maskFlags | SCAN_FORCE_CHANGE);
	}

}
