/*
 * Builds channel messages as JSON objects and reads their fields back. create stores the target id
 * under "id", the operation under "op", and each argument under a key made of a type letter and
 * its position. The readers below fetch a value by the same letter and index: i for small
 * integers, l for longs, d for floating point, s for text, t for booleans, o for object references
 * and x for arrays and JSON values. Object references resolve through the Objects registry.
 * Readers return 0, null, false or "" when a key is missing.
 */
package de.brariro.toolkits.ui.html.channel;

import de.brariro.toolkits.pattern.json.IJsonBase;
import de.brariro.toolkits.pattern.json.Json;
import de.brariro.toolkits.ui.tlk.controls.ITlkObject;

import java.lang.reflect.Array;

/**
 * Helpers to prepare and access channel messages. 
 */
public class Messages {
	
	public static final int MESSAGE_STRING   = 1;
	public static final int MESSAGE_TUPLE    = 2;
	public static final int MESSAGE_BASE64   = 3;
	
	
	/**
	 * Addresses the message to the endpoint's own reference number, as given by chRef.
	 */
	public static Object create(IChannel.ISimpleEndpoint id , String op, Object...p) {
		return create(id.chRef(), op, p);
	}
	
	/**
	 * The type checks run in order, so the first matching branch picks the key. A null argument
	 * writes no key at all and leaves a gap in the numbering: create(5, "set", 3, "a", null, 2L)
	 * gives {"id":5,"op":"set","i0":3,"s1":"a","l3":"2"}.
	 */
	public static Object create(int id , String op, Object...p) {
		Object m = Json.newObject();
		Json.put(m, "id", id);
		Json.put(m, "op", op);
		for (int i=0; i<p.length; i++) {
			Object x = p[i];
			// Short and Byte are widened to int and share the "i" key with Integer, so a reader
			// cannot tell them apart. A Long is stored as its decimal text and a Float shares "d"
			// with Double. Any other non-array, non-JSON value falls back to String.valueOf under
			// "s".
			if (x instanceof Integer || x instanceof Short || x instanceof Byte)
				Json.put(m, "i"+i, ((Number)x).intValue());
			else if (x instanceof Long)
				Json.put(m, "l"+i, String.valueOf(x));
			else if (x instanceof Double)
				Json.put(m, "d"+i, (Double)x);
			else if (x instanceof Float)
				Json.put(m, "d"+i, (Float)x);
			else if (x instanceof String)
				Json.put(m, "s"+i, (String)x);
			else if (x instanceof Boolean)
				Json.put(m, "t"+i, (Boolean)x);
			else if (x instanceof ITlkObject) {
				// A control travels as its registered reference, which Objects.getRef takes from
				// its "__id" field or from chRef; an object without an id gives 0.
				int rr = Objects.getRef(x);
				Json.put(m, "o"+i, rr);
			}
			else if (x != null && x.getClass().isArray())
				Json.put(m, "x"+i, jsonArray(x));
			else if (Json.isJsonObject(x) || Json.isJsonArray(x))
				Json.put(m, "x"+i, x);
			else if (x != null)
				Json.put(m, "s"+i, String.valueOf(x));
		}
		return m;
	}	
	
	/**
	 * Java arrays travel as JSON arrays, nested arrays as nested JSON arrays.
	 */
	static Object jsonArray(Object x) {
		// Array.get boxes primitive elements, so int[][]{{1,2},{3}} becomes [[1,2],[3]]; non-array
		// elements, including null, are added unchanged.
		Object a = Json.newArray();
		for (int j = 0; j < Array.getLength(x); j++) {
			Object e = Array.get(x, j);
			Json.add(a, e != null && e.getClass().isArray() ? jsonArray(e) : e);
		}
		return a;
	}

	/**
	 * Reads the target id written by create; a message without "id" gives 0.
	 */
	public static int getRef(Object m) {
		return  Json.get(m, 0, "id");
	}
	
	/**
	 * Returns the proxy registered for the message's target id, or null if there is none.
	 */
	public static IChannel.IProxy getProxy(Object m) {
		return Objects.getProxy(getRef(m));
	}
	
	public static ITlkObject getObject(Object m) {
		return Objects.getObject(getRef(m));
	}
	
	/**
	 * Returns an empty string when the message has no "op".
	 */
	public static String op(Object m) {
		return Json.get(m, "", "op");
	}
	
