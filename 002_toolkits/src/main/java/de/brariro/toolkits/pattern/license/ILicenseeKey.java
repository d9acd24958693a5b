/*
 * Names the sections of a licensee key file as string constants. KEY_SECTIONS holds sixteen names:
 * eight general sections, then the communication, usage and label keys, then R3 to R7.
 */
package de.brariro.toolkits.pattern.license;

import de.brariro.toolkits.utils.keys.IKey;

/**
 * License file for licensees.
 * 
 * @see ILicensorCert for licensor information file
 */
public interface ILicenseeKey extends IKey {

	public static final String KEY_COMMUNICATION = "COMMUNICATION";
	public static final String KEY_USAGE = "USAGE";
	public static final String KEY_LABEL = "LABEL";
	
	public static final String KEY_R3 = "R3";
	public static final String KEY_R4 = "R4";
	public static final String KEY_R5 = "R5";
	public static final String KEY_R6 = "R6";
	public static final String KEY_R7 = "R7";
	
	/**
	 * The first eight entries match those of ILicensorCert.KEY_SECTIONS in the same order; from
	 * the ninth entry on the two lists differ.
	 */
	public static final String[] KEY_SECTIONS = new String[]
			{
			"SERIAL", "TYPE", "NAME", "COMPANY", "VALID_VERSION", "KEY_VALID_DATE", "PROPERTIES", "ACTIVATION",
			KEY_COMMUNICATION, KEY_USAGE, KEY_LABEL,
			KEY_R3, KEY_R4, KEY_R5, KEY_R6, KEY_R7
		};
		
}
