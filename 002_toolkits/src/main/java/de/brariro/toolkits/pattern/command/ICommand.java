/*
 * Declares the cell types of the command model. Definition, Contribution and Bindings are registry
 * preferences: Contribution adds target ids and a position, and Bindings adds a context id.
 * Binding, Item, Dynamic, Menu and Separator all extend AbstractItem, which joins ComandCell with
 * IDefaultIconId. Each concrete kind carries a TYPE string that cell annotations use as its id.
 */
package de.brariro.toolkits.pattern.command;

import de.brariro.toolkits.pattern.general.IDefaultIconId;
import de.brariro.toolkits.pattern.registry.IRegistryObject;

public interface ICommand extends IRegistryObject {

	interface ComandCell extends IRegistryObject.RegistryCell {
		String[] getTagArray();
	}

	
	interface Preference extends ICommand, ICommand.ComandCell,IRegistryObject.Preference {
	}

	interface SingletonPreference extends ComandCell, IRegistryObject.SingletonPreference {
		String TYPE = "cmd.singleton";
	}

	interface MultitonPreference extends ComandCell, IRegistryObject.MultitonPreference {
	}

	/**
	 * Definition is what CommandItem looks up by commandId to borrow its label, description, icon
	 * id and default-icon flag.
	 */
	interface Definition extends ICommand.Preference, IDefaultIconId {
		public static final String TYPE = "command.definition";
	}

	interface Contribution extends ICommand.Preference {
		public static final String TYPE = "command.contribution";

		String[] getTargetIds();

		boolean targets(String targetId);

		String getPosition();
	}

	interface Bindings extends ICommand.Preference {
		public static final String TYPE = "command.bindings";

		String getContextId();

	}

	/**
	 * Binding carries its own command id and two parameters alongside a key sequence, like Item
	 * but without a mode.
	 */
	interface Binding extends AbstractItem {
		public static final String TYPE = "command.binding";

		String getSequence();

		String getCommandId();

		String getParameter0();

		String getParameter1();
	}

	interface AbstractItem extends ComandCell,IDefaultIconId{

	}


	interface Item extends AbstractItem {
		public static final String TYPE = "command.item";
		/**
		 * Mode values returned by Item.getMode.
		 */
		public static final int MODE_PUSH = 0;
		public static final int MODE_CHECK = 1;
		public static final int MODE_MENU = 2;

		int getMode();

		String getCommandId();

		String getParameter0();
		
		String getParameter1();
	}

	interface Dynamic extends AbstractItem {
		public static final String TYPE = "command.dynamic";

		String getCommandId();
	}


	interface Menu extends AbstractItem {
		public static final String TYPE = "command.menu";
	}



	interface Separator extends AbstractItem {
		public static final String TYPE = "command.separator";
	}


}
