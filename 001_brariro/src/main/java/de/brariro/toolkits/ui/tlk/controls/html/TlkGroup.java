/*
 * A composite that adds no behaviour to TlkComposite.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.ui.tlk.controls.ITlkGroup;

public class TlkGroup extends TlkComposite implements ITlkGroup {

	public TlkGroup(Object parent, int style) {
		super(parent, style);
	}

}
