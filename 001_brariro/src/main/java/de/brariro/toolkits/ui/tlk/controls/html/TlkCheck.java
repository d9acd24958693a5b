/*
 * A labelled check control with an integer selection, cached locally and sent when set in code.
 * Selection events from the channel also update it and notify one listener.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.ui.html.channel.Messages;
import de.brariro.toolkits.ui.tlk.controls.ITlkCheck;

public class TlkCheck extends AbstractLabelControl implements ITlkCheck {
	/**
	 * Starts at -1, so calling select(-1) before any other value sends nothing.
	 */
	private int selection = -1;
	private ICheckSelectionListener checkSelectionListener;


	public TlkCheck(Object parent, int style) {
		super(parent, style);
	}

	@Override
	public void select(int selection) {
		if (this.selection != selection && isNativeValid()) {
			this.selection = selection;
			chSend("Selection", selection);
		}
	}

	@Override
	public int getSelection() {
		return selection;
	}

	@Override
	public void onSelection(ICheckSelectionListener checkSelectionListener) {
		this.checkSelectionListener = checkSelectionListener;
	}

	@Override
	public void chReceive(int id, String event, Object value) {
		if (Utils.equals(event, "Selection")) {
			// The event value is read as an integer through Messages.i0 and then passed on to the
			// listener.
			selection = Messages.i0(value);
			if (checkSelectionListener != null)
				checkSelectionListener.handle(getSelection());
		} else
			super.chReceive(id, event, value);
	}
}
