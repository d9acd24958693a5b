/*
 * Stores a cell field's name together with an optional position map keyed by n, x, y, w and h,
 * whose values may be Integer or Float. Constructors build the map either from a caller's
 * parameter map or from explicit numbers. Getters read values back with type conversion and return
 * zero or the empty string when a value is absent. getField resolves the name on a cell by
 * reflection, and the two contains methods test whether another location or an x value lies within
 * this location's extent.
 */
package de.brariro.toolkits.pattern.controls;

import de.brariro.toolkits.core.Assert;
import de.brariro.toolkits.pattern.element.ICell;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class OldFieldLocation  {
	
	public static final String PARAMETER_FIELD= "field";

	public static final String PARAMETER_N = "n";
	
	public static final String PARAMETER_X = "x";

	public static final String PARAMETER_Y = "y";

	public static final String PARAMETER_W = "w";

	public static final String PARAMETER_H = "h";

	private String fieldName;

	private Map<String, Object> fieldPosition;

	/**
	 * Takes the name from the field if one is given, otherwise from a String stored under the
	 * field key. The field key is removed from params even when a field is given, and params
	 * itself then becomes the position map, so the caller's map is changed and kept. If nothing
	 * remains, the position map is null.
	 */
	public OldFieldLocation(Field field, Map<String, Object> params) {
		if(field!=null)
			fieldName = field.getName();
		else if(params.get(PARAMETER_FIELD) instanceof String)
			fieldName = (String)params.get(PARAMETER_FIELD); 
		params.remove(PARAMETER_FIELD);
		fieldPosition = params;
		if(fieldPosition.isEmpty())
			fieldPosition=null;
	}

	/**
	 * getFloat returns these values exactly, while getInt truncates them; for example, x=2.7f
	 * reads back as 2.
	 */
	public OldFieldLocation(Field field, int n, float x, float y, float w, float h) {
		fieldName = field != null ? field.getName() : null;
		fieldPosition = new HashMap<>();
		fieldPosition.put(PARAMETER_N, n);
		fieldPosition.put(PARAMETER_X, x);
		fieldPosition.put(PARAMETER_Y, y);
		fieldPosition.put(PARAMETER_W, w);
		fieldPosition.put(PARAMETER_H, h);		
	}

	public OldFieldLocation(Field field, int n, int x, int y, int w, int h) {
		fieldName = field != null ? field.getName() : null;
		fieldPosition = new HashMap<>();
		fieldPosition.put(PARAMETER_N, n);
		fieldPosition.put(PARAMETER_X, x);
		fieldPosition.put(PARAMETER_Y, y);
		fieldPosition.put(PARAMETER_W, w);
		fieldPosition.put(PARAMETER_H, h);
	}

	/**
	 * Only x and y are stored, so the index, width and height all read back as 0.
	 */
	public OldFieldLocation(Field field, int x, int y) {
		fieldName = field != null ? field.getName() : null;
		fieldPosition = new HashMap<>();
		fieldPosition.put(PARAMETER_X, x);
		fieldPosition.put(PARAMETER_Y, y);
	}

	public OldFieldLocation(Field field, int n) {
		fieldName = field != null ? field.getName() : null;
		fieldPosition = new HashMap<>();
		fieldPosition.put(PARAMETER_N, n);
	}

	/**
	 * The position map stays null, so every getter returns its default value.
	 */
	public OldFieldLocation(Field field) {
		this.fieldName = field != null ? field.getName() : null;
	}

	public void setField(Field field) {
		this.fieldName = field != null ? field.getName() : null;
	}
	
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	
	public String getFieldName() {
		return fieldName;
	}

	public Object get(String number) {
		return fieldPosition != null ? fieldPosition.get(number):null;
	}

	/**
	 * Returns the empty string for a missing key, a non-String value or a null map.
	 */
	public String getString(String number) {
		Object o = fieldPosition != null ? fieldPosition.get(number):null;
		return (o instanceof String) ? (String) o:"";
	}

	/**
	 * An Integer is returned unchanged, a Float is truncated toward zero (-1.5f gives -1), and
	 * anything else gives 0.
	 */
	public int getInt(String number) {
		Object o = fieldPosition != null ? fieldPosition.get(number):null;
		return (o instanceof Integer) ? (Integer) o: (o instanceof Float) ? (int)(float)(Float) o:0;
	}

	/**
	 * An Integer is widened to float; a missing key or any other type gives 0f.
	 */
	public float getFloat(String number) {
		Object o = fieldPosition != null ? fieldPosition.get(number):null;
		return (o instanceof Integer) ? (Integer) o: (o instanceof Float) ? (float)(Float) o:0f;
	}

	public int getIndex() {
		return getInt(PARAMETER_N);
	}

	public int getX() {
		return getInt(PARAMETER_X);
	}

	public int getY() {
		return getInt(PARAMETER_Y);
	}

	public int getWidth() {
		return getInt(PARAMETER_W);
	}

	public int getHeight() {
		return getInt(PARAMETER_H);
	}

	public float getFloatX() {
		return getFloat(PARAMETER_X);
	}

	public float getFloatY() {
		return getFloat(PARAMETER_Y);
	}

	public float getFloatWidth() {
		return getFloat(PARAMETER_W);
	}

	public float getFloatHeight() {
		return getFloat(PARAMETER_H);
	}

	/**
	 * Class.getField searches only public fields, including inherited ones. A missing field or a
	 * SecurityException is swallowed, and the method returns null.
	 */
	public Field getField(ICell cell) {
		Assert.isTrue(cell!=null);
		Field field=null;
		try {
			field = cell.getClass().getField(fieldName);
		} catch (SecurityException | NoSuchFieldException e) {
		}
		return field;
	}

	public boolean pointsTo(Field field) {
		// Returns false when no name is set; otherwise only the names are compared, not the
		// declaring classes.
		if (fieldName != null ? fieldName.equals(field.getName()) : false) {
			return true;
		}
		return false;
	}

	public boolean contains(OldFieldLocation l) {
		// The names must match, and two null names count as a match. The indexes must also be
		// equal, and an absent index reads as 0.
		if (fieldName != null ? !fieldName.equals(l.fieldName) : l.fieldName != null)
			return false;
		if (getIndex() != l.getIndex())
			return false;
		// On each axis, the type stored under x or y in this location selects the float or integer
		// check. l must start at or after this location's start and end at or before its end; for
		// example, x=0, w=10 contains x=2, w=5 because 0<=2 and 7<=10. An axis whose value is
		// absent here is not checked.
		if (get(PARAMETER_X) instanceof Float ? (getFloatX() > l.getFloatX() || getFloatX() + getFloatWidth() < l.getFloatX() + l.getFloatWidth()) : false) {
			return false;
		}
		if (get(PARAMETER_X) instanceof Integer ? (getX() > l.getX() || getX() + getWidth() < l.getX() + l.getWidth()) : false) {
			return false;
		}
		if (get(PARAMETER_Y) instanceof Float ? (getFloatY() > l.getFloatY() || getFloatY() + getFloatHeight() < l.getFloatY() + l.getFloatHeight()) : false) {
			return false;
		}
		if (get(PARAMETER_Y) instanceof Integer ? (getY() > l.getY() || getY() + getHeight() < l.getY() + l.getHeight()) : false) {
			return false;
		}
		return true;
	}

	/**
	 * The range is inclusive at both ends and uses the integer values, so x=0, w=10 accepts 0
	 * through 10.
	 */
	public boolean contains(int x){
		if(getX()<=x && getX()+getWidth()>=x)
			return true;
		return false;
	}

}
