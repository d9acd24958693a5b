/*
 * A label control that adds nothing to AbstractLabelControl; channel events pass straight to the
 * superclass.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.ui.tlk.controls.ITlkLabel;

public class TlkLabel extends AbstractLabelControl implements ITlkLabel {

	public TlkLabel(Object parent, int style) {
		super(parent, style);
	}


	@Override
	public void chReceive(int id, String event, Object data) {

		super.chReceive(id, event, data);
	}
}
