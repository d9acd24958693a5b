/*
 * Holds the configuration of a two-part split layout in public fields: mode, orientation, split
 * value, minimum and maximum sizes of parts A and B, and maximize state. setValue, setMaximize and
 * the key-based set store the new value together with an effect flag, then ask the attached
 * implementation, if any, to lay out again. The init methods return this so they can be chained
 * after a constructor. Mode and orientation are read only by the implementation, through the
 * fields, because set ignores KEY_MODE and KEY_ORIENTATION.
 */
package de.brariro.toolkits.ui.tlk.layout;

import de.brariro.toolkits.core.Utils;

public class TlkShareLayout implements ITlkLayout {

	public interface ITlkShareLayoutImplementation extends ITlkLayoutImplementation {

		/**
		 * @param mode TlkShareLayout.MAXIMIZE_A, TlkShareLayout.
		 *            MAXIMIZE_B, MAXIMIZE_NONE
		 */
		boolean maximize(int mode);
	}

	public static final int MODE_FILL = 0;
	public static final int MODE_FIXED_SASH_A = 1;
	public static final int MODE_FIXED_SASH_B = 2;
	public static final int MODE_RELATIVE_SASH = 3;
	public static final int MODE_OVERLAY_SASH_A = 4;
	public static final int MODE_OVERLAY_SASH_B = 5;

	public static final int ORIENTATION_HORIZONTAL = 0;
	public static final int ORIENTATION_VERTICAL = 1;
	public static final int ORIENTATION_AUTO = 2;

	public static final int MAXIMIZE_NONE = 0;
	public static final int MAXIMIZE_A = 1;
	public static final int MAXIMIZE_B = 2;

	public static final String
					KEY_MODE = "mode",
	KEY_ORIENTATION = "orientation",
	KEY_VALUE = "value",
	KEY_MAXIMIZE = "maximize",
	KEY_MAXIMIZING = "maximizing";

	public static final int POSITION_NONE = 0;
	public static final int POSITION_A = 1;
	public static final int POSITION_B = 2;
	public static final int POSITION_HEAD = 3;

	public static final int LAYER_BOTTOM = 0;
	/**
	 * LAYER_BOTTOM has the same value as LAYER_0, and LAYER_TOP has the same value as LAYER_4.
	 */
	public static final int
					LAYER_0 = 0,
	LAYER_1 = 1,
	LAYER_2 = 2,
	LAYER_3 = 3,
	LAYER_4 = 4,
	LAYER_TOP = 4;

	public int mode = MODE_FILL;

	public int orientation = ORIENTATION_HORIZONTAL;

	/**
	 * Split value, 50 by default. The key-based set only accepts non-negative values, but setValue
	 * itself does no range check.
	 */
	public float value = 50;

	public int minA = 10;

	public int minB = 10;

	public int maxA = Integer.MAX_VALUE;

	public int maxB = Integer.MAX_VALUE;

	public int maximize = MAXIMIZE_NONE;

	/**
	 * Last effect flag passed with a value or maximize change. set passes false for KEY_VALUE and
	 * KEY_MAXIMIZE, and true for KEY_MAXIMIZING.
	 */
	public boolean effect;

	public ITlkShareLayoutImplementation implementation;

	public ILayoutConfigurationListener listener;

	public TlkShareLayout(int mode, int orientation) {
		super();
		this.mode = mode;
		this.orientation = orientation;
	}

	public TlkShareLayout(int mode, int orientation, int minA, int minB) {
		super();
		this.mode = mode;
		this.orientation = orientation;
		this.minA = minA;
		this.minB = minB;
	}

	public TlkShareLayout initMinA(int value) {
		this.minA = value;
		return this;
	}

	public TlkShareLayout initMinB(int value) {
		this.minB = value;
		return this;
	}

	public TlkShareLayout initMaxA(int value) {
		this.maxA = value;
		return this;
	}

	public TlkShareLayout initMaxB(int value) {
		this.maxB = value;
		return this;
	}

	/**
	 * Stores both fields before triggering the layout so the implementation sees the new value and
	 * flag together.
	 */
	public void setValue(float value, boolean effect) {
		this.value = value;
		this.effect = effect;
		if (implementation != null)
			implementation.layout();
	}

	public float getValue() {
		return value;
	}
        
	public void setMaximize(int maximize, boolean effect) {
		this.maximize = maximize;
                this.effect = effect;
		if (implementation != null)
			implementation.layout();
	}
        
	public int getMaximize() {
		return maximize;
	}

	@Override
	public void layout() {
		if (implementation != null)
			implementation.layout();
	}

	@Override
	public void set(String key, Object value) {
		if (KEY_VALUE.equals(key)) {
			// Accepts a Number or a numeric String; anything else, or a string the parser rejects
			// (fallback -1), ends up negative and is ignored. For example, "30" calls setValue(30,
			// false), while "abc" leaves the split unchanged.
			float val = value instanceof Number ? ((Number) value).floatValue() : value instanceof String ? Utils.parseFloat((String) value, -1) : -1;
			if (val >= 0)
				setValue(val, false);
		} else if (KEY_MAXIMIZE.equals(key)) {
			// Number values are truncated by intValue, so 1.9 becomes MAXIMIZE_A.
			int val = value instanceof Number ? ((Number) value).intValue() : value instanceof String ? Utils.parseInt((String) value, -1) : -1;
			if (val >= 0)
				setMaximize(val, false);
		} else if (KEY_MAXIMIZING.equals(key)) {
			// Sets the same maximize field as KEY_MAXIMIZE; the two keys differ only in the effect
			// flag.
			int val = value instanceof Number ? ((Number) value).intValue() : value instanceof String ? Utils.parseInt((String) value, -1) : -1;
			if (val >= 0)
				setMaximize(val, true);
		}
	}

	/**
	 * Returns a boxed Float or Integer for the two readable keys. KEY_MAXIMIZING, KEY_MODE,
	 * KEY_ORIENTATION and unknown keys yield null.
	 */
	@Override
	public Object get(String key) {
		if (KEY_VALUE.equals(key)) {
			return value;
		} else if (KEY_MAXIMIZE.equals(key)) {
			return maximize;
		}
		return null;
	}

	@Override
	public void onChange(ILayoutConfigurationListener listener) {
		this.listener = listener;
	}

}