	/**
	 * Unlike r1 to r5, this returns whatever the two-argument Json.get yields for "o0", not an int
	 * defaulting to 0.
	 */
	public static Object r0(Object m) {
		return Json.get(m, "o0");
	}
	
	/**
	 * Resolves the reference in "o0" through Objects.getObject; an unregistered reference yields
	 * null.
	 */
	public static ITlkObject o0(Object m) {
		return Objects.getObject(Json.get(m, 0, "o0"));
	}
	
	public static Object x0(Object m) {
		return Json.get(m, "x0");
	}
	
	/**
	 * Hands the raw "x0" value to context.replace, which decides the type returned.
	 */
	public static <T> T x0(Object m, IJsonBase.IConversionContext<Object,T> context) {
		return context.replace(Json.get(m, "x0"));
	}
	
	public static String s0(Object m) {
		return Json.get(m, (String)null, "s0");
	}
	
	public static <T> T s0(Object m, IJsonBase.IConversionContext<String,T> context) {
		return context.replace(Json.get(m, (String)null, "s0"));
	}
	
	public static double d0(Object m) {
		return Json.get(m, 0d, "d0");
	}
	
	public static int i0(Object m) {
		return Json.get(m, 0, "i0");
	}
	
	public static long l0(Object m) {
		return Json.get(m, 0l, "l0");
	}
	
	public static boolean t0(Object m) {
		return Json.get(m, false, "t0");
	}
	
	/**
	 * Returns the reference number itself without resolving it to an object.
	 */
	public static int r1(Object m) {
		return Json.get(m, 0, "o1");
	}
	
	public static ITlkObject o1(Object m) {
		return Objects.getObject(Json.get(m, 0, "o1"));
	}
	
	public static Object x1(Object m) {
		return Json.get(m, "x1");
	}
	
	public static <T> T x1(Object m, IJsonBase.IConversionContext<Object,T> context) {
		return context.replace(Json.get(m, "x1"));
	}
	
	public static String s1(Object m) {
		return Json.get(m, (String)null, "s1");
	}
	
	public static <T> T s1(Object m, IJsonBase.IConversionContext<String,T> context) {
		return context.replace(Json.get(m, (String)null, "s1"));
	}
	
	public static double d1(Object m) {
		return Json.get(m, 0d, "d1");
	}
	
	public static int i1(Object m) {
		return Json.get(m, 0, "i1");
	}
	
	public static long l1(Object m) {
		return Json.get(m, 0l, "l1");
	}
	
	public static boolean t1(Object m) {
		return Json.get(m, false, "t1");
	}
	
	public static int r2(Object m) {
		return Json.get(m, 0, "o2");
	}
	
	public static ITlkObject o2(Object m) {
		return Objects.getObject(Json.get(m, 0, "o2"));
	}
	
	public static Object x2(Object m) {
		return Json.get(m, "x2");
	}
	
	public static <T> T x2(Object m, IJsonBase.IConversionContext<Object,T> context) {
		return context.replace(Json.get(m, "x2"));
	}
	
	public static String s2(Object m) {
		return Json.get(m, (String)null, "s2");
	}
	
	public static <T> T s2(Object m, IJsonBase.IConversionContext<String,T> context) {
		return context.replace(Json.get(m, (String)null, "s2"));
	}
	
	public static double d2(Object m) {
		return Json.get(m, 0d, "d2");
	}
	
	public static int i2(Object m) {
		return Json.get(m, 0, "i2");
	}
	
	public static long l2(Object m) {
		return Json.get(m, 0l, "l2");
	}
	
	public static boolean t2(Object m) {
		return Json.get(m, false, "t2");
	}
	
	public static int r3(Object m) {
		return Json.get(m, 0, "o3");
	}
	
	public static ITlkObject o3(Object m) {
		return Objects.getObject(Json.get(m, 0, "o3"));
	}
	
	public static Object x3(Object m) {
		return Json.get(m, "x3");
	}
	
	public static <T> T x3(Object m, IJsonBase.IConversionContext<Object,T> context) {
		return context.replace(Json.get(m, "x3"));
	}
	
	public static String s3(Object m) {
		return Json.get(m, (String)null, "s3");
	}
	
