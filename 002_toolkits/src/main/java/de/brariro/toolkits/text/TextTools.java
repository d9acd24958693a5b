package de.brariro.toolkits.text;

import de.brariro.toolkits.core.Assert;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextTools {

	/**
	 * Return if the pattern exists in the text.
	 */
	public final static boolean hasPattern(Pattern pattern, String text) {
		// check
		Assert.isNotNull(pattern);
		Assert.isNotNull(text);
		// Any exception while matching reports no match.
		try {
			Matcher m = pattern.matcher(text);
			return m.find();
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Extract the part of the text specified with the pattern. Use a 'group' to
	 * define what has to be extracted.
	 */
	public final static String extract(Pattern pattern, String text) {
		// check
		Assert.isNotNull(pattern);
		Assert.isNotNull(text);
		String result = null;
		Matcher m = pattern.matcher(text);
		// Only group 1 of the first match is taken; a pattern without a group throws here.
		if (m.find()) result = m.group(1);
		// No match and a group that took no part both give an empty string.
		return (result==null)?"":result;
	}

	/**
	 * Extract the part of the text specified with the pattern. Use a 'group' to
	 * define what has to be extracted as number.
	 * @throws NumberFormatException 
	 */
	public final static int extractInteger(Pattern pattern, String text) throws NumberFormatException {
		// check
		Assert.isNotNull(pattern);
		Assert.isNotNull(text);
		// No match yields "", which makes parseInt throw NumberFormatException.
		String result = extract(pattern,text);
		return Integer.parseInt(result);
	}

	public final static String[] split(Pattern pattern, String text){
		Assert.isNotNull(pattern);
		Assert.isNotNull(text);
		String[] result = null;
		// Pattern.split drops trailing empty strings.
		result = pattern.split(text);
		return result;
	}
	
	/**
	 * Remove the part of the text that is given by the pattern
	 */
	public final static String remove(Pattern pattern, String text) {
		// check
		Assert.isNotNull(pattern);
		Assert.isNotNull(text);
		try {
			Matcher m = pattern.matcher(text);
			// Each found text is removed everywhere in the text, not only at its match position;
			// matching runs on the unchanged input.
			while (m.find())
				text = text.replace(m.group(), ""); 
		} catch (Exception e) {
		}
		// The result is always trimmed, also when nothing matched.
		return text.trim();
	}

	/**
	 * Replace the content in the text that is matched by the pattern with the given string.
	 */
	public final static String replace(Pattern pattern, String by, String text) {
		// check
		Assert.isNotNull(pattern);
		Assert.isNotNull(text);
		Assert.isNotNull(by);
		String result = text;
		try {
			Matcher m = pattern.matcher(text);
			// The replacement is literal: "$1" in by is inserted as is, and every occurrence of
			// the matched text is replaced.
			while (m.find())
				result = result.replace(m.group(), by);
		} catch (Exception e) {
		}
		return result.trim();
	}

	/**
	 * Replace the content in the text that is matched by the pattern with the content returned by 'by'
	 */
	public final static String replace(String pattern, IPatternReplacement by, String text) {
		// The pattern is compiled on every call.
		Pattern p = Pattern.compile(pattern);
		return replace(p, by, text);
	}
	
	/**
	 * Replace the content in the text that is matched by the pattern with the content returned by 'by'
	 */
	public final static String replace(Pattern pattern, IPatternReplacement by, String text) {
		// check
		Assert.isNotNull(pattern);
		Assert.isNotNull(text);
		Assert.isNotNull(by);
		String result = text;
		try {
			Matcher m = pattern.matcher(text);
			while (m.find()) {
				// Group 1 is handed to the callback, while the whole match, group 0, is what gets
				// replaced.
				String replace = by.getReplacement(m.group(1)); 
				// A null replacement leaves that match as it is.
				if (replace!=null) result = result.replace(m.group(0),replace);
			}
		} catch (Exception e) {
		}
		// Exceptions, including one thrown by the callback, stop the replacing and return what was
		// replaced so far, trimmed.
		return result.trim();
	}

	
	/**
	 * Getter for pattern replacements
	 */
	public interface IPatternReplacement {
		/**
		 * @return Determines the replacement based on the found value
		 */
		public String getReplacement(String replace);
	}
}
