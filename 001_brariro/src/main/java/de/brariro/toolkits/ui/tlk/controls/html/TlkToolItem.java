/*
 * Tool item that registers with its tool bar on construction and removes itself before disposal,
 * each only while the tool bar exists and is not disposed. It counts as natively valid while
 * accessing is above zero, even after disposal.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.ui.tlk.controls.ITlkToolItem;

public class TlkToolItem extends TlkActionItem implements ITlkToolItem {

	public TlkToolItem(TlkToolBar container, int id) {
		super(container, id);
		if (isContainerValid(container))
			container.addItem(this);
	}

	@Override
	public void dispose() {
		if (isContainerValid(container))
			((TlkToolBar) container).removeItem(this);
		super.dispose();
	}

	protected boolean isContainerValid(Object container) {
		return container instanceof TlkToolBar && !((TlkToolBar) container).isDisposed();
	}

	@Override
	protected boolean isNativeValid() {
		return this.accessing > 0 || !isDisposed();
	}
}
