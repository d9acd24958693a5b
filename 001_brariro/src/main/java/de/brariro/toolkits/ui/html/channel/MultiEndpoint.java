/*
 * Endpoint that sends to a target reference given with each call, not to a fixed one; without a
 * channel, sending does nothing.
 */
package de.brariro.toolkits.ui.html.channel;

public class MultiEndpoint extends Endpoint implements IChannel.IMultiEndpoint {
	
	public MultiEndpoint(IChannel channel) {
		super(channel);
	}
	
	public void dispose() {
		super.dispose();
	}

	@Override
	public final void chSend(int id, String op, Object...p) {
		if (__channel != null)
			__channel.send(id, op, p);
	}
}
