/*
 * Holds a sash's orientation and the last selection reported by the channel. The constructor sets
 * orientation to 2 when the style bit with value 2 is set and to 4 otherwise, but only when the
 * parent passes isContainerValid; otherwise it stays 0. selection changes only through incoming
 * Selection events, which then reach the single listener.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.ui.html.channel.Messages;
import de.brariro.toolkits.ui.tlk.controls.ITlkSash;

public class TlkSash extends TlkControl implements ITlkSash {

	private int orientation;
	private int selection;
	private ISashSelectionListener sashSelectionListener;

	public TlkSash(Object parent, int style) {
		super(parent, style);
		// orientation taken from the style bits
		if (isContainerValid(parent))
			if ((style & 2) != 0)
				orientation = 2;
			else
				orientation = 4;
	}

	public void setOrientation(int orientation) {
		if (!Utils.equals(this.orientation, orientation) && isNativeValid()) {
			// Sends before storing, and skips equal values or an invalid native side.
			chSend("Orientation", orientation);
			this.orientation = orientation;
		}
	}

	public int getSelection() {
		return selection;
	}

	public void onSelection(ISashSelectionListener selectionListener) {
		this.sashSelectionListener = selectionListener;
	}

	@Override
	public void chReceive(int id, String event, Object data) {
		if (Utils.equals(event, "Selection")) {
			this.selection = Messages.i0(data);
			if (sashSelectionListener != null)
				sashSelectionListener.handle(getSelection());
		} else
			super.chReceive(id, event, data);
	}
}
