/*
 * Converts between a bound value and its text form. format turns strings, optionally through
 * MultilineText.toAscii, and numbers into text. validate checks text against the numeric or
 * boolean type of the raw value or of source.getType(), and parse turns text back into a value by
 * the runtime type of converted or by source.getType(). The multiline flag, true by default and
 * set through initMultilineConversion, decides whether the MultilineText conversions run in both
 * directions. Selection changes are deferred through a DelayedMainCall that later invokes
 * onSelectionChanged.
 */
package de.brariro.toolkits.ui.controller.abstrac;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.threading.DelayedMainCall;
import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.utils.text.MultilineText;

public class AbstractTextFormattingController<T extends ITlkControl> extends AbstractController<T> {

	protected int exploitFormatting = 0;

	protected boolean multiline = true;

	protected DelayedMainCall delayedSelectioChanged = new DelayedMainCall(100) {
		@Override
		protected void doCall() {
			onSelectionChanged();
		}
	};

	public AbstractTextFormattingController(ITlkPart editor, Object sourceData) {
		super(editor, sourceData);
	}

	@SuppressWarnings("rawtypes")
	public AbstractTextFormattingController initMultilineConversion(boolean multiline) {
		this.multiline = multiline;
		return this;
	}

	protected String getText() {
		return null;
	}

	public String format(Object value, int sourceFormating) {
		// Values that are neither String nor Number, null included, format to null; e.g. Integer 5
		// gives "5".
		String f = null;
		if (value instanceof String) {
			f = multiline ? MultilineText.toAscii((String) value) : (String) value;
		} else if (value instanceof Number) {
			f = String.valueOf((Number) value);
		}

		return f;
	}

	@Override
	protected IValidationResult validate(Object raw, boolean overwriteControl) {

		IValidationResult r = null;
		// Text is trimmed before checking, and the first matching type wins in the order int,
		// long, float, double, boolean.
		String string = raw instanceof String ? (String) raw : null;
		if (string != null && source != null) {
			if (raw instanceof Integer || int.class.equals(source.getType())) {
				r = Utils.checkInt(string.trim());
			} else if (raw instanceof Long || long.class.equals(source.getType())) {
				r = Utils.checkLong(string.trim());
			} else if (raw instanceof Float || float.class.equals(source.getType())) {
				r = Utils.checkFloat(string.trim());
			} else if (raw instanceof Double || double.class.equals(source.getType())) {
				r = Utils.checkDouble(string.trim());
			} else if (raw instanceof Boolean || boolean.class.equals(source.getType())) {
				r = Utils.checkBoolean(string.trim());
			}
		}

		// A result from a type check is returned without running the base validation; other types
		// fall through to super.validate.
		if (r != null)
			return r;
		return super.validate(raw, overwriteControl);
	}

	public Object parse(String formated, int as) {

		Object parsed = null;
		// Null text parses to null; the type checks run in order with String first, so a String
		// source keeps the trimmed text, optionally converted by MultilineText.toXml.
		if (formated != null) {
			if (converted instanceof String || String.class.equals(source.getType())) {
				parsed = multiline ? MultilineText.toXml(formated.trim()) : formated.trim();
			} else if (converted instanceof Integer || int.class.equals(source.getType())) {
				// Each numeric parse passes a zero fallback, and boolean passes false, as the
				// second argument to the Utils parser.
				parsed = Utils.parseInt(formated.trim(), 0);
			} else if (converted instanceof Long || long.class.equals(source.getType())) {
				parsed = Utils.parseLong(formated.trim(), 0l);
			} else if (converted instanceof Float || float.class.equals(source.getType())) {
				parsed = Utils.parseFloat(formated.trim(), 0f);
			} else if (converted instanceof Double || double.class.equals(source.getType())) {
				parsed = Utils.parseDouble(formated.trim(), 0d);
			} else if (converted instanceof Boolean || boolean.class.equals(source.getType())) {
				parsed = Utils.parseBoolean(formated.trim(), false);
			} else {
				// Any type not matched above keeps the trimmed text as the value.
				parsed = formated.trim();
			}

		}
		return parsed;
	}

}
