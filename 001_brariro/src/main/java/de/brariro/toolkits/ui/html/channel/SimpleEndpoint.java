/*
 * Endpoint bound to one fixed reference: it registers with the channel on construction,
 * unregisters on dispose, and addresses each send by itself. With no channel, nothing is
 * registered or sent.
 */
package de.brariro.toolkits.ui.html.channel;

/**
 * 
 * Base class for channel endpoints.
 *
 */
public class SimpleEndpoint extends Endpoint implements IChannel.ISimpleEndpoint {
	
	private int __ref;
	
	public SimpleEndpoint(int ref, IChannel channel) {
		super(channel);
		
		__ref = ref;
		
		if (channel != null)
			channel.add(__ref, this);
	}
	
	public void dispose() {
		super.dispose();
		if (__channel != null)
			__channel.remove(__ref, this);
	}

	@Override
	public int chRef() {
		return __ref;
	}

	@Override
	public final void chSend(String op, Object...p) {
		if (__channel != null)
			__channel.send(this, op, p);
	}
}
