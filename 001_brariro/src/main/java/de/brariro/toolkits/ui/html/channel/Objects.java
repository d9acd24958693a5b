/*
 * Keeps process-wide registries that map integer references to proxies and to controls, and hands
 * out new references. add files an object by its type and, for controls, writes the reference into
 * its "__id" field. getRef reads that field back, while channel endpoints report their own chRef.
 * Lookups accept a Number or an int and return null for anything unregistered.
 */
package de.brariro.toolkits.ui.html.channel;

import de.brariro.toolkits.pattern.json.Json;
import de.brariro.toolkits.ui.tlk.controls.ITlkObject;

import java.util.HashMap;
import java.util.Map;

public class Objects {
	
	/**
	 * References start at 1 and are handed out by __nextId under the objects lock.
	 */
	static int nextRef = 1;
	static Map<Integer,IChannel.IProxy> proxies = new HashMap<>();
	static Map<Integer,ITlkObject> objects = new HashMap<>();
	
	public static void add(int ref, Object o) {
		if (o == null)
			return;
		else if (o instanceof IChannel.IProxy) {
			// The proxy test runs first, so an object that is both kinds lands only in proxies;
			// getObject falls back to that map to find it.
			synchronized (proxies) {
				proxies.put(ref, (IChannel.IProxy) o);
			}
		}
		else if (o instanceof ITlkObject) {
			synchronized (objects) {
				objects.put(ref, (ITlkObject) o);
				setRef(ref, o);
			}
		}
	}
	
	public static void remove(int ref, Object o) {
		if (ref < 0 || o == null)
			return;
		
		else if (o instanceof IChannel.IProxy) {
			synchronized (proxies) {
				// Negative refs returned early above. The two-argument remove deletes only while
				// ref still maps to this same object, so a newer registration under that ref
				// survives.
				proxies.remove(ref, (IChannel.IProxy) o);
			}
		}
		else if (o instanceof ITlkObject) {
			synchronized (objects) {
				objects.remove(ref, (ITlkObject) o);
			}
		}
	}
	
	public static final int __nextId() {
		
		synchronized (objects) {
			return nextRef ++;
		}
	}
	
	public static int getRef(Object o) {
		return o instanceof IChannel.ISimpleEndpoint ?  ((IChannel.ISimpleEndpoint)o).chRef() : (o != null ? Json.get(o, 0, "__id") : 0);
	}
	
	public static void setRef(int ref, Object o) {
		if (!(o instanceof IChannel.ISimpleEndpoint))
			Json.put(o, "__id", ref);
	}
	
	public static IChannel.IProxy getProxy(Object o) {
		return o instanceof Number ? getProxy(((Number)o).intValue()) : null;
	}
	
	public static IChannel.IProxy getProxy(int ref) {
		Object o = proxies.get(ref);
		return o instanceof IChannel.IProxy ? (IChannel.IProxy)o : null;
	}
	
	public static ITlkObject getObject(Object o) {
		return o instanceof Number ? getObject(((Number)o).intValue()) : null;
	}
	
	public static ITlkObject getObject(int ref) {
		Object o = objects.containsKey((ref)) ? objects.get(ref) : proxies.get(ref);
		return o instanceof ITlkObject ? (ITlkObject)o : null;
	}

}
