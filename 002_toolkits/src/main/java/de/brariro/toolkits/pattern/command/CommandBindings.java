/*
 * Preference cell that groups key bindings under one context id; its CellAnnotation allows
 * "command.binding" cells as dynamic children. CommandDesciptors.getBindings picks every Bindings
 * cell whose getContextId equals a requested context and then reads its Binding children, so the
 * context id is what makes these bindings reachable. Controls reuses the non-singleton preference
 * editor, and the nested Instancer creates cells of type "command.bindings" with the default
 * behaviour.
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

/**
 * This string equals CommandBinding.Annotation.id, the type that CommandDesciptors reads back as
 * Binding children of this cell.
 */
@CellAnnotation(annotation = CommandBindings.Annotation.class, dynamicChildren = "command.binding")
public class CommandBindings extends AbstractCommandPreference implements ICommand.Bindings {

	/**
	 * Compared with Utils.equals against each context id passed to CommandDesciptors for menus,
	 * tool bars and binding lists.
	 */
	public String contextId;

	@Override
	public String getContextId() {
		return contextId;
	}

	public static ITlkControlProvider getControls() {
		return new Controls(CommandBindings.class);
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
			public final static String id = "de.brariro.instancer.command.bindings";
			public final static String cellType = CommandBindings.Annotation.id;
		}
	}

	static class Annotation {
		public final static String id = "command.bindings";
		public static final String label = I18n.General_Command_Bindings;
		public final static String description = I18n.General_Command_Bindings_Description;
		public final static String iconId = I18n.General_Command_Bindings_IconId;
		public final static String helpURL = I18n.General_Command_Bindings_HelpURL;
		@SuppressWarnings("unchecked")
		public final static Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };
	}

}
