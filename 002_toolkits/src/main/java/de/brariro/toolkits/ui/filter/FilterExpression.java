package de.brariro.toolkits.ui.filter;

import de.brariro.toolkits.core.Utils;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * FilterExpression builds a value filter out of an filter expression e.g. ">a"
 * or "a < b". The filter contains information about the type of the filter and can
 * test for a values matching the condition/filter.
 * 
 * 
 */
public class FilterExpression {
	/**
	 * Any bracket, brace, parenthesis, |, ?, *, ^, $, backslash or dot makes the expression count
	 * as a regular expression.
	 */
	private static Pattern isRegularFilter = Pattern
			.compile("\\[|\\]|\\(|\\)|\\{|\\}|\\||\\?|\\*|\\^|\\$|\\\\|\\.");

	public static boolean isRegularExpression(String expression) {
		return isRegularFilter.matcher(expression).find();
	}

	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_ERROR = -1;
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_REGULAR = 2;
	public static final int TYPE_RANGE = 4;

	/**
	 * Equals 7, so range, regex and text detection are all allowed.
	 */
	public static final int TYPE_DEFAULT_OPTIONS = TYPE_RANGE | TYPE_REGULAR
			| TYPE_TEXT;

	protected int options;
	protected int type;

	private String expression;

	/**
	 * The filter
	 */
	protected Object filter;

	/**
	 * returns the type (number) of the filter, after detection
	 * 
	 * @return the type
	 */
	public int getType() {
		// Detection happens lazily on the first query. TYPE_ERROR is not TYPE_UNKNOWN, so a failed
		// detection is not retried until reset().
		if (type == TYPE_UNKNOWN)
			init();
		return type;
	}

	/**
	 * returns if filter expression was found as numerical
	 * 
	 * @return
	 */
	public boolean isNumerical() {
		if (type == TYPE_UNKNOWN)
			init();
		if (type == TYPE_RANGE)
			return true;
		return false;
	}
	

	/**
	 * returns if filter expression was found as textual value
	 * 
	 * @return
	 */
	public boolean isTextual() {
		if (type == TYPE_UNKNOWN)
			init();
		if (type ==TYPE_TEXT ||type ==TYPE_REGULAR)
			return true;
		return false;
	}
	

	/**
	 * Create a value filter (condition) from a given filter expression
	 * 
	 * @param expression
	 *            a filter text, e.g. ">5" or "5 < 10"
	 * @param options
	 *            define the possible filter types
	 */
	public FilterExpression(String expression, int options) {
		this.expression = expression;
		this.options = options;
	}

	/**
	 * resets the filter
	 */
	public void reset() {
		type = TYPE_UNKNOWN;
		filter = null;
	}

