/*
 * Key binding cell that ties a key sequence to a command id and up to two parameters, all kept as
 * public string fields and read back through the ICommand.Binding getters.
 * CommandDesciptors.getBinding matches the command id and both parameters to find the sequence for
 * a menu item, and createBindings reports every binding of a context. The nested Instancer is
 * registered through its annotation for cell type "command.binding" and creates these cells with
 * the default instancer behaviour.
 */
package de.brariro.toolkits.pattern.command;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;

@CellAnnotation(annotation = CommandBinding.Annotation.class, dynamicChildren = {})
public class CommandBinding extends AbstractItem implements ICommand.Binding {

	public String sequence;
	public String commandId;
	public String parameter0;
	public String parameter1;

	@Override
	public String getSequence() {
		return sequence;
	}

	@Override
	public String getCommandId() {
		return commandId;
	}

	@Override
	public String getParameter0() {
		return parameter0;
	}

	@Override
	public String getParameter1() {
		return parameter1;
	}

	@RegistryAnnotation(annotation = Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer {

		@Override
		protected void initOne(String relationId, ICell newInstance, ICell parent) {
			super.initOne(relationId, newInstance, parent);
		}

		/**
		 * Pairs this instancer id with the cell type id, the same string that CommandBindings
		 * names as its dynamic child type.
		 */
		static class Annotation {
			public final static String id = "de.brariro.instancer.command.binding";
			public final static String cellType = CommandBinding.Annotation.id;
		}
	}

	static class Annotation {
		public final static String id = "command.binding";
		public static final String label = I18n.General_Command_Binding;
		public final static String description = I18n.General_Command_Binding_Description;
		public final static String iconId = I18n.General_Command_Binding_IconId;
		public final static String helpURL = I18n.General_Command_Binding_HelpURL;
		@SuppressWarnings("unchecked")
		public final static Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };
	}

}
