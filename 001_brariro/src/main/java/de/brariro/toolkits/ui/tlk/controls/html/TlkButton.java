/*
 * A labelled button whose selected state is cached locally and sent over the channel when set in
 * code. Selection events from the channel also update it and notify a single listener.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.ui.html.channel.Messages;
import de.brariro.toolkits.ui.tlk.controls.ITlkButton;

public class TlkButton extends AbstractLabelControl implements ITlkButton {
	private boolean selection;
	private IButtonSelectionListener buttonSelectionListener;

	public TlkButton(Object parent, int style) {
		super(parent, style);
	}

	@Override
	public void select(boolean selection) {
		if (this.selection != selection && isNativeValid()) {
			this.selection = selection;
			chSend("Selection", selection);
		}
	}

	@Override
	public boolean getSelection() {
		return selection;
	}

	@Override
	public void onSelection(IButtonSelectionListener buttonSelectionListener) {
		this.buttonSelectionListener = buttonSelectionListener;
	}

	@Override
	public void chReceive(int id, String event, Object value) {
		if (Utils.equals(event, "Selection")) {
			// Remote selection bypasses select, so nothing is sent back and the listener sees the
			// value already stored.
			selection = Messages.t0(value);
			if (buttonSelectionListener != null)
				buttonSelectionListener.handle(getSelection());
		} else
			super.chReceive(id, event, value);
	}
}
