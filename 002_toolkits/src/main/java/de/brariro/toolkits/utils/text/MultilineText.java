package de.brariro.toolkits.utils.text;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Text to handle multiline content.<br>
 * -> to ascii + to xml
 * 
 */
public class MultilineText extends XmlText {

	/**
	 * Falls back to "\n" if the property is missing. The field is public and mutable, so the
	 * methods below restore "\n" if it was set to null.
	 */
	public static String asciiSeparator = (System.getProperty("line.separator") != null) ? System.getProperty("line.separator") : "\n";
	public static String xmlSeparator = "<br/>";

	/**
	 * Transforms text of ascii-type to HTML by escaping it and replacing line-separators with HTML break.
	 * 
	 * @param txt the text.
	 * @return the html text.
	 */
	public static String toXml(String txt) {
		// Escaping runs before the line breaks are replaced so the inserted <br/> tags stay
		// unescaped. "\r\n" is listed first so that CRLF yields one break, not two.
		return txt != null ? escape(txt).replaceAll("\\r\\n|\\n|\\r", xmlSeparator) : null;
	}

	/**
	 * Transforms text of xml-type to ascii by replacing HTML break with line-separators and unescaping it.
	 * 
	 * @param txt the text.
	 * @return the ascii text.
	 */
	public static String toAscii(String txt) {
		if (asciiSeparator == null)
			asciiSeparator = "\n";
		// This is the reverse order of toXml. Breaks are replaced before unescaping, so an escaped
		// "&lt;br/&gt;" stays text instead of becoming a line break.
		return txt != null ? unescape(txt.replaceAll(xmlSeparator, asciiSeparator)) : null;
	}

	/**
	 * Transforms text of html-type to flat text by removing all breaks.
	 * 
	 * @param txt the text.
	 * @return the flat text.
	 */
	public static String toFlat(String txt) {
		// Breaks are removed with no space in their place: "a<br/>b" gives "ab".
		return txt != null ? txt.replaceAll("<br/>|\\r\\n|\\n|\\r", "") : null;
	}

	/**
	 * Checks if text contains line separators of html (true) of text of ascii-type (false).
	 * 
	 * @param txt the text.
	 * @return result of the check.
	 */
	public static boolean hasMultilines(String txt) {
		// Only <br/> counts; raw newlines do not.
		return txt != null && txt.contains(xmlSeparator);
	}

	/**
	 * Splits text of ascii-type into its single lines.
	 * 
	 * @param txt the text.
	 * @return the lines.
	 */
	public static String[] asciiToArray(String txt) {
		if (asciiSeparator == null)
			asciiSeparator = "\n";
		// The separator is used as a regex, and trailing empty lines are dropped by split.
		return txt != null ? txt.split(asciiSeparator) : null;
	}

	public static List<String> arciiToList(String txt) {
		// Null input yields an empty list, not null. The list from Arrays.asList is fixed-size.
		return txt != null ? Arrays.asList(asciiToArray(txt)) : Collections.emptyList();
	}

	/**
	 * Joins lines to text. Each line is followed by the ascii-separator.
	 * 
	 * @param lines the lines.
	 * @return the text.
	 */
	public static String toAscii(String[] lines) {
		return lines != null ? toAscii(Arrays.asList(lines)) : null;
	}

	/**
	 * Joins lines to text. Each line is followed by the ascii-separator.
	 * 
	 * @param lines the lines.
	 * @return the text.
	 */
	public static String toAscii(List<String> lines) {
		// Every line, the last included, is followed by the separator: ["a","b"] gives "a\nb\n"
		// when it is "\n".
		if (asciiSeparator == null)
			asciiSeparator = "\n";
		if (lines != null) {
			StringBuilder builder = new StringBuilder();
			for (String line : lines) {
				builder.append(line);
				builder.append(asciiSeparator);
			}
			return builder.toString();
		}
		return null;
	}

}
