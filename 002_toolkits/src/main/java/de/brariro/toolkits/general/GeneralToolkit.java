package de.brariro.toolkits.general;

/**
 * General access to the toolkit classes.
 */
public class GeneralToolkit {

	/**
	 * @return the class loader of the toolkit classes, through which scripts reach them
	 */
	public static ClassLoader getClassLoader() {
		// This is the loader that loaded GeneralToolkit, not the thread's context loader.
		return GeneralToolkit.class.getClassLoader();
	}

}
