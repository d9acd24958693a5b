package de.brariro.impulse.serializer.base;

import de.brariro.toolkits.pattern.element.serializer.ScriptedCellReader;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;

/**
 * Script context of the scripted record readers, for assisting a reader script that is edited
 * outside of its preference cell.
 */
public class RecJxReader {

	/**
	 * Gives the script context that a reader script sees (the reader API and thiz), or null for a
	 * language that reader scripts are not written in.
	 */
	public static IScriptContextProvider getScriptContextProvider(String text, String language) {
		// Only JS gives a context; any other language, including null, gives null.
		if (!IScriptContextProvider.LANGUAGE_JS.equals(language))
			return null;
		// The lambda fills each context it is handed when it is called, not when it is created.
		return context -> ScriptedCellReader.provideToScriptContext(context);
	}
}
