package de.brariro.toolkits.pattern.hooks;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class Hooks.
 *
 */
public class Hooks {
	
	/** The hooks map. */
	private static Map<Class<?>,Object> hooks = new HashMap<Class<?>,Object>();

	/**
	 * Return a hook (listener) observing a type.
	 *
	 * @param type the type
	 * @return the object
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(Class<T> type){
		return (T) hooks.get(type);
	}
	
	/**
	 * If a hook (must be a class) is set, it creates and returns a new instance.
	 *
	 * @param <T> the generic type
	 * @param type the type
	 * @return the t
	 */
	public static <T>T newInstance(Class<T> type){
		// Only a hook stored as a Class is instantiated; an object hook, a missing hook or a
		// failed construction all give null.
		final Object o = Hooks.get(type);
		if(o==null || !(o instanceof Class) )return null;
		try {
			// Needs an accessible no-argument constructor. The cast to T is unchecked, so a hook
			// class of the wrong type fails at the caller.
			return ((Class<T>) o).newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			return null;
		}		
	}

	/**
	 * Sets a hook to type. Sets as intended as object.
	 *
	 * @param type the type
	 * @param hook the hook
	 */
	public static void set(Class<?> type,Object hook){
		// One hook per type; setting again replaces the earlier hook.
		hooks.put(type, hook);
	}
	
}
