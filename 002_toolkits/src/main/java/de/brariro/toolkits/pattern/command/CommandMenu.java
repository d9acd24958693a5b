/*
 * Describes a menu cell that has no fields of its own and acts only as a container. Its
 * @CellAnnotation accepts nested menus, items, dynamic entries and separators as dynamic children,
 * so menus can be nested to any depth. The Annotation constants give the cell its menu TYPE and
 * I18n keys. The Instancer's annotation registers it under its own id for this cell type.
 */
package de.brariro.toolkits.pattern.command;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;

@CellAnnotation( annotation = CommandMenu.Annotation.class,dynamicChildren={ICommand.Menu.TYPE,ICommand.Item.TYPE,ICommand.Dynamic.TYPE,ICommand.Separator.TYPE})
public class CommandMenu extends AbstractItem implements ICommand.Menu {

	static class Annotation {
		public static final String id = TYPE;
		public static final String label = I18n.General_Command_Menu;
		public static final String description = I18n.General_Command_Menu_Description;
		public static final String iconId = I18n.General_Command_Menu_IconId;
		public static final String helpURL = I18n.General_Command_Menu_HelpURL;
		/**
		 * Instancer is the only instancer class listed for menu cells.
		 */
		public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };
	}

	@RegistryAnnotation(annotation = Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer {
		static class Annotation {
			public static final String id = "de.brariro.instancer.command.menu";
			public static final String cellType = CommandMenu.TYPE;
		}
	
		@Override
		protected void initOne(String id, ICell factory, ICell cell) {
			super.initOne(id, factory, cell);
		}
	
	
	}

}
