/*
 * Preference cell for a command definition, registered as cell type "command.definition" with the
 * general command label, description, icon id and help URL. CommandDesciptors.syncCommand looks a
 * definition up by id and hands its id, label, description and non-default icon id to a listener.
 * Its nested Annotation also lists eight further command cell classes of this package under
 * additional.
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

@CellAnnotation(annotation = CommandDefinition.Annotation.class, dynamicChildren = {})
public class CommandDefinition extends AbstractCommandPreference implements ICommand.Definition {

	public static ITlkControlProvider getControls() {
		return new Controls(CommandDefinition.class);
	}

	// Reuses the non-singleton preference editor unchanged.
	protected static class Controls extends AbstractNonSingletonPreference.Controls {

		ITlkComposite properties;

		public Controls(Class<? extends ICell> myClass) {
			super(myClass);
		}

	}

	// Registered through its annotation for cell type "command.definition"; initOne only defers to
	// the default instancer.
	@RegistryAnnotation(annotation = Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer {

		@Override
		protected void initOne(String relationId, ICell newInstance, ICell parent) {
			super.initOne(relationId, newInstance, parent);
		}

		static class Annotation {
			public final static String id = "de.brariro.instancer.command.definition";
			public final static String cellType = CommandDefinition.Annotation.id;
		}
	}

	static class Annotation {
		public final static String id = "command.definition";
		public static final String label = I18n.General_Command;
		public final static String description = I18n.General_Command_Description;
		public final static String iconId = I18n.General_Command_IconId;
		public final static String helpURL = I18n.General_Command_HelpURL;
		@SuppressWarnings("unchecked")
		public final static Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };
		/**
		 * Only this annotation carries the additional array. CmdSingletonPreference shares this
		 * definition's label, description, icon id and help URL but has its own id.
		 */
		@SuppressWarnings("unchecked")
		public final static Class<? extends ICell>[] additional = new Class[] {
				CmdSingletonPreference.class,
				CommandDynamicItems.class,
				CommandMenu.class,
				CommandContribution.class,
				CommandSeparator.class,
				CommandItem.class,
				CommandBindings.class,
				CommandBinding.class
		};
	}

}
