/*
 * Text box control that reuses TlkText unchanged, passing every incoming event straight to it.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.ui.tlk.controls.ITlkTextBox;

public class TlkTextBox extends TlkText implements ITlkTextBox {

	public TlkTextBox(Object container, int id) {
		super(container, id);
	}

	@Override
	public void chReceive(int id, String event, Object data) {
		super.chReceive(id, event, data);
	}

}
