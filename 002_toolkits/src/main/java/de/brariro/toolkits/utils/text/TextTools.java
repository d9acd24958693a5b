/*
 * Static regex helpers that test, extract, split, remove and replace matches in a string. The
 * remove and replace methods find their matches on the unchanged input. They apply each change
 * with String.replace, which hits every occurrence of the matched text, swallow exceptions and
 * return the trimmed result.
 */
package de.brariro.toolkits.utils.text;

import de.brariro.toolkits.core.Assert;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Some tools to handle text manipulation.
 * 
 */
public class TextTools {

	public final static boolean hasPattern(Pattern pattern, String input) {
		Assert.isNotNull(pattern);
		Assert.isNotNull(input);
		Matcher matcher = null;
		try {
			matcher = pattern.matcher(input);
			return matcher.find();
		} catch (Exception e) {
			return false;
		}

	}

	public final static String extract(Pattern pattern, String input) {
		Assert.isNotNull(pattern);
		Assert.isNotNull(input);
		String match = null;
		Matcher matcher = pattern.matcher(input);
		if (matcher.find()) {
			// Returns group 1 of the first match, so the pattern needs a capturing group. Without
			// one, group(1) throws IndexOutOfBoundsException.
			match = matcher.group(1);
		}
		return match != null ? match : "";
	}

	public final static int extractInteger(Pattern pattern, String input) throws NumberFormatException {
		Assert.isNotNull(pattern);
		Assert.isNotNull(input);
		String s = extract(pattern, input);
		// No match yields '' here, which makes parseInt throw NumberFormatException.
		return Integer.parseInt(s);
	}

	public final static String[] split(Pattern pattern, String input) {
		// Convenience method for pattern.split(input)
		Assert.isNotNull(pattern);
		Assert.isNotNull(input);
		Matcher matcher = null;
		return pattern.split(input);
	}

	public final static String remove(Pattern pattern, String input) {
		// with regex e.g.: [A-Z]{2} or if String is used .replace(text,replacement)
		Assert.isNotNull(pattern);
		Assert.isNotNull(input);
		try {
			Matcher m = pattern.matcher(input);
			while (m.find()) {
				String group = m.group();
				// The matcher keeps scanning the original input, so reassigning the variable does
				// not disturb it. For example, [A-Z]{2} on 'AB x AB' gives ' x ', which is trimmed
				// to 'x'.
				input = input.replace(group, "");
			}
		} catch (Exception e) {
		}
		return input.trim();
	}

	public final static String replace(Pattern pattern, String replacement, String input) {
		// with regex e.g.: [A-Z]{2} or if String is used .replace(text,replacement)
		Assert.isNotNull(pattern);
		Assert.isNotNull(input);
		Assert.isNotNull(replacement);
		String result = input;
		try {
			Matcher m = pattern.matcher(input);
			while (m.find()) {
				String group = m.group();
				result = result.replace(group, replacement);
			}
		} catch (Exception e) {
		}
		return result.trim();
	}

	public final static String replace(String patternStr, IPatternReplacement rep, String input) {
		// A syntax error in patternStr throws here, outside the try in the other overload.
		return replace(Pattern.compile(patternStr), rep, input);
	}

	public final static String replace(Pattern pattern, IPatternReplacement rep, String input) {
		// with regex e.g.: [A-Z]{2} or if String is used .replace(text,replacement)
		Assert.isNotNull(pattern);
		Assert.isNotNull(input);
		Assert.isNotNull(rep);
		String result = input;
		try {
			Matcher m = pattern.matcher(input);
			while (m.find()) {
				// Group 1 goes to the callback, and the whole match, group 0, is replaced by its
				// answer. For example, \$\{(\w+)\} on '${a}', with a callback that returns '1',
				// gives '1'. A null answer leaves the match as it is.
				String group = m.group(1);
				String replacement = rep.getReplacement(group);
				if (replacement != null)
					result = result.replace(m.group(0), replacement);
			}
		} catch (Exception e) {
		}
		return result.trim();
	}

	/**
	 * Maps the captured group-1 text to its replacement, or returns null to keep the match.
	 */
	public interface IPatternReplacement {
		public String getReplacement(String input);
	}
}
