package de.brariro.toolkits.pattern.json;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.systemLog.SystemLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONAware;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * JSON-DOM wrapper, operates either on JSON-DOM as defined in org.json.simple or
 * vanilla input objects
 */

@SuppressWarnings("unchecked")
public class Json {

    // ===========create an object===============

    /**
     * Create a new root json object.
     */
    public static Object newRootObject() {
        // Root objects are JSONObject so that stringify can call their own toJSONString. Sub
        // objects are plain HashMaps.
        return new JSONObject();
    }

    /**
     * Create a new sub object
     */
    public static Object newObject() {
        return new HashMap<String, Object>();
    }

    /**
     * Return true if obj is json object
     * 
     * @param obj
     */
    public static boolean isJsonObject(Object obj) {
        // Only HashMap and its subclasses count here. put and get accept any Map, so a TreeMap can
        // be filled and read but is not reported as an object.
        return obj instanceof HashMap || obj instanceof JSONObject;
    }

    // ===========fill object===============

    /**
     * add value to collection by key
     * 
     * @param collection, a Map
     */
    public static void put(Object collection, String key, Object value) {
        // Null values are dropped, so a key set to null keeps its old value or stays absent.
        if (collection instanceof Map && value != null) ((Map<String, Object>) collection).put(key, value);
    }

    /** add string value to collection by key */
    public static void put(Object collection, String key, String value) {
        if (collection instanceof Map && value != null) ((Map<String, Object>) collection).put(key, value);
    }

    /** add number value to collection by key, Long values are stored as string */
    public static void put(Object collection, String key, Number value) {
        // A Long is stored as its decimal string, for example 5L becomes "5", and is read back
        // with the long getter. Integer and Double stay numbers.
        if (collection instanceof Map && value != null) ((Map<String, Object>) collection).put(key, value instanceof Long ? value.toString() : value);
    }

    /** add boolean value to collection by key */
    public static void put(Object collection, String key, boolean value) {
        // No null check is needed because the primitive is always boxed to a Boolean.
        if (collection instanceof Map) ((Map<String, Object>) collection).put(key, Boolean.valueOf(value));
    }

    // ===========create array===============

    /**
     * Create a new root json array.
     */
    public static Object newRootArray() {
        return new JSONArray();
    }

    /**
     * Create a new sub array per java
     * 
     * @param length size of array to create
     */
    public static Object newArray(int length) {
        // A fixed-size Object[] that is filled by index. length and get read only Lists, so they
        // do not see its entries.
        return new Object[length];
    }

    /**
     * Create a new sub array as list
     */
    public static Object newArray() {
        return new ArrayList<Object>();
    }

    /**
     * Return true if obj is json array
     * 
     * @param obj
     */
    public static boolean isJsonArray(Object obj) {
        // Covers Java arrays, JSONArray and any List. A null obj gives false.
        return obj != null && obj.getClass().isArray() || obj instanceof JSONArray || obj instanceof List;
    }

    // ===========fill array===============

    /**
     * add value to collection by index
     * 
     * @param collection, an Object[]
     */
    public static void put(Object collection, int index, Object value) {
        // Only an Object[] is written. The index must lie within its length, or
        // ArrayIndexOutOfBoundsException is thrown. A null value leaves the slot unchanged.
        if (collection instanceof Object[] && value != null) ((Object[]) collection)[index] = value;
    }

    /** add string value to collection by index */
    public static void put(Object collection, int index, String value) {
        if (collection instanceof Object[] && value != null) ((Object[]) collection)[index] = value;
    }

    /** add number value to collection by index, Long values are stored as string */
    public static void put(Object collection, int index, Number value) {
        if (collection instanceof Object[] && value != null) ((Object[]) collection)[index] = value instanceof Long ? value.toString() : value;
    }

    /** add boolean value to collection by index */
    public static void put(Object collection, int index, boolean value) {
        if (collection instanceof Object[]) ((Object[]) collection)[index] = Boolean.valueOf(value);
    }

    // ===========fill list===============

    /**
     * Add value to collection, a List
     * 
     * @param collection
     */
    public static void add(Object collection, Object value) {
        // Null values are skipped and take no index.
        if (collection instanceof List && value != null) ((List<Object>) collection).add(value);
    }

    /** Add string value to collection, a List */
    public static void add(Object collection, String value) {
        if (collection instanceof List && value != null) ((List<Object>) collection).add(value);
    }

    /** Add number value to collection, a List; Long values are stored as string */
    public static void add(Object collection, Number value) {
        if (collection instanceof List && value != null) ((List<Object>) collection).add(value instanceof Long ? value.toString() : value);
    }

    /** Add boolean value to collection, a List */
    public static void add(Object collection, boolean value) {
        if (collection instanceof List) ((List<Object>) collection).add(Boolean.valueOf(value));
    }

    // ===========stringify and parse===============

    /**
     * Return the JSON string of the object, or null
     * 
     * @param object
     */
    public static String stringify(Object object) {
        String representation = null;
        // A List or Object[] that is not JSONAware gives null, and so does null itself.
        if (object instanceof JSONAware) representation = ((JSONAware) object).toJSONString();
        else if (object instanceof Map) representation = JSONObject.toJSONString((Map<?, ?>) object);
        return representation;
    }

    /**
     * Parse the JSON representation, returns null on error
     * 
     * @param representation
     */
    public static Object parse(String representation) {
        Object result = null;
        try {
            // Only ParseException is caught; any other exception from the parser reaches the
            // caller.
            result = new JSONParser().parse(representation);
        } catch (ParseException e) {
            SystemLog.error(e);
        }
        return result;
    }