	/**
	 * The order is range first, then regex, then plain text. Each later step runs only while
	 * filter is still null.
	 */
	private void init() {

		// numeric filter
		if (filter == null && (options & TYPE_RANGE) != 0) {
			try {
				Number from = null;
				Number to = null;
				Double include = null;
				// The trimmed text is stored back, so the regex and text steps also see it without
				// outer spaces.
				expression = expression.trim();

				// Two-character operators are tested before their one-character prefixes, so ">=5"
				// is not read as ">" followed by "=5".
				if (expression.startsWith(">=")) {
					from = parseNumber(expression.substring(2).trim(), null);
					include = 1d;
				} else
					if (expression.startsWith(">")) {
					from = parseNumber(expression.substring(1).trim(), null);
				} else
					if (expression.startsWith("<=")) {
					to = parseNumber(expression.substring(2).trim(), null);
					include = 1d;
				} else
					if (expression.startsWith("<")) {
					to = parseNumber(expression.substring(1).trim(), null);
				} else
					if (expression.startsWith("==")) {
					from = to = parseNumber(expression.substring(2).trim(), null);
					include = 1d;
				} else
					if (expression.contains("<=")) {
					// In "a <= b" and "a < b" the left side is the lower bound.
					String[] splitted = expression.split("<=");
					if (splitted.length == 2) {
						from = parseNumber(splitted[0].trim(), null);
						to = parseNumber(splitted[1].trim(), null);
						include = 1d;
					}
				} else
					if (expression.contains("<")) {
					String[] splitted = expression.split("<");
					if (splitted.length == 2) {
						from = parseNumber(splitted[0].trim(), null);
						to = parseNumber(splitted[1].trim(), null);
					}
				} else
					if (expression.contains(">=")) {
					// In "a >= b" and "a > b" the right side is the lower bound, e.g. "10 > 3"
					// gives the range 3 to 10.
					String[] splitted = expression.split(">=");
					if (splitted.length == 2) {
						from = parseNumber(splitted[1].trim(), null);
						to = parseNumber(splitted[0].trim(), null);
						include = 1d;
					}
				} else
					if (expression.contains(">")) {
					String[] splitted = expression.split(">");
					if (splitted.length == 2) {
						from = parseNumber(splitted[1].trim(), null);
						to = parseNumber(splitted[0].trim(), null);
					}
				}
				// The layout is {from, to, include}. A missing bound is null, and include is 1.0
				// for inclusive operators and null otherwise, e.g. ">=5" gives {5.0, null, 1.0}.
				if (from != null || to != null)
					filter = new Double[] {
							from != null ? from.doubleValue() : null,
							to != null ? to.doubleValue() : null, include };
				// This is set even when nothing parsed and filter is still null. The later steps
				// then overwrite it or set TYPE_ERROR.
				type = TYPE_RANGE;
			} catch (Throwable e) {
				// ignore
			}
		}

		// expression filter
		if (filter == null && (options & TYPE_REGULAR) != 0 && isRegularFilter.matcher(expression).find()) {
				// An invalid pattern leaves filter null, so the text step or TYPE_ERROR follows.
				try {
					filter = Pattern.compile(expression);
					type = TYPE_REGULAR;
				} catch (PatternSyntaxException e) {
					// ignore
				}
		}

		// character "contains" filter
		if ((filter == null) && (options & TYPE_TEXT) != 0) {
				filter = expression;
				type = TYPE_TEXT;
		}

		if (filter == null)
			type = TYPE_ERROR;
	}

	/**
	 * Parse String input to a number. Method can be overwritten and is kept
	 * protected in order to fix parsing rules later.
	 * 
	 * @param text String to be parsed
	 * @param def Default value
	 * @return either the number, parsed by Utils.parseNumber in default,
	 * 		   overwritten - or the Default value 
	 */
	protected Number parseNumber(String text, Number def) {
		//TODO check if we can replace parseNumber by direct call of Utils::parseNumber
		return Utils.parseNumber(text, def);
	}


	/**
	 * Test, if given Object meets the filter
	 * 
	 * @param value
	 * @return true, if object matches filter, false otherwise
	 */
	public boolean matches(Object value) {
		if (type == TYPE_UNKNOWN)
			init();
		if (value != null)
			try {
				// numeric
				if (filter instanceof Double[] && ((Double[]) filter).length == 3) {
					// Other Numbers are widened to Double, and Strings are parsed with 0.0 as the
					// default. Any other type never matches.
					if (!(value instanceof Double) && value instanceof Number)
						value = ((Number) value).doubleValue();
					else if (value instanceof String)
						value=parseNumber((String)value, 0.0);
					else 
						if (!(value instanceof Double))
						return false;
					// A non-null third entry makes both bounds inclusive.
					return Utils.inRange((Number) value, ((Double[]) filter)[0],
							((Double[]) filter)[1], ((Double[]) filter)[2] != null);
				}
				// regex
				if ((filter instanceof Pattern)) {
					if (value != null && !(value instanceof String))
						value = String.valueOf(value);
					return ((Pattern) filter).matcher((String) value).find();
				}
				// text
				if ((filter instanceof String)) {
					if (value != null && !(value instanceof String))
						value = String.valueOf(value);
					// Plain text matches as a case-sensitive substring.
					return ((String) value).contains((String)filter);
				}
			} catch (Throwable e) {
				// Any failure while matching counts as no match.
				return false;
			}
		// A null value, or an expression whose detection ended in TYPE_ERROR, never matches.
		return false;
	}

	
}
