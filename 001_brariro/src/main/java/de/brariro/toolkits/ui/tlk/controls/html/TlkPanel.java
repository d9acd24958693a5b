/*
 * A composite that turns an incoming Selection event into an int read with Messages.i0 and hands
 * it to a single registered listener. The value is not stored, and other events go to
 * TlkComposite.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.ui.html.channel.Messages;
import de.brariro.toolkits.ui.tlk.controls.ITlkPanel;

public class TlkPanel extends TlkComposite implements ITlkPanel {

	private IPanelSelectionListener panelSelectionListener;

	public TlkPanel(Object parent, int style) {
		super(parent, style);
	}

	public void onSelection(IPanelSelectionListener panelSelectionListener) {
		this.panelSelectionListener = panelSelectionListener;
	}

	@Override
	public void chReceive(int id, String event, Object data) {
		if (Utils.equals(event, "Selection")) {
			int selection = Messages.i0(data);
			if (panelSelectionListener != null)
				panelSelectionListener.handle(selection);
		} else
			super.chReceive(id, event, data);
	}

}
