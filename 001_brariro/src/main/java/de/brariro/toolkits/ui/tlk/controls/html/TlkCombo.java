/*
 * A drop-down control holding a list of option strings and the selected index. Both are cached
 * locally and sent over the channel when changed while the native side is valid.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.ui.html.channel.Messages;
import de.brariro.toolkits.ui.tlk.controls.ITlkCombo;

public class TlkCombo extends TlkControl implements ITlkCombo {
	private String[] options;
	private int selection = -1;

	private IOptionSelectionListener optionSelectionListener;


	public TlkCombo(Object parent, int style) {
		super(parent, style);
	}

	@Override
	public void setOptions(String[] options) {
		if (!Utils.equals(this.options, options))
			if (isNativeValid()) {
				// The caller's array is kept as is, so changing it afterwards alters what
				// getOptions returns without sending anything.
				this.options = options;
				chSend("Options", new Object[] {
					options
				});
			}
	}

	@Override
	public String[] getOptions() {
		return options;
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
	public void onSelection(IOptionSelectionListener optionSelectionListener) {
		this.optionSelectionListener = optionSelectionListener;
	}

	@Override
	public void chReceive(int id, String event, Object value) {
		if (Utils.equals(event, "Selection")) {
			selection = Messages.i0(value);
			// The listener gets no argument; it has to call getSelection, which already holds the
			// new index.
			if (optionSelectionListener != null)
				optionSelectionListener.handle();
		} else
			super.chReceive(id, event, value);
	}
}
