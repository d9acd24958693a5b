/*
 * A menu item that registers with its parent menu when created and removes itself when disposed,
 * each only while that menu is a TlkMenu not yet disposed.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.ui.tlk.controls.ITlkMenuItem;

/**
 * A menu item dispatches an action if it is selected.
 * 
 *
 */
public class TlkMenuItem extends TlkActionItem implements ITlkMenuItem {

	public TlkMenuItem(TlkMenu parent, int style) {
		super(parent, style);
		if (isContainerValid(parent))
			parent.addItem(this);
	}

	@Override
	public void dispose() {
		if (isContainerValid(container))
			((TlkMenu) container).removeItem(this);
		super.dispose();
	}

	protected boolean isContainerValid(Object control) {
		return (control instanceof TlkMenu) && !((TlkMenu) control).isDisposed();
	}

	@Override
	protected boolean isNativeValid() {
		// Stays valid after disposal for as long as accessing is positive.
		return accessing > 0 || !isDisposed();
	}

}
