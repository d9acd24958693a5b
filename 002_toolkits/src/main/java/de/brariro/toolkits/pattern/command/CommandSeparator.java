/*
 * Describes a separator cell for menus, with no fields and no dynamic children. Its Annotation
 * supplies the separator TYPE and the I18n keys for its display text, icon and help. Its Instancer
 * is registered under the separator instancer id for this cell type. getControls returns a
 * Controls provider that relies on the shared AbstractCommandCell.Controls fill.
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

/**
 * The empty dynamicChildren array means a separator cannot hold child cells.
 */
@CellAnnotation( annotation = CommandSeparator.Annotation.class,dynamicChildren={})
public class CommandSeparator extends AbstractItem implements ICommand.Separator {

	static class Annotation {
		public static final String id = TYPE;
		public static final String label = I18n.General_Command_MenuSeparator;
		public static final String description = I18n.General_Command_MenuSeparator_Description;
		public static final String iconId = I18n.General_Command_MenuSeparator_IconId;
		public static final String helpURL = I18n.General_Command_MenuSeparator_HelpURL;
		public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };
	}

	@RegistryAnnotation(annotation = Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer {
		static class Annotation {
			public static final String id = "de.brariro.instancer.command.separator";
			public static final String cellType = CommandSeparator.TYPE;
		}
	
		@Override
		protected void initOne(String id, ICell factory, ICell cell) {
			super.initOne(id, factory, cell);
		}
	
	
	}

	


	// Returns a new Controls bound to CommandSeparator.class, matching the pattern used by
	// CommandItem.
	public static ITlkControlProvider getControls() {
		return new Controls(CommandSeparator.class);
	}

	protected static class Controls extends AbstractCommandCell.Controls {

		ITlkComposite properties;

		public Controls(Class<? extends ICell> ctype) {
			super(ctype);
		}

		/**
		 * Delegates to the base fill and then always reports true.
		 */
		@Override
		public boolean fillThis() {
			super.fillThis();
			return true;
		}
	}

}
