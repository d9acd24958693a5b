/*
 * Converts keyboard shortcuts between three spellings: a space-separated sequence of strokes with
 * modifiers written M1+, M2+ and M3+ and named keys in upper case, a per-stroke HTML-style key
 * code, and display text. Each named key is a three-element array, and KEYS gathers them into the
 * one table that toHtmlCode, toSequence and toUserString scan linearly. The modifier checks and
 * toHtmlCode take a stroke index into the sequence, which they split on single spaces. All methods
 * are static and keep no state.
 */
package de.brariro.toolkits.ui.tlk.e4;

import de.brariro.toolkits.core.Utils;

public class KeySequence {

	/**
	 * Each key array holds, in order, the sequence token, the text shown to users and the HTML
	 * code; the methods below read them as indexes 0, 1 and 2.
	 */
	public final static String NUL[] = new String[] { "NUL", "NUL","NUL" };

	public final static String DEL[] = new String[] { "DEL", "Del", "Delete" };
	public final static String SPACE[] = new String[] { "SPACE", "Space", "Space" };

	// Arrow keys
	public final static String ARROW_DOWN[] = new String[] { "ARROW_DOWN", "ArrowDown", "ArrowDown" };
	public final static String ARROW_LEFT[] = new String[] { "ARROW_LEFT", "ArrowLeft", "ArrowLeft" };
	public final static String ARROW_RIGHT[] = new String[] { "ARROW_RIGHT", "ArrowRight", "ArrowRight" };
	public final static String ARROW_UP[] = new String[] { "ARROW_UP", "ArrowUP", "ArrowUp" };

	// Function keys
	public final static String F1[] = new String[] { "F1", "F1", "F1" };
	public final static String F2[] = new String[] { "F2", "F2", "F2" };
	public final static String F3[] = new String[] { "F3", "F3", "F3" };
	public final static String F4[] = new String[] { "F4", "F4", "F4" };
	public final static String F5[] = new String[] { "F5", "F5", "F5" };
	public final static String F6[] = new String[] { "F6", "F6", "F6" };
	public final static String F7[] = new String[] { "F7", "F7", "F7" };
	public final static String F8[] = new String[] { "F8", "F8", "F8" };
	public final static String F9[] = new String[] { "F9", "F9", "F9" };
	public final static String F10[] = new String[] { "F10", "F10", "F10" };
	public final static String F11[] = new String[] { "F11", "F11", "F11" };
	public final static String F12[] = new String[] { "F12", "F12", "F12" };
	public final static String F13[] = new String[] { "F13", "F13", "F13" };
	public final static String F14[] = new String[] { "F14", "F14", "F14" };
	public final static String F15[] = new String[] { "F15", "F15", "F15" };

	public final static String HOME[] = new String[] { "HOME", "Home", "Home" };
	public final static String INSERT[] = new String[] { "INSERT", "Insert", "Insert" };
	public final static String PAGE_UP[] = new String[] { "PAGE_UP", "PageUp", "PageUp" };
	public final static String PAGE_DOWN[] = new String[] { "PAGE_DOWN", "PageDown", "PageDown" };
	public final static String END[] = new String[] { "END", "End", "End" };	
	public final static String TAB[] = new String[] { "TAB", "Tab", "Tab" };
	public final static String CR[] = new String[] { "CR", "Enter", "Enter"  };

	public final static String BS[] = new String[] { "BS", "BS", "Backspace" }; 
	public final static String ESC[] = new String[] { "ESC", "ESC", "Escape" };
	public final static String LF[] = new String[] { "LF", "LF", "LF" };	
	public final static String FF[] = new String[] { "FF", "FF", "FF" };	
	public final static String VT[] = new String[] { "VT", "VT", "VT" };	
	

	public final static String PRINT_SCREEN[] = new String[] { "PRINT_SCREEN", "PrintScreen", "PrintScreen" };
	public final static String PAUSE[] = new String[] { "PAUSE", "Pause","Pause" };
	public final static String BREAK[] = new String[] { "BREAK", "Break", "Break" };
	public final static String CAPS_LOCK[] = new String[] { "CAPS_LOCK", "CapsLock", "CapsLock" };	
	public final static String SCROLL_LOCK[] = new String[] { "SCROLL_LOCK", "ScrollLock","ScrollLock" };

