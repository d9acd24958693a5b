/*
 * Exposes one hint of the controller's hint element as a typed controller source. The hint is
 * stored as a string under a key, and getValue converts it to the declared type. The default
 * string is used when the element is missing or unbound, or lacks the hint. changeValue writes
 * values back as strings, and the source is always enabled. The typed constructors record a
 * default and its type without a controller.
 */
package de.brariro.toolkits.ui.controller.source;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.ui.controller.abstrac.AbstractControllerSource;
import de.brariro.toolkits.ui.controller.abstrac.IController;

public class HintSource extends AbstractControllerSource {
	private String key;
	private Class<?> type;

	public HintSource(IController controller, int kind, String key, Object defaultHs, Class<?> hsType) {
		super(controller, kind);
		this.key = key;
		// Without a type, the hint is handled as a String.
		this.type = hsType != null ? hsType : String.class;
		// The default is kept in string form, e.g. 5 becomes "5", so it goes through the same
		// conversion as a stored hint.
		hintDefaultValue = defaultHs != null ? defaultHs.toString() : null;
	}

	public HintSource(IController controller, int kind, String key) {
		this(controller, kind, key, null, null);
	}

	public HintSource(int kind, String key, String hs) {
		this(null, kind, key, hs, String.class);
	}

	public HintSource(int kind, String key, boolean hs) {
		this(null, kind, key, hs, Boolean.class);
	}

	public HintSource(int kind, String key, int hs) {
		this(null, kind, key, hs, Integer.class);
	}

	public HintSource(int kind, String key, long hs) {
		this(null, kind, key, hs, Long.class);
	}

	public HintSource(int kind, String key, double hs) {
		this(null, kind, key, hs, Double.class);
	}

	public HintSource(int kind, String key, float hs) {
		this(null, kind, key, hs, Float.class);
	}

	@Override
	public String getId() {
		return key;
	}

	@Override
	public Class<?> getType() {
		return type;
	}


	@Override
	public Object getValue() {
		String val = hintDefaultValue;
		IElement element = hintElement();
		if (element != null && element.isBound() && element.hasHint(key)) {
			val = element.getHint(key);
		}
		Class<?> c = getType();
		// Only the six listed types are converted, and any other type gets the raw string. Numbers
		// fall back to zero, and Boolean.valueOf gives false for null or any text other than a
		// case-insensitive "true".
		if (c == String.class)
			return val;
		else if (c == Boolean.class)
			return Boolean.valueOf(val);
		else if (c == Integer.class)
			return Utils.parseInt(val, 0);
		else if (c == Long.class)
			return Utils.parseLong(val, 0L);
		else if (c == Float.class)
			return Utils.parseFloat(val, 0F);
		else if (c == Double.class)
			return Utils.parseDouble(val, 0D);
		else
			return val;
	}

	@Override
	public boolean getEnabled() {
		return true;
	}

	@Override
	public void changeValue(Object fvalue, boolean finalValue) {
		IElement element = hintElement();
		if (element != null && element.isBound()) {
			// A null value becomes a null hint rather than the string "null". Writes to a missing
			// or unbound element are dropped.
			element.setHint(key, fvalue != null ? String.valueOf(fvalue) : null);
		}
	}
}
