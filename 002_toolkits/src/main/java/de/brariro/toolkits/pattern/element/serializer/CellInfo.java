/*
 * Caches reflection data for one cell type: its class, registry type id, descriptor and a freshly
 * created reference instance whose field values serve as defaults. Public non-static,
 * non-transient fields are indexed by name as FieldInfo entries that read, write and compare
 * values on cells of that class.
 */
package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.CellDescriptor;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public final class CellInfo {

	Class<? extends ICell> clazz;
	String type;
	CellDescriptor descriptor;
	ICell ref;
	Map<String, FieldInfo> fieldInfo = new HashMap<String, FieldInfo>();

	class FieldInfo {

		Field field;
		String name;
		int type;
		Object ref;

		public FieldInfo(Field field) {
			try {
				this.field = field;
				this.name = field.getName();
				// The reference instance's value becomes this field's default; with no descriptor
				// there is no instance and the default is null. Access errors are swallowed,
				// leaving ref null and type 0.
				this.ref = CellInfo.this.ref != null ? field.get(CellInfo.this.ref) : null;
				this.type = ICell.FIELD_TYPE(field.getType());
			} catch (IllegalArgumentException | IllegalAccessException e) {

			}
		}

		/**
		 * Reflection failures, such as a cell of another class, give null here and false from set,
		 * so callers see no exception.
		 */
		public Object get(ICell cell) {
			try {
				return field.get(cell);
			} catch (Throwable e) {
				return null;
			}
		}

		public boolean set(ICell cell, Object value) {
			try {
				field.set(cell, value);
				return true;
			} catch (Throwable e) {
				return false;
			}
		}

		// true if the value equals the value of the reference cell
		public boolean isRef(int type, Object value) {

			return Utils.equals(value, ref) || (type == 17 && ref == null && value == "");
		}

		public int getType() {
			return type;
		}

		public String getName() {
			return name;
		}

	}

	/**
	 * Both constructors resolve class, id and descriptor through Elements.cells; initFields needs
	 * the class to resolve, since it reads clazz directly.
	 */
	public CellInfo(Class<? extends ICell> clazz) {
		this.clazz = clazz;
		this.type = Elements.cells.getType(clazz);
		this.descriptor = Elements.cells.get(type);
		this.ref = newInstance();
		initFields();
	}

	public CellInfo(String type) {
		this.type = type;
		this.clazz = Elements.cells.getClazz(type);
		this.descriptor = Elements.cells.get(type);
		this.ref = newInstance();
		initFields();

	}

	void initFields() {
		// Class.getFields includes inherited public fields; the HashMap keeps no declaration
		// order.
		for (Field field : clazz.getFields()) {
			int modifiers = field.getModifiers();
			if (!Modifier.isTransient(modifiers) && !Modifier.isStatic(modifiers))
				fieldInfo.put(field.getName(), new FieldInfo(field));
		}
	}

	public Iterable<FieldInfo> getFields() {
		return fieldInfo.values();
	}

	public boolean hasField(String field) {
		return fieldInfo.containsKey(field);
	}

	public FieldInfo getField(String field) {
		return fieldInfo.get(field);
	}

	public ICell newInstance() {
		return descriptor != null ? descriptor.newInstance() : null;
	}

	public Object getClazz() {
		return clazz;
	}

}