	/**
	 * toUserString applies these rows as substring replacements in this order, and the other
	 * lookups return the first row that matches.
	 */
	public final static String[][] KEYS = new String[][] { ARROW_DOWN, ARROW_LEFT, ARROW_RIGHT, ARROW_UP, BREAK, BS, CAPS_LOCK, CR, DEL, END, ESC, F1, F2, F3, F4,
	                                                F5, F6, F7, F8, F9, F10, F11, F12, F13, F14, F15, FF, HOME, INSERT, LF, NUL,PAGE_UP, PAGE_DOWN, PAUSE, PRINT_SCREEN, SCROLL_LOCK,
	                                                SPACE,TAB,VT};

	
	/**
	 * Counts strokes by splitting the trimmed text on single spaces: "M1+C M1+V" gives 2, null
	 * gives 0, and an empty or blank string gives 1.
	 */
	public final static int noOfKeys(String sequence) {
		return sequence!=null?sequence.trim().split(" ").length:0;
	}
	
	/**
	 * Matches by substring on the stroke at idx, so "M1+S" and "CTRL+S" both count. An idx at or
	 * beyond the stroke count returns false, and sequence must not be null.
	 */
	public final static boolean isCtrl(String sequence, int idx) {
		String[] splitted = sequence.trim().split(" ");
		if (splitted.length <= idx)
			return false;
		String key = splitted[idx];
		if (key.contains("M1") || key.contains("CTRL") || key.contains("COMMAND"))
			return true;
		return false;
	}

	/**
	 * Uses the same stroke lookup as isCtrl, matching M2 or SHIFT anywhere in the stroke.
	 */
	public final static boolean isShift(String sequence, int idx) {
		String[] splitted = sequence.trim().split(" ");
		if (splitted.length <= idx)
			return false;
		String key = splitted[idx];
		if (key.contains("M2") || key.contains("SHIFT"))
			return true;
		return false;
	}

	/**
	 * Uses the same stroke lookup as isCtrl, matching M3 or ALT anywhere in the stroke.
	 */
	public final static boolean isAlt(String sequence, int idx) {
		String[] splitted = sequence.trim().split(" ");
		if (splitted.length <= idx)
			return false;
		String key = splitted[idx];
		if (key.contains("M3") || key.contains("ALT"))
			return true;
		return false;
	}

	/**
	 * Removes the three modifier prefixes, then maps the bare key. A single character becomes
	 * "Key" plus that character, so "M1+S" gives "KeyS". A named token is looked up in column 0
	 * and its column 2 is returned, so "M2+DEL" gives "Delete". Unknown tokens or an out-of-range
	 * idx give null.
	 */
	public final static String toHtmlCode(String sequence, int idx) {
		String[] splitted = sequence.trim().split(" ");
		if (splitted.length <= idx)
			return null;
		String key = splitted[idx];
		key= key.replace("M1+", "");
		key= key.replace("M2+", "");
		key= key.replace("M3+", "");

		if(key.length()==1)
			return "Key" + key;
		
		for (String[] k : KEYS) {
			if (Utils.equals(k[0], key))
				return k[2];
		}

		return null;
	}

	/**
	 * Builds one stroke, always adding prefixes in the order M1+, M2+, M3+. A one-character code
	 * is upper-cased, so (true, false, true, "s") gives "M1+M3+S". Longer codes are matched
	 * against column 2, so "Escape" gives "ESC", and an unmatched code leaves just the prefixes. A
	 * null code returns null.
	 */
	public static final String toSequence(boolean ctrl, boolean shift, boolean alt, String htmlCode) {
		if (htmlCode != null) {
			String sequence ="";
			if (ctrl)
				sequence += "M1+";
			if (shift)
				sequence += "M2+";
			if (alt)
				sequence += "M3+";

			if(htmlCode.length()==1){
				sequence+=htmlCode.toUpperCase();
				return sequence;
			}
				
			for (String[] k : KEYS) {
				if (Utils.equals(k[2], htmlCode))
					return sequence + k[0];
			}
			return sequence;
		}
		return null;
	}
	
	/**
	 * Renames the modifiers, then replaces each row's column 0 token with its column 1 text as
	 * plain substrings in KEYS order, so "M1+M2+DEL" becomes "Ctrl+Shift+Del". A null sequence
	 * gives null.
	 */
	public static final String toUserString(String sequence) {
		if (sequence != null) {
			String text = "";
			// A "+" key written as "++" is masked first while tokens are renamed, and restored
			// afterwards.
			text = sequence.replace("++", "+####PLUS###");
			text = text.replace("M1", "Ctrl");
			text = text.replace("M2", "Shift");
			text = text.replace("M3", "Alt");
			for (String[] k : KEYS)
				text = text.replace(k[0], k[1]);
			text = text.replace("+####PLUS###", "+");
			return text;
		}
		return null;
	}
}
