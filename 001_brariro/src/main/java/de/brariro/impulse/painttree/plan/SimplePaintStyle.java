/*
 * Holds how a samples row is painted and turns it into one line of text and back: toString joins
 * type, modifier bits and both formats with semicolons, parse splits them again, and equals and
 * hashCode cover the same four fields.
 */
package de.brariro.impulse.painttree.plan;

import de.brariro.impulse.painttree.ITlkPaintTree;
import de.brariro.impulse.samples.ISample;
import de.brariro.toolkits.core.Utils;

/**
 * Paint style of a samples row: diagram type, modifier bits and value formats. Its text form is
 * "diagramType;mods;valueFormat;valueColumnFormat", read back by parse.
 */
public class SimplePaintStyle implements ITlkPaintTree.PaintStyle {

	public int diagramType;
	public int mods;
	public String valueFormat = ISample.FORMAT_DEFAULT;
	public String valueColumnFormat = ISample.FORMAT_DEFAULT;

	/**
	 * Reads the text form; null or text of another form gives null.
	 */
	public static SimplePaintStyle parse(String text) {
		// The limit of 4 keeps any extra semicolons in the last part; text with fewer than three
		// semicolons gives fewer parts and null.
		String[] parts = text != null ? text.split(";", 4) : null;
		if (parts == null || parts.length != 4)
			return null;
		SimplePaintStyle style = new SimplePaintStyle();
		try {
			// "3;5;Default;Default" gives type 3 and mods 5; a part such as "x" fails parsing and
			// the whole result is null.
			style.diagramType = Integer.parseInt(parts[0]);
			style.mods = Integer.parseInt(parts[1]);
		} catch (NumberFormatException e) {
			return null;
		}
		style.valueFormat = parts[2];
		style.valueColumnFormat = parts[3];
		return style;
	}

	@Override
	public int getType() {
		return diagramType;
	}

	public int getMods() {
		return mods;
	}

	public boolean hasMod(int mod) {
		// For mods 5 and mod 4: 5 & 4 = 4, so true.
		return (mods & mod) != 0;
	}

	public String getValueColumnFormat() {
		return valueColumnFormat;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SimplePaintStyle && ((SimplePaintStyle) obj).diagramType == diagramType && ((SimplePaintStyle) obj).mods == mods
				&& Utils.equals(((SimplePaintStyle) obj).valueFormat, valueFormat) && Utils.equals(((SimplePaintStyle) obj).valueColumnFormat, valueColumnFormat);
	}

	@Override
	public int hashCode() {
		// Equal fields give equal text, so the hash agrees with equals.
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return diagramType + ";" + mods + ";" + valueFormat + ";" + valueColumnFormat;
	}

}
