package de.brariro.impulse.i18n;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the impulse side. The toolkit texts (General_Yes, General_No, ...) are inherited;
 * subclasses add their own fields.
 */
public class I18n extends de.brariro.toolkits.general.i18n.I18n {

	/**
	 * When the class loads, NLS fills each public static String field of this class from the bundle
	 * at BASE_NAME, so field names must match the bundle keys.
	 */
	private static final String BASE_NAME = "de.brariro.impulse.i18n.i18n";// $NON-NLS-1$

	static {
		// initialize resource bundle
		NLS.initializeMessages(BASE_NAME, I18n.class);
	}

}
