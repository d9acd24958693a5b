/*
 * Converts key sequences between three spellings. Each KEYS entry holds an internal token at index
 * 0, a user-facing name at index 1 and a browser key code at index 2. A sequence is made of
 * space-separated keystrokes, and each keystroke joins modifiers M1, M2 and M3 to a key token with
 * '+'. The helpers count keystrokes, test the modifiers of one keystroke, map a keystroke to a
 * code, render a user string, and build a keystroke from modifier flags and a code.
 */
package de.brariro.toolkits.ui.tlk;

import de.brariro.toolkits.core.Utils;

public class KeySequence {
	public final static String[] ARROW_DOWN = { "ARROW_DOWN", "ArrowDown", "ArrowDown" };
	public final static String[] ARROW_LEFT = { "ARROW_LEFT", "ArrowLeft", "ArrowLeft" };
	public final static String[] ARROW_RIGHT = { "ARROW_RIGHT", "ArrowRight", "ArrowRight" };
	public final static String[] ARROW_UP = { "ARROW_UP", "ArrowUP", "ArrowUp" };
	public final static String[] BREAK = { "BREAK", "Break", "Break" };
	public final static String[] BS = { "BS", "BS", "Backspace" };
	public final static String[] CAPS_LOCK = { "CAPS_LOCK", "CapsLock", "CapsLock" };
	public final static String[] CR = { "CR", "Enter", "Enter" };
	public final static String[] DEL = { "DEL", "Del", "Delete" };
	public final static String[] END = { "END", "End", "End" };
	public final static String[] ESC = { "ESC", "ESC", "Escape" };
	public final static String[] F1 = { "F1", "F1", "F1" };
	public final static String[] F2 = { "F2", "F2", "F2" };
	public final static String[] F3 = { "F3", "F3", "F3" };
	public final static String[] F4 = { "F4", "F4", "F4" };
	public final static String[] F5 = { "F5", "F5", "F5" };
	public final static String[] F6 = { "F6", "F6", "F6" };
	public final static String[] F7 = { "F7", "F7", "F7" };
	public final static String[] F8 = { "F8", "F8", "F8" };
	public final static String[] F9 = { "F9", "F9", "F9" };
	public final static String[] F10 = { "F10", "F10", "F10" };
	public final static String[] F11 = { "F11", "F11", "F11" };
	public final static String[] F12 = { "F12", "F12", "F12" };
	public final static String[] F13 = { "F13", "F13", "F13" };
	public final static String[] F14 = { "F14", "F14", "F14" };
	public final static String[] F15 = { "F15", "F15", "F15" };
	public final static String[] FF = { "FF", "FF", "FF" };
	public final static String[] HOME = { "HOME", "Home", "Home" };
	public final static String[] INSERT = { "INSERT", "Insert", "Insert" };
	public final static String[] LF = { "LF", "LF", "LF" };
	public final static String[] NUL = { "NUL", "NUL", "NUL" };
	public final static String[] PAGE_UP = { "PAGE_UP", "PageUp", "PageUp" };
	public final static String[] PAGE_DOWN = { "PAGE_DOWN", "PageDown", "PageDown" };
	public final static String[] PAUSE = { "PAUSE", "Pause", "Pause" };
	public final static String[] PRINT_SCREEN = { "PRINT_SCREEN", "PrintScreen", "PrintScreen" };
	public final static String[] SCROLL_LOCK = { "SCROLL_LOCK", "ScrollLock", "ScrollLock" };
	public final static String[] SPACE = { "SPACE", "Space", "Space" };
	public final static String[] TAB = { "TAB", "Tab", "Tab" };
	public final static String[] VT = { "VT", "VT", "VT" };
	/**
	 * Every lookup and renaming below walks this table in order, so a new key needs an entry here
	 * as well as its constant.
	 */
	public final static String[][] KEYS = { ARROW_DOWN, ARROW_LEFT, ARROW_RIGHT, ARROW_UP, BREAK, BS, CAPS_LOCK, CR, DEL, END, ESC, F1, F2, F3, F4, F5, F6, F7,
			F8, F9, F10, F11, F12, F13, F14, F15, FF, HOME, INSERT, LF, NUL, PAGE_UP, PAGE_DOWN, PAUSE, PRINT_SCREEN, SCROLL_LOCK, SPACE, TAB, VT, };

