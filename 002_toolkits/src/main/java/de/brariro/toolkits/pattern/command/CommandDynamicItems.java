/*
 * Item cell that holds one command id. When CommandDesciptors walks menu items, it passes this
 * cell's id and command id to listener.createDynamics instead of building a normal item. Its
 * control provider only runs the base command cell filler, and the nested Instancer creates cells
 * of type "command.dynamic" with the default behaviour.
 */
package de.brariro.toolkits.pattern.command;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;

@CellAnnotation(annotation = CommandDynamicItems.Annotation.class, dynamicChildren = {})
public class CommandDynamicItems extends AbstractItem implements ICommand.Dynamic {

	// notifyItems also checks this value against the exclusion set, so excluding the command id
	// hides this entry.
	public String commandId;

	@Override
	public String getCommandId() {
		return commandId;
	}

	public static ITlkControlProvider getControls() {
		return new Controls(CommandDynamicItems.class);
	}

	protected static class Controls extends AbstractCommandCell.Controls {

		ITlkComposite properties;

		public Controls(Class<? extends ICell> myClass) {
			super(myClass);
		}

		@Override
		public boolean fillThis() {
			super.fillThis();
			return true;
		}

	}

	@RegistryAnnotation(annotation = Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer {

		@Override
		protected void initOne(String relationId, ICell newInstance, ICell parent) {
			super.initOne(relationId, newInstance, parent);
		}

		static class Annotation {
			public final static String id = "de.brariro.instancer.command.dynamic";
			public final static String cellType = CommandDynamicItems.Annotation.id;
		}
	}

	// The id is the cell type string that the Instancer annotation points at; the label and texts
	// come from the dynamic menu items I18n keys.
	static class Annotation {
		public final static String id = "command.dynamic";
		public static final String label = I18n.General_Command_DynamicMenuItems;
		public final static String description = I18n.General_Command_DynamicMenuItems_Description;
		public final static String iconId = I18n.General_Command_DynamicMenuItems_IconId;
		public final static String helpURL = I18n.General_Command_DynamicMenuItems_HelpURL;
		@SuppressWarnings("unchecked")
		public final static Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };
	}

}
