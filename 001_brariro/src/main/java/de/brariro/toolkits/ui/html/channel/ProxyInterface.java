package de.brariro.toolkits.ui.html.channel;

import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.ui.tlk.controls.ITlkObject;

/**
 * By default no messages are handled. Subclasses can use {@link #onMethod(ITlkObject, String, Object)} 
 * to handle the received message.
 * There are three placeholder methods for the elements of an interface:
 * <ul>
 * <li> {@link #onCreation(int, String, Object, Object)} - to create the requested element, 
 * <li> {@link #onDisposal(int, ITlkObject)} - to cleanup the object.
 * 	<li> {@link #onInit(int, ITlkObject)} - subscribe for the channel and add it to the object management.
 * </ul>
 *
 * @param <P> type of the handled objects
 */
public abstract class ProxyInterface<P extends ITlkObject> extends MultiEndpoint {
	
	public ProxyInterface(IChannel channel) {
		super(channel);
	}
	
	@Override
	public void chReceive(int ref, String op, Object p) {
		// "!" creates a new element for ref; every other op targets an existing object looked up
		// by ref.
		if ("!".equals(op)) {
			String key = Messages.s0(p);
			P o = onCreation(ref, key, Messages.o1(p), p);
			if (o != null)
				onInit(ref, o);
			else
				SystemLog.error("Could not handle creation:", ref, key);
		}
		else {
			// The unchecked cast assumes the registry holds a P for this ref; o may be null if
			// nothing is registered.
			P o = (P) Objects.getObject(ref);
			if ("#".equals(op)) {
				if (!onDisposal(ref, o))
					SystemLog.error("Could not handle disposal:", ref);
			}
			else if (!onMethod(o, op, p))
				SystemLog.error("Could not handle:", ref, op);
		}
	}
	
	/**
	 * Registers an already existing object without a "!" message.
	 */
	public P initStatic(int ref, P p) {
		onInit(ref, p);
		return p;
	}
	
	/**
	 * Override this method to check if the object is not disposed. 
	 * @param o
	 * @return true if the object is not null by default
	 */
	protected boolean isValid(P o) {
		return o != null;
	}

	/**
	 * Create protocol element here.
	 * @param ref - target object.
	 * @param op - requested operation (create key).
	 * @param parent - parent object passed by the receiver side.
	 * @param p - original payload.
	 * @return the new created object.
	 */
	protected P onCreation(int ref, String op, Object parent, Object p) {
		return null;
	}
	
	/**
	 * Called after creation. Registers this interface for the reference and adds the object to the object management.
	 * @param ref - target object.
	 * @param o - created protocol element of {@link #onCreation(int, String, Object, Object)} 
	 */
	protected void onInit(int ref, P o) {
		// This assumes a channel was supplied at construction.
		__channel.add(ref, this);
		Objects.add(ref, o);
	}
	
	/**
	 * Handle message here.
	 * @param o
	 * @param op
	 * @param p
	 * @return  true if handled, false otherwise.
	 */
	protected boolean onMethod(P o, String op, Object p) {
		return false;
	}
	
	/**
	 * Cleanup here.
	 * @param ref - target object.
	 * @param o - created protocol element of {@link #onCreation(int, String, Object, Object)} 
	 */
	protected boolean onDisposal(int ref, P o) {
		// Unregistering happens even when o is null or invalid.
		if (isValid(o))
			o.dispose();
		__channel.remove(ref, this);
		Objects.remove(ref, o);
		return true;
	}	
	
	/**
	 * Flushes right away so each notification is not held in the buffer.
	 */
	protected void notify(ITlkObject o, String op, Object...p) {
		this.chSend(Objects.getRef(o), op, p);
		this.chFlush();
	}
	
	protected void notify(int ref, String op, Object...p) {
		this.chSend(ref, op, p);
		this.chFlush();
	}
}