	public static <T> T s3(Object m, IJsonBase.IConversionContext<String,T> context) {
		return context.replace(Json.get(m, (String)null, "s3"));
	}
	
	public static double d3(Object m) {
		return Json.get(m, 0d, "d3");
	}
	
	public static int i3(Object m) {
		return Json.get(m, 0, "i3");
	}
	
	public static long l3(Object m) {
		return Json.get(m, 0l, "l3");
	}
	
	public static boolean t3(Object m) {
		return Json.get(m, false, "t3");
	}
	
	public static int r4(Object m) {
		return Json.get(m, 0, "o4");
	}
	
	public static ITlkObject o4(Object m) {
		return Objects.getObject(Json.get(m, 0, "o4"));
	}
	
	public static Object x4(Object m) {
		return Json.get(m, "x4");
	}
	
	public static <T> T x4(Object m, IJsonBase.IConversionContext<Object,T> context) {
		return context.replace(Json.get(m, "x4"));
	}
	
	public static String s4(Object m) {
		return Json.get(m, (String)null, "s4");
	}
	
	public static <T> T s4(Object m, IJsonBase.IConversionContext<String,T> context) {
		return context.replace(Json.get(m, (String)null, "s4"));
	}
	
	public static double d4(Object m) {
		return Json.get(m, 0d, "d4");
	}
	
	public static int i4(Object m) {
		return Json.get(m, 0, "i4");
	}
	
	public static long l4(Object m) {
		return Json.get(m, 0l, "l4");
	}
	
	public static boolean t4(Object m) {
		return Json.get(m, false, "t4");
	}
	
	public static int r5(Object m) {
		return Json.get(m, 0, "o5");
	}
	
	public static ITlkObject o5(Object m) {
		return Objects.getObject(Json.get(m, 0, "o5"));
	}
	
	public static Object x5(Object m) {
		return Json.get(m, "x5");
	}
	
	public static <T> T x5(Object m, IJsonBase.IConversionContext<Object,T> context) {
		return context.replace(Json.get(m, "x5"));
	}
	
	public static String s5(Object m) {
		return Json.get(m, (String)null, "s5");
	}
	
	public static <T> T s5(Object m, IJsonBase.IConversionContext<String,T> context) {
		return context.replace(Json.get(m, (String)null, "s5"));
	}
	
	/**
	 * s6 exists only in this converting form; there is no plain s6 reader.
	 */
	public static <T> T s6(Object m, IJsonBase.IConversionContext<String,T> context) {
		return context.replace(Json.get(m, (String)null, "s6"));
	}
	
	public static double d5(Object m) {
		return Json.get(m, 0d, "d5");
	}
	
	public static int i5(Object m) {
		return Json.get(m, 0, "i5");
	}
	
	public static long l5(Object m) {
		return Json.get(m, 0l, "l5");
	}
	
	public static boolean t5(Object m) {
		return Json.get(m, false, "t5");
	}
	
	/**
	 * The n-indexed forms build the key from the letter and n, so rn(m, 1) reads "o1" just like
	 * r1; they also reach indexes above 5 and computed indexes.
	 */
	public static int rn(Object m, int n) {
		return Json.get(m, 0, "o"+n);
	}
	
	public static ITlkObject on(Object m, int n) {
		return Objects.getObject(Json.get(m, 0, "o"+n));
	}
	
	public static Object xn(Object m, int n) {
		return Json.get(m, "x"+n);
	}
	
	public static <T> T xn(Object m, IJsonBase.IConversionContext<Object,T> context, int n) {
		return context.replace(Json.get(m, "x"+n));
	}
	
	public static String sn(Object m, int n) {
		return Json.get(m, (String)null, "s"+n);
	}
	
	public static <T> T sn(Object m, IJsonBase.IConversionContext<String,T> context, int n) {
		return context.replace(Json.get(m, (String)null, "s"+n));
	}
	
	public static double dn(Object m, int n) {
		return Json.get(m, 0d, "d"+n);
	}
	
	public static int in(Object m, int n) {
		return Json.get(m, 0, "i"+n);
	}
	
	public static long ln(Object m, int n) {
		return Json.get(m, 0l, "l"+n);
	}
	
	/**
	 * Returns false both when "t"+n is absent and when a false was stored.
	 */
	public static boolean tn(Object m, int n) {
		return Json.get(m, false, "t"+n);
	}

}
