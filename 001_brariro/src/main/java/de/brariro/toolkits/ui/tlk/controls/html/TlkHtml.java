package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.ui.tlk.controls.ITlkHtml;

public class TlkHtml extends TlkControl implements ITlkHtml {

	private String html;

	/**
	 * Creates a control displaying HTML content.
	 * 
	 * @param parent
	 *            the parent of the control
	 */
	public TlkHtml(Object parent, int style) {
		super(parent, style);
	}

	public void setHtml(String html) {
		// Stores and sends only on change and while native valid. Otherwise the new HTML is not
		// kept.
		if (!Utils.equals(this.html, html) && isNativeValid()) {
			this.html = html;
			chSend("Html", html);
		}
	}

	@Override
	public void chReceive(int id, String event, Object data) {

		super.chReceive(id, event, data);
	}

}
