/*
 * A menu control that creates its own submenus and items, and passes an incoming Open event to a
 * single registered listener. create builds a TlkMenu on this menu's container rather than on the
 * menu itself, and a TlkMenuItem on this menu. Any other type, or an invalid native side, yields
 * null.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.ui.tlk.controls.ITlkMenu;
import de.brariro.toolkits.ui.tlk.controls.ITlkMenuItem;

/**
 * A menu is a selectable list item of possible commands.
 * 
 *
 */
public class TlkMenu extends TlkAbstractItemControl<ITlkMenuItem> implements ITlkMenu {

	private IOpenListener openListener;

	public TlkMenu(Object parent, int style) {
		super(parent, style);
	}

	public <T> T create(Class<T> itemType, int style) {
		if (isNativeValid()) {
			if (ITlkMenu.class.equals(itemType))
				return (T) new TlkMenu(container, style);
			else if (ITlkMenuItem.class.equals(itemType))
				return (T) new TlkMenuItem(this, style);
		}
		return null;
	}

	public void onOpen(IOpenListener listener) {
		this.openListener = listener;
	}

	@Override
	public void chReceive(int id, String event, Object data) {
		if (Utils.equals(event, "Open")) {
			if (openListener != null)
				openListener.handle();
		} else
			super.chReceive(id, event, data);
	}

}
