/*
 * A graph item with no state of its own, created under either the graph or a node; every channel
 * event goes unchanged to TlkGraphItem.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.ui.tlk.controls.ITlkGraphPort;

public class TlkGraphPort extends TlkGraphItem implements ITlkGraphPort {

	public TlkGraphPort(TlkGraph parent, int style) {
		super(parent, style);
	}

	public TlkGraphPort(TlkGraphNode parent, int style) {
		super(parent, style);
	}

	@Override
	public void chReceive(int id, String event, Object data) {

		super.chReceive(id, event, data);
	}
}
