/*
 * A menu entry cell that refers to a command by commandId, with a mode and up to two string
 * parameters. When its own label, description or icon id is empty, it looks up the matching
 * command definition in Elements.commands and uses that definition's value, falling back to the
 * inherited value if the definition has none. The nested Annotation and Instancer classes hold
 * constants that the cell and registry annotations point to. getControls supplies an editor
 * control provider built on AbstractCommandCell.Controls.
 */
package de.brariro.toolkits.pattern.command;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;

@CellAnnotation( annotation = CommandItem.Annotation.class,dynamicChildren={})
public class CommandItem extends AbstractItem implements ICommand.Item {

	// Constants read through @CellAnnotation: id is the item TYPE ("command.item"), and the other
	// strings are I18n keys for the cell's display text, icon and help.
	static class Annotation {
		public static final String id = TYPE;
		public static final String label = I18n.General_Command_StaticMenuItem;
		public static final String description = I18n.General_Command_StaticMenuItem_Description;
		public static final String iconId = I18n.General_Command_StaticMenuItem_IconId;
		public static final String helpURL = I18n.General_Command_StaticMenuItem_HelpURL;
		/**
		 * A raw Class[] is created because Java does not allow creating an array of a generic type
		 * directly.
		 */
		public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };
	}

	@RegistryAnnotation(annotation = Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer {
		static class Annotation {
			public static final String id = "de.brariro.instancer.command.item";
			public static final String cellType = CommandItem.TYPE;
		}
	
		@Override
		protected void initOne(String id, ICell factory, ICell cell) {
			super.initOne(id, factory, cell);
		}
	
	
	}

	// Intended to hold one of ICommand.Item's MODE_PUSH (0), MODE_CHECK (1) or MODE_MENU (2);
	// nothing here checks the range, and each getter returns its field as set.
	public int mode;
	public String commandId;
	public String parameter0;
	public String parameter1;


	@Override
	public int getMode() {
		return mode;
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




	
	
	// Resolution order is: own label if non-empty, then the definition's label if non-empty, then
	// super.getLabel(). For example, an empty label with a definition labelled "Save" yields
	// "Save"; with no definition found it goes to super. getDescription and getIconId follow the
	// same order.
	@Override
	public String getLabel() {
		if(Utils.isEmpty(label)) {
			String l = getCommandLabel();
			if(!Utils.isEmpty(l))
				return l;
		}
		return super.getLabel();
	}
	@Override
	public String getDescription() {
		if(Utils.isEmpty(description)) {
			String l = getCommandDescription();
			if(!Utils.isEmpty(l))
				return l;
		}
		return super.getDescription();
	}
	@Override
	public String getIconId() {
		if(Utils.isEmpty(iconId)) {
			String i = getCommandIconId();
			if(!Utils.isEmpty(i))
				return i;
		}
		return super.getIconId();
	}
	// True only when both this cell and its command definition use the default icon; a missing
	// definition counts as default, so then super alone decides.
	@Override
	public boolean hasDefaultIconId() {
		return super.hasDefaultIconId() && hasCommandDefaultIconId();
	}

	// Each call repeats the registry lookup, so later changes to commandId or to Elements.commands
	// are seen without any cache to reset.
	String getCommandLabel() {
		ICommand.Definition d = Utils.cast(Elements.commands.get(commandId), ICommand.Definition.class);
		return d != null ? d.getLabel() : null;
	}

	String getCommandDescription() {
		ICommand.Definition d = Utils.cast(Elements.commands.get(commandId), ICommand.Definition.class);
		return d != null ? d.getDescription() : null;
	}


	String getCommandIconId() {
		ICommand.Definition d = Utils.cast(Elements.commands.get(commandId), ICommand.Definition.class);
		return d != null ? d.getIconId() : null;
	}

	boolean hasCommandDefaultIconId() {
		ICommand.Definition d = Utils.cast(Elements.commands.get(commandId), ICommand.Definition.class);
		// Returns true when no definition is found, so a missing command does not block the cell's
		// own default-icon result.
		return d != null ? d.hasDefaultIconId() : true;
	}
	
	// Builds a new Controls bound to CommandItem.class on each call.
	public static ITlkControlProvider getControls() {
		return new Controls(CommandItem.class);
	}

	protected static class Controls extends AbstractCommandCell.Controls {

		ITlkComposite properties;

		public Controls(Class<? extends ICell> ctype) {
			super(ctype);
		}

		/**
		 * Runs the base fill and then always reports true, whatever the base result.
		 */
		@Override
		public boolean fillThis() {
			super.fillThis();
			return true;
		}
	}

}