	/**
	 * A null sequence gives 0, but an empty or blank one gives 1, because splitting "" yields one
	 * element; "M1+A B" gives 2.
	 */
	public static final int noOfKeys(String seq) {
		return seq == null ? 0 : seq.trim().split(" ").length;
	}

	/**
	 * no is the zero-based keystroke index, and an index past the end gives false. The checks are
	 * substring tests, and a null sequence throws.
	 */
	public static final boolean isCtrl(String seq, int no) {
		String[] seqArray = seq.trim().split(" ");
		if (seqArray.length <= no)
			return false;
		String key = seqArray[no];
		return key.contains("M1") || key.contains("CTRL") || key.contains("COMMAND");
	}

	public static final boolean isShift(String seq, int no) {
		String[] seqArray = seq.trim().split(" ");
		if (seqArray.length <= no)
			return false;
		String key = seqArray[no];
		return key.contains("M2") || key.contains("SHIFT");
	}

	public static final boolean isAlt(String seq, int no) {
		String[] seqArray = seq.trim().split(" ");
		if (seqArray.length <= no)
			return false;
		String key = seqArray[no];
		return key.contains("M3") || key.contains("ALT");
	}

	public static final String toHtmlCode(String seq, int no) {
		String[] seqArray = seq.trim().split(" ");
		if (seqArray.length <= no)
			return null;

		String skey = seqArray[no];
		// Strips the modifier prefixes. A single character becomes "Key" plus that character, so
		// "M1+S" gives "KeyS". A named token maps to its code, so "M2+DEL" gives "Delete".
		// Anything else gives null.
		String key = skey.replace("M1+", "").replace("M2+", "").replace("M3+", "");
		if (key.length() == 1)
			return "Key" + key;
		for (String[] k : KEYS)
			if (Utils.equals(k[0], key))
				return k[2];
		return null;
	}

	/**
	 * A literal plus key written as "++" is shielded by a marker while tokens are renamed,
	 * then restored. Modifiers become Ctrl, Shift and Alt, e.g. "M1+M2+F5" gives "Ctrl+Shift+F5".
	 */
	public static final String toUserString(String seq) {
		if (seq != null) {
			String nseq = "";
			String seqs = seq.replace("++", "+####PLUS###").replace("M1", "Ctrl").replace("M2", "Shift").replace("M3", "Alt");
			// Each replacement is a plain substring replacement applied in KEYS order.
			for (String k[] : KEYS)
				seqs = seqs.replace(k[0], k[1]);
			return seqs.replace("+####PLUS###", "+");
		}
		return null;
	}

	/**
	 * Modifiers are always written in the order M1, M2, M3, and single-character codes are
	 * upper-cased, so (true, false, true, "s") gives "M1+M3+S". A longer code is looked up by its
	 * browser spelling, so "Escape" gives "ESC". An unknown code leaves only the modifier prefix,
	 * such as "M1+", and a null code gives null.
	 */
	public static final String toSequence(boolean isCtrl, boolean isShift, boolean isAlt, String code) {
		if (code != null) {
			String s = "";
			if (isCtrl)
				s += "M1+";
			if (isShift)
				s += "M2+";
			if (isAlt)
				s += "M3+";
			if (code.length() == 1)
				s += code.toUpperCase();
			else
				for (String k[] : KEYS) {
					if (Utils.equals(k[2], code)) {
						s += k[0];
						return s;
					}
				}
			return s;
		}
		return null;
	}
}
