/*
 * Turns a filter string into one of three matchers, chosen lazily on first use: a boolean
 * expression, a compiled regular expression, or a plain substring, each allowed by a bit in
 * options. The choice applies two character heuristics and falls through in that order whenever a
 * kind is disallowed, doesn't look right or fails to build. Static helpers split comma-separated
 * filter lists, validate them, and match a value against any filter in a list.
 */
package de.brariro.toolkits.pattern.filter;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.expression.IBasicExpression;
import de.brariro.toolkits.pattern.expression.IExpression;
import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.pattern.validation.ValidationResult;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FilterExpression {

	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_ERROR = -1;
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_REGULAR = 2;
	public static final int TYPE_EXPRESSION = 4;
	/**
	 * The sum of all three bits, 7, allows every kind.
	 */
	public static final int TYPE_DEFAULT_OPTIONS = TYPE_TEXT | TYPE_REGULAR | TYPE_EXPRESSION;

	private int options;
	/**
	 * 0 means not yet classified; after init it is never 0 again until reset.
	 */
	private int type;
	private String expression;
	private Object filter;
	private Class<? extends IExpression.Builder> expressionClass;
	private String[] vars;
	private static Pattern looksLikeRegular = Pattern.compile("\\[|\\]|\\(|\\)|\\{|\\}|\\||\\?|\\*|\\^|\\$|\\\\|\\."); //$NON-NLS-1$
	private static Pattern looksLikeExpression = Pattern.compile("\\=\\=|\\!\\=|\\<\\=|\\>\\=|\\<|\\>|\\!|\\|\\||\\&\\&"); //$NON-NLS-1$

	public FilterExpression(String expression, int options) {
		super();
		this.expression = expression;
		this.options = options;
	}

	public FilterExpression(String expression, int options, Class<? extends IExpression.Builder> expressionClass, String... vars) {
		super();
		this.expression = expression;
		this.options = options;
		this.expressionClass = expressionClass;
		// With no names given, the expression sees a single variable v; createList uses this
		// constructor with empty varargs, so its filters get v too.
		this.vars = vars.length == 0 ? new String[] { "v" } : vars;
	}

	public static boolean looksLikeRegular(String text) {
		return looksLikeRegular.matcher(text).find();
	}

	public static boolean looksLikeExpression(String text) {
		return looksLikeExpression.matcher(text).find();
	}


	public static List<FilterExpression> createList(String optionString, int options) {
		return createList(optionString, options, null);
	}

	/**
	 * Empty pieces between commas are skipped; for input Utils.isEmpty treats as empty, the result
	 * is null, not an empty list.
	 */
	public static List<FilterExpression> createList(String expressions, int options, Class<? extends IExpression.Builder> expressionClass) {
		if (!Utils.isEmpty(expressions)) {
			List<FilterExpression> result = new ArrayList<>();
			for (String exp : expressions.split(",")) { //$NON-NLS-1$
				if (!Utils.isEmpty(exp)) {
					result.add(new FilterExpression(exp, options, expressionClass));
				}
			}
			return result;
		}
		return null;
	}

	public static IValidationResult validateList(String optionString, int options) {
		return validateList(optionString, options, null);
	}

	/**
	 * Returns the first failing piece's result; empty pieces are validated too, unlike in
	 * createList.
	 */
	public static IValidationResult validateList(String expressions, int options, Class<? extends IExpression.Builder> expressionClass) {
		if (!Utils.isEmpty(expressions)) {
			for (String exp : expressions.split(",")) { //$NON-NLS-1$
				IValidationResult result = FilterExpression.validate(exp, options, expressionClass);
				if (!result.isOk()) {
					return result;
				}
			}
		}
		return ValidationResult.OK;
	}

	/**
	 * Any one matching filter is enough; a null or empty list yields defaultOnEmpty instead.
	 */
	public static boolean matches(List<FilterExpression> filters, Object value, boolean defaultOnEmpty) {
		if (filters != null && !filters.isEmpty()) {
			for (FilterExpression f : filters) {
				if (f.matches(value))
					return true;
			}
		} else {
			return defaultOnEmpty;
		}
		return false;
	}

	public static IValidationResult validate(String expression, int options) {
		return validate(expression, options, null);
	}

	@SuppressWarnings("unused")
	public static IValidationResult validate(String expression, int options, Class<? extends IExpression.Builder> expressionClass, String... vars) {
		if ((options & TYPE_EXPRESSION) != 0) {

			try {
				IExpression chk = buildExpression(expressionClass, expression, vars);
				return ValidationResult.OK;
			} catch (Throwable e) {
			}

		}
		if ((options & TYPE_REGULAR) != 0) {
			try {
				Pattern p = buildRegular(expression);
				return ValidationResult.OK;
			} catch (Throwable e) {
				return ValidationResult.error(e);
			}
		}
		return ValidationResult.OK;
	}

	public int getType() {
		if (type == TYPE_UNKNOWN) {
			init();
		}
		return type;
	}

	public boolean isExpression() {
		if (type == TYPE_UNKNOWN) {
			init();
		}
		return type == TYPE_EXPRESSION;
	}

	public boolean isTextual() {
		if (type == TYPE_UNKNOWN) {
			init();
		}
		return type == TYPE_TEXT || type == TYPE_REGULAR;
	}

	public void reset() {
		type = TYPE_UNKNOWN;
		filter = null;
	}

	public String getExpression() {
		return expression;
	}

	/**
	 * Example with default options: "a.b" has no operator, but its dot looks regular, so it
	 * becomes a Pattern; "x > 3" becomes an expression if it parses as boolean, otherwise filter
	 * stays null and it falls through to plain text. Only when no allowed kind applies is the type
	 * TYPE_ERROR.
	 */
	private void init() {
		if (filter == null && (options & TYPE_EXPRESSION) != 0 && looksLikeExpression(expression)) {
			try {
				filter = buildExpression(expressionClass, expression, vars);
				type = TYPE_EXPRESSION;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		if (filter == null && (options & TYPE_REGULAR) != 0 && looksLikeRegular(expression)) {
			try {
				filter = buildRegular(expression);
				type = TYPE_REGULAR;
			} catch (Throwable e) {
			}
		}
		if (filter == null && (options & TYPE_TEXT) != 0) {
			filter = expression;
			type = TYPE_TEXT;
		}
		if (filter == null) {
			type = TYPE_ERROR;
		}
	}

	/**
	 * A custom builder class must declare a constructor taking String[]; a non-boolean parse
	 * returns null, so callers treat it as no expression.
	 */
	static IExpression buildExpression(Class<? extends IExpression.Builder> expressionClass, String text, String... vars) throws Exception {
		IExpression.Builder basicExpressionBuilder = expressionClass != null
				? expressionClass.getDeclaredConstructor(new Class<?>[] { String[].class }).newInstance(new Object[] { vars })
						: new IBasicExpression.Builder(vars)
				;
		IExpression expression = basicExpressionBuilder.parse(text);
		return expression.isBoolean() ? expression : null;
	}

	static Pattern buildRegular(String regular) throws Exception {
		return Pattern.compile(regular);
	}

	/**
	 * Expressions get all values and count only a result identical to Boolean.TRUE; patterns and
	 * text use the first value, converting it with String.valueOf and writing it back into the
	 * array. Regex uses find, so "b" matches "abc"; text uses a case-sensitive contains. Any
	 * exception, a TYPE_ERROR filter or no values yields false.
	 */
	public boolean matches(Object... contextValues) {
		if (type == TYPE_UNKNOWN) {
			init();
		}
		if (contextValues != null && contextValues.length > 0) {
			try {
				if (filter instanceof IExpression && contextValues != null) {
					return ((IExpression) filter).eval(contextValues) == Boolean.TRUE;
				} else if (filter instanceof Pattern) {
					if (!(contextValues[0] instanceof String))
						contextValues[0] = String.valueOf(contextValues[0]);
					return ((Pattern) filter).matcher((String) contextValues[0]).find();
				} else if (filter instanceof String) {
					if (!(contextValues[0] instanceof String))
						contextValues[0] = String.valueOf(contextValues[0]);
					return ((String) contextValues[0]).contains((String) filter);
				}
			} catch (Throwable e) {
			}
		}
		return false;
	}

}