    // ===========keys===============

    /**
     * Iterate keys in object
     * 
     * @param consumer
     */
    public static void forEachKey(Object obj, EachKey consumer) {
        // Values are ignored. Keys arrive in the map's own iteration order, which for a HashMap is
        // unspecified.
        if (obj instanceof Map) ((Map<String, Object>) obj).forEach((k, v) -> consumer.each(k));
    }

    /**
     * Return true if key present in object
     * 
     * @param key
     */
    public static boolean has(Object obj, String key) {
        return obj instanceof Map ? ((Map<String, Object>) obj).containsKey(key) : false;
    }

    /** Return entry by  key */
    public static Object get(Object obj, String key) {
        return obj instanceof Map ? ((Map<String, Object>) obj).get(key) : null;
    }

    /** Return entry by  key */
    public static <T> T get(Object obj, String key, IJsonBase.IConversionContext<Object, T> func) {
        // func is also called, with null, when the key is missing. It is not called at all when
        // obj is not a Map.
        return obj instanceof Map ? func.replace(((Map<String, Object>) obj).get(key)) : null;
    }

    /** Return entry by  key */
    public static String get(Object obj, String defaultValue, String key) {
        Object value = obj instanceof Map ? ((Map<String, Object>) obj).get(key) : null;
        return value instanceof String ? (String) value : defaultValue;
    }

    /** Return entry by  key */
    public static int get(Object obj, int defaultValue, String key) {
        Object value = obj instanceof Map ? ((Map<String, Object>) obj).get(key) : null;
        // Any Number is truncated to int, for example 2.9 gives 2. A Long stored as a string is
        // not a Number, so it gives the default.
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    /** Return entry by  key */
    public static long get(Object obj, long defaultValue, String key) {
        Object value = obj instanceof Map ? ((Map<String, Object>) obj).get(key) : null;
        // Only strings are read, because long values are written as strings. For example "5" gives
        // 5, while a Long object gives defaultValue.
        return value instanceof String ? Utils.parseLong((String) value, defaultValue) : defaultValue;
    }

    /** Return entry by  key */
    public static double get(Object obj, double defaultValue, String key) {
        Object value = obj instanceof Map ? ((Map<String, Object>) obj).get(key) : null;
        return value instanceof Number ? ((Number) value).doubleValue() : defaultValue;
    }

    /** Return entry by  key */
    public static boolean get(Object obj, boolean defaultValue, String key) {
        Object value = obj instanceof Map ? ((Map<String, Object>) obj).get(key) : null;
        // This compares by identity with Boolean.TRUE. Any other non-null value, such as the
        // string "true", gives false rather than the default.
        return value != null ? value == Boolean.TRUE : defaultValue;
    }

    // ===========array===============

    /**
     * Iterate indices in array
     * 
     * @param consumer
     */
    public static void forEachIdx(Object obj, EachIndex consumer) {
        // length is read again on every step, so a consumer that adds to the list extends the
        // loop. Only Lists are iterated.
        for (int i = 0; i < Json.length(obj); i++)
            consumer.each(i);
    }

    /**
     * Return size of array
     */
    public static int length(Object obj) {
        // Only a List has a length here. An Object[] or any other value counts as 0.
        return obj instanceof List ? ((List<Object>) obj).size() : 0;
    }

    /** Return entry by  index */
    public static Object get(Object obj, int index) {
        // The index must lie within the list size, or IndexOutOfBoundsException is thrown. A value
        // that is not a List gives null.
        return obj instanceof List ? ((List<Object>) obj).get(index) : null;
    }

    /** Return entry by  index */
    public static <T> T get(Object obj, int index, IJsonBase.IConversionContext<Object, T> func) {
        return obj instanceof List ? func.replace(((List<Object>) obj).get(index)) : null;
    }

    /** Return entry by  index */
    public static String get(Object obj, String defaultValue, int index) {
        Object value = obj instanceof List ? ((List<Object>) obj).get(index) : null;
        return value instanceof String ? (String) value : defaultValue;
    }

    /** Return entry by  index */
    public static int get(Object obj, int defaultValue, int index) {
        Object value = obj instanceof List ? ((List<Object>) obj).get(index) : null;
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    /** Return entry by  index */
    public static long get(Object obj, long defaultValue, int index) {
        Object value = obj instanceof List ? ((List<Object>) obj).get(index) : null;
        // As with keys, only string entries are parsed to long.
        return value instanceof String ? Utils.parseLong((String) value, defaultValue) : defaultValue;
    }

    /** Return entry by  index */
    public static double get(Object obj, double defaultValue, int index) {
        Object value = obj instanceof List ? ((List<Object>) obj).get(index) : null;
        return value instanceof Number ? ((Number) value).doubleValue() : defaultValue;
    }

    /** Return entry by  index */
    public static boolean get(Object obj, boolean defaultValue, int index) {
        Object value = obj instanceof List ? ((List<Object>) obj).get(index) : null;
        // The same identity rule as above applies: only the Boolean.TRUE instance gives true.
        return value != null ? value == Boolean.TRUE : defaultValue;
    }

    public interface EachKey {

        /** Function to be the executed for each key */
        void each(String k);

    }

    public interface EachIndex {

        /** Function to be the executed for each index */
        void each(int token);

    }

}
