/*
 * Singleton command preference registered under the cell type id "cmd.singleton". Its nested
 * Annotation carries that id together with the general command label, description, icon id and
 * help URL. getTagArray returns null, so the cell reports no tags.
 */
package de.brariro.toolkits.pattern.command;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.preferences.registry.AbstractSingletonPreference;

@CellAnnotation(annotation = CmdSingletonPreference.Annotation.class, dynamicChildren = {})
public class CmdSingletonPreference extends AbstractSingletonPreference implements ICommand.SingletonPreference {

	@Override
	public String[] getTagArray() {
		return null;
	}

	static class Annotation {
		public final static String id = "cmd.singleton";
		public static final String label = I18n.General_Command;
		public final static String description = I18n.General_Command_Description;
		public final static String iconId = I18n.General_Command_IconId;
		public final static String helpURL = I18n.General_Command_HelpURL;

	}

}
