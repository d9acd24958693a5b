/*
 * Tracks a radio control's selected index, which starts at -1. select sends a changed index to the
 * channel. An incoming Selection event updates the field without sending it back, then calls the
 * listener.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.ui.html.channel.Messages;
import de.brariro.toolkits.ui.tlk.controls.ITlkRadio;

public class TlkRadio extends AbstractLabelControl implements ITlkRadio {

	private int selection = -1;
	private IRadioSelectionListener radioSelectionListener;

	public TlkRadio(Object parent, int style) {
		super(parent, style);
	}

	public void select(int index) {
		// A repeated index or an invalid native side leaves the selection and the channel
		// untouched.
		if (this.selection != index && isNativeValid()) {
			this.selection = index;
			chSend("Selection", this.selection);
		}
	}

	public int getSelection() {
		return selection;
	}

	public void onSelection(IRadioSelectionListener radioActionListener) {
		this.radioSelectionListener = radioActionListener;
	}

	@Override
	public void chReceive(int id, String event, Object data) {
		if (Utils.equals(event, "Selection")) {
			this.selection = Messages.i0(data);
			if (radioSelectionListener != null)
				radioSelectionListener.handle(getSelection());
		} else
			super.chReceive(id, event, data);
	}
}
