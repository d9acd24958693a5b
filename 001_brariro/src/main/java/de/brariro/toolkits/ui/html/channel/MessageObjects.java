/*
 * Converts between Java values and the JSON values used in channel messages. In the toJson
 * direction, boxed numbers and strings go to the matching typed Json call. Toolkit objects are
 * replaced by their ref from Objects.getRef, so the other side receives a number instead of the
 * object. In the other direction, each reader walks the array or object and fills a Java array,
 * list or map, passing 0 or "" to Json.get as the default.
 */
package de.brariro.toolkits.ui.html.channel;

import de.brariro.toolkits.pattern.json.Json;
import de.brariro.toolkits.ui.tlk.controls.ITlkObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Rectangle;

public class MessageObjects extends Messages {

	public static Object toJson(final List<? extends Object> list) {
		Object array = Json.newArray();
		for (Object e : list) {
			if (e instanceof Integer)
				Json.add(array, (int) e);
			else if (e instanceof Long)
				Json.add(array, (long) e);
			else if (e instanceof Double)
				Json.add(array, (double) e);
			else if (e instanceof Float)
				Json.add(array, (float) e);
			else if (e instanceof String)
				Json.add(array, (String) e);
			else if (e instanceof ITlkObject)
				Json.add(array, Objects.getRef(e));
			else
				Json.add(array, e);
		}
		return array;
	}

	public static Object toJson(final Map<String, ? extends Object> map) {
		Object obj = Json.newObject();
		for (String key : map.keySet()) {
			Object e = map.get(key);
			if (e instanceof Integer)
				Json.put(obj, key, (int) e);
			else if (e instanceof Long)
				Json.put(obj, key, (long) e);
			else if (e instanceof Double)
				Json.put(obj, key, (double) e);
			else if (e instanceof Float)
				Json.put(obj, key, (float) e);
			else if (e instanceof String)
				Json.put(obj, key, (String) e);
			else if (e instanceof ITlkObject)
				Json.put(obj, key, Objects.getRef(e));
			else
				Json.put(obj, key, e);
		}
		return obj;
	}

	@SuppressWarnings("unchecked")
	public static <T extends ITlkObject> List<T> toTlkObjectList(Object jsonArray) {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < Json.length(jsonArray); i++)
			list.add((T) Objects.getObject(Json.get(jsonArray, 0, i)));
		return list;
	}

	public static String[] toStringArray(Object jsonArray) {
		String[] items = new String[Json.length(jsonArray)];
		for (int i = 0; i < items.length; i++)
			items[i] = Json.get(jsonArray, "", i);
		return items;
	}

	public static Object[] toObjectArray(Object jsonArray) {
		Object[] items = new Object[Json.length(jsonArray)];
		for (int i = 0; i < items.length; i++)
			items[i] = Json.get(jsonArray, i);
		return items;
	}

	public static int[] toIntArray(Object jsonArray) {
		int[] items = new int[Json.length(jsonArray)];
		for (int i = 0; i < items.length; i++)
			items[i] = Json.get(jsonArray, 0, i);
		return items;
	}

	public static Map<String,Integer> toStringIntMap(Object jsonObj) {
		Map<String,Integer> map = new HashMap<>();
		Json.forEachKey(jsonObj, k->map.put(k, Json.get(jsonObj, 0, k)));
		return map;
	}
	
	public static Map<String,String> toStringMap(Object jsonObj) {
		Map<String,String> map = new HashMap<>();
		Json.forEachKey(jsonObj, k->map.put(k, Json.get(jsonObj, "", k)));
		return map;
	}
	
	/**
	 * Encodes a rectangle as the four-element array [x, y, width, height]; a null rectangle gives
	 * null.
	 */
	public static Object toJson(Rectangle r) {
		if (r != null) {
			Object array = Json.newArray(4);
			Json.put(array, 0, r.x);
			Json.put(array, 1, r.y);
			Json.put(array, 2, r.width);
			Json.put(array, 3, r.height);
			return array;
		}
		return null;
	}

	public static Rectangle toRectangle(Object array) {
		// Reads the same order back, so [1, 2, 30, 40] gives x 1, y 2, width 30 and height 40. 0
		// is passed as the default for each entry.
		return new Rectangle(Json.get(array, 0, 0), Json.get(array, 0, 1), Json.get(array, 0, 2), Json.get(array, 0, 3));
	}

}
