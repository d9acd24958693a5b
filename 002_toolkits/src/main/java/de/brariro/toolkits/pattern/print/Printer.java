package de.brariro.toolkits.pattern.print;

import de.brariro.toolkits.pattern.registry.RegisteredObjects;

/**
 * The printer.
 */
public class Printer {

	public static final RegisteredObjects<IPrintEngine> engines = new RegisteredObjects<IPrintEngine>("de.brariro.pattern.reports.printEngine", true, false); //$NON-NLS-1$

	/**
	 * Gets the engine.
	 *
	 * @param engineId the engine id
	 * @return the engine
	 */
	public static final IPrintEngine get(String engineId) {
		// Lookup goes through the shared registry collection.
		return engines.get(engineId);
	}

	/**
	 * Gets the preferences.
	 *
	 * @return the preferences
	 */
	public static PrintPreferences getPreferences() {
		// Always returns the same shared instance.
		return PrintPreferences.EMPTY;
	}

	/**
	 * Gets the default print.
	 *
	 * @param engineId the engine id
	 * @param elementId the element id
	 * @return the default print
	 */
	public static PrintConfigurationCell getDefault(String engineId, String elementId) {
		// Returns null for every engine and element pair, so callers must handle null.
		return null;
	}

}
