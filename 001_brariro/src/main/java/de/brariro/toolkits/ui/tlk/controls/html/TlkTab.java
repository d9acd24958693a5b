package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.ui.tlk.controls.ITlkTab;

/**
 * The tab control is a container control maintaining controls. The size is
 * predetermined by the size of its parent, the tab folder. Within the composite
 * a valid platform container composite is to be created for this tab control.
 * 
 *
 */
public class TlkTab extends TlkComposite implements ITlkTab {

	public TlkTab(Object parent, int style) {
		super(parent, style);
	}

	@Override
	protected boolean isContainerValid(Object control) {
		return (control instanceof TlkTabFolder) && !((TlkTabFolder) control).isDisposed();
	}

}
