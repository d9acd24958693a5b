/*
 * Base endpoint that forwards outgoing messages and flush calls to its channel, and does nothing
 * while no channel is set. It also keeps a table of pending listeners. getRequestId stores a
 * listener under a fresh id that goes out with a request, and getListener later finds it again
 * from the id that Messages.i0 reads from the reply.
 */
package de.brariro.toolkits.ui.html.channel;

import java.util.HashMap;
import java.util.Map;

public class Endpoint extends MessageObjects implements IChannel.IEndpoint {

	protected IChannel __channel;
	private int nextRequestId = 1;
	private Map<Integer, Object> requests = new HashMap<>();

	public Endpoint(IChannel channel) {
		__channel = channel;
	}

	@Override
	public void dispose() {
	}

	@Override
	public final void chFlush() {
		if (__channel != null)
			__channel.flush();
	}

	@Override
	public void setChannel(IChannel channel) {
		__channel = channel;
	}

	@Override
	public IChannel getChannel() {
		return __channel;
	}

	@Override
	public void chReceive(int ref, String op, Object scr) {
	}

	@Override
	public void chSendObject(Object message) {
		if (__channel != null)
			__channel.sendObject(message);
	}

	protected int getRequestId(Object listener) {
		// Ids start at 1 and grow; -1 means no listener was given and nothing was stored.
		int id = -1;
		if (listener != null) {
			synchronized (requests) {
				id = nextRequestId++;
				requests.put(id, listener);
			}
		}
		return id;
	}

	protected int getRequestId(Object listener, Object listener2) {
		int id = -1;
		if (listener != null) {
			synchronized (requests) {
				id = nextRequestId++;
				requests.put(id, listener);
				// The counter advances twice so that listener2 is stored under the id that follows
				// the one of listener.
				nextRequestId++;
				requests.put(id + 1, listener2);
			}
		}
		// On a fresh endpoint, getRequestId(a, b) stores a under 1 and b under 2, returns 1, and
		// leaves the next id at 3.
		return id;
	}

	@SuppressWarnings("unchecked")
	protected <T> T getListener(Object scr, Class<T> l, boolean remove) {
		int id = Messages.i0(scr);

		// With remove set, the entry is dropped, so a later reply carrying the same id finds
		// nothing.
		Object listener = remove ? requests.remove(id) : requests.get(id);
		if (listener != null)
			return (T) listener;
		return null;
	}

}
