/*
 * An edge item that records its source and target connectables and sends a Connect message to the
 * client whenever either end changes.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.ui.tlk.controls.ITlkGraphConnectable;
import de.brariro.toolkits.ui.tlk.controls.ITlkGraphEdge;

public class TlkGraphEdge extends TlkGraphItem implements ITlkGraphEdge {

	private ITlkGraphConnectable[] from;
	private ITlkGraphConnectable[] to;
	
	public TlkGraphEdge(TlkGraph control, int index) {
		super(control, index);
	}

	public TlkGraphEdge(TlkGraphNode parent,  int index) {
		super(parent, index);
	}

	@Override
	public boolean connectFrom(ITlkGraphConnectable... connectables) {
		// Returns false without sending when the native side is invalid or the new connectables
		// equal the stored ones by Utils.equals. The message carries which end changed (false for
		// from, true for to) and the connectable only when exactly one is given, otherwise null.
		if (!Utils.equals(connectables, from) && isNativeValid()) {
			from = connectables;
			chSend("Connect", false, connectables.length==1?connectables[0]:null);
			return true;
		}
		return false;
	}

	@Override
	public boolean connectTo(ITlkGraphConnectable... connectables) {
		if (!Utils.equals(connectables, to) && isNativeValid()) {
			to = connectables;
			chSend("Connect", true, connectables.length==1?connectables[0]:null);
			return true;
		}
		return false;
	}

	@Override
	public void chReceive(int kind, String id, Object value) {
		super.chReceive(kind, id, value);
	}

	
}
