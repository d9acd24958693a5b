/*
 * Names the sections of a licensor certificate file as string constants. KEY_SECTIONS holds
 * sixteen names: the eight general sections shared with ILicenseeKey, then the licensor keys and
 * R6 and R7.
 */
package de.brariro.toolkits.pattern.license;

import de.brariro.toolkits.utils.keys.IKey;

/**
 * License file for licensors
 * 
 * @see ILicenseeKey for licensee information file
 */
public interface ILicensorCert extends  IKey {
	
	public static final String KEY_ID = "ID";
	public static final String KEY_LICENSE = "LICENSE";
	public static final String KEY_REPOSITORY = "REPOSITORY";
	public static final String KEY_FILES = "FILES";
	/**
	 * The hash section is listed under the name META, not HASH.
	 */
	public static final String KEY_HASH = "META";
	public static final String KEY_EMAIL = "EMAIL";
		
	public static final String KEY_R6 = "R6";
	public static final String KEY_R7 = "R7";
	
	public static final String[] KEY_SECTIONS = new String[]
			{
			"SERIAL", "TYPE", "NAME", "COMPANY", "VALID_VERSION", "KEY_VALID_DATE", "PROPERTIES", "ACTIVATION",
			KEY_ID, KEY_LICENSE, KEY_REPOSITORY, KEY_FILES, KEY_HASH, KEY_EMAIL, KEY_R6, KEY_R7
		};
	
}
