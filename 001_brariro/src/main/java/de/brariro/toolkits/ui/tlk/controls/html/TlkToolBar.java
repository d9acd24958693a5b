/*
 * Tool bar that acts as a factory for its children. While the native side is valid, it builds
 * menus on the tool bar's own container and tool items attached to the tool bar itself. It returns
 * null for any other requested type.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.ui.tlk.controls.ITlkMenu;
import de.brariro.toolkits.ui.tlk.controls.ITlkToolBar;
import de.brariro.toolkits.ui.tlk.controls.ITlkToolItem;

public class TlkToolBar extends TlkAbstractItemControl<ITlkToolItem> implements ITlkToolBar {

	public TlkToolBar(Object container, int id) {
		super(container, id);
	}

	@Override
	public <T> T create(Class<T> clazz, int id) {
		if (!isNativeValid())
			return null;

		if (ITlkMenu.class.equals(clazz)) {
			return (T) new TlkMenu(container, id);
		} else if (ITlkToolItem.class.equals(clazz)) {
			return (T) new TlkToolItem(this, id);
		}
		return null;
	}
}
