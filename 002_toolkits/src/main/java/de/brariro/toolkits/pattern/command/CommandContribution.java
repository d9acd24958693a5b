/*
 * Preference cell that adds items to other menus or tool bars. targetIds names the receivers as a
 * comma-separated list, and position says where the items go. CommandDesciptors.getContributions
 * keeps each contribution whose targets(id) is true, and collectItems inserts the contribution's
 * item children at the spot that position points to. The nested Instancer creates cells of type
 * "command.contribution" with the default behaviour.
 */
package de.brariro.toolkits.pattern.command;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.preferences.registry.AbstractNonSingletonPreference;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;

@CellAnnotation(annotation = CommandContribution.Annotation.class, dynamicChildren = {})
public class CommandContribution extends AbstractCommandPreference implements ICommand.Contribution {

	public String targetIds;
	// Either empty, meaning append at the end, or an item name, with or without an "endof="
	// prefix. A named position puts the new items after that item, up to the next separator.
	public String position;

	// A null field gives an empty array, so targets then returns false for every id.
	@Override
	public String[] getTargetIds() {
		return targetIds != null ? targetIds.split(",") : new String[0];
	}

	// Compares each entry exactly, with spaces kept. With targetIds "main, edit", a call with
	// "edit" returns false, because split yields " edit".
	@Override
	public boolean targets(String id) {
		for (String s : getTargetIds()) {
			if (s.equals(id))
				return true;
		}
		return false;
	}

	@Override
	public String getPosition() {
		return position;
	}

	public static ITlkControlProvider getControls() {
		return new Controls(CommandContribution.class);
	}

	protected static class Controls extends AbstractNonSingletonPreference.Controls {

		ITlkComposite properties;

		public Controls(Class<? extends ICell> myClass) {
			super(myClass);
		}

	}

	@RegistryAnnotation(annotation = Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer {

		@Override
		protected void initOne(String relationId, ICell newInstance, ICell parent) {
			super.initOne(relationId, newInstance, parent);
		}

		static class Annotation {
			public final static String id = "de.brariro.instancer.command.contribution";
			public final static String cellType = CommandContribution.Annotation.id;
		}
	}

	static class Annotation {
		public final static String id = "command.contribution";
		public static final String label = I18n.General_Command_MenuContribution;
		public final static String description = I18n.General_Command_MenuContribution_Description;
		public final static String iconId = I18n.General_Command_MenuContribution_IconId;
		public final static String helpURL = I18n.General_Command_MenuContribution_HelpURL;
		@SuppressWarnings("unchecked")
		public final static Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };
	}

}
