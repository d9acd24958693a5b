package de.brariro.toolkits.pattern.scripting;

import de.brariro.toolkits.pattern.ide.ConfiguredConsoleStream;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;

/**
 * The script properties of scripted objects: the script language, the method script structure and
 * the logging of the script console.
 */
public class ScriptProperties {

	public static final String PROPERTY_LANGUAGE = "language"; //$NON-NLS-1$
	public static final String PROPERTY_METHOD_SCRIPT_STRUCTURE = "methodScriptStructure"; //$NON-NLS-1$

	/**
	 * @return a new model with the language, the method script structure flag and the logging
	 *         properties of {@link ConfiguredConsoleStream#getPropertyModel()}
	 */
	public static IPropertyModel getPropertyModel() {
		// A new model on each call, so changes by one caller do not reach others; JS is the
		// default and only language, and method script structure is off by default.
		return new PropertyModel()
				.add(PROPERTY_LANGUAGE, IScripting.LANGUAGE_JS, new String[] { IScripting.LANGUAGE_JS }, null, "Language") //$NON-NLS-1$
				.add(PROPERTY_METHOD_SCRIPT_STRUCTURE, false, null, "Method Script Structure", null, //$NON-NLS-1$
						"The script defines functions (e.g. getPropertyModel) that are called by name.") //$NON-NLS-1$
				.add(ConfiguredConsoleStream.getPropertyModel());
	}

	/**
	 * @return true if the script defines functions that are called by name; false for a plain script
	 *         or a null model
	 */
	public static boolean methodScriptStructure(IPropertyModel propertyModel) {
		// An unset or non-boolean value also gives false.
		return propertyModel != null && Boolean.TRUE.equals(propertyModel.getTyped(PROPERTY_METHOD_SCRIPT_STRUCTURE, Boolean.class));
	}

	/**
	 * @return the logging mode (enable and show level) as {@link IScripting.IScriptInitInterface#setLogging(int)} takes it
	 */
	public static int logging(IPropertyModel propertyModel) {
		return ConfiguredConsoleStream.logging(propertyModel);
	}

}
