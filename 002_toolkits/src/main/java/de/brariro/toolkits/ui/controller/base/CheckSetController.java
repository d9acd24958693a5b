/*
 * Binds a group of check controls inside a composite to one source value, which is either a number
 * used as a bit mask or an array of strings. initOptions supplies the options, and the check at
 * each index stands for the option at the same index. On an update, setControlValue ticks each
 * check whose option appears in the string array or shares a bit with the mask. When the user
 * toggles a check, checkSelected rebuilds the value from every ticked check and writes it back to
 * the source.
 */
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.ui.controller.abstrac.AbstractSetController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkCheck;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;

import java.util.LinkedList;
import java.util.List;

public class CheckSetController extends AbstractSetController<ITlkComposite, ITlkCheck> {

	/* ****************************************************************************
	 * Fields
	 **************************************************************************** */

	protected Object[] options;

	/* ****************************************************************************
	 * Constructors
	 **************************************************************************** */

	public CheckSetController(ITlkPart part, Object source) {
		super(part, source);
	}

	/**
	 * Returns this so it can be chained after the constructor. The options must be set before the
	 * first update or toggle, because setControlValue and checkSelected both index into this
	 * array.
	 */
	public CheckSetController initOptions(Object... options) {
		this.options = options;
		return this;
	}

	/* *************************************************************************
	 * Methods: Controlling
	 * ************************************************************************* */

	@Override
	protected boolean isControlValid() {
		return control instanceof ITlkComposite;
	}

	@Override
	protected boolean isSetControlValid(ITlkControl set) {
		return set instanceof ITlkCheck;
	}

	@Override
	public void setControl(ITlkControl control, int index) {
		// Check controls are passed to the superclass with index -1, while any other control keeps
		// the given index. Each check also gets a selection listener, so any toggle recomputes the
		// whole value.
		super.setControl(control, control instanceof ITlkCheck ? -1 : index);
		if (control instanceof ITlkCheck) {
			access((ITlkCheck) control, (ITlkCheck set) -> {
				set.onSelection(s -> checkSelected());
			});
		}
	}

	/* *************************************************************************
	 * Methods: Driven
	 * ************************************************************************* */

	/**
	 * Update the control, should be called from
	 * {@link #doUpdateControl(IElementEvent)} of a sub class.
	 */
	@Override
	public void doUpdateControl(IElementEvent event) {

		super.doUpdateControl(event);

		// Set value of the controls
		setControlValue(converted);

		// Set enabled of the controls
		setControlEnabled();

	}

	public final void setControlValue(Object converted) {
		if (converted instanceof String[]) {
			String[] items = (String[]) converted;
			accessEach((int index, ITlkCheck control) -> {
				// In string mode, checks beyond the end of the options array are left as they are.
				if (options.length > index) {
					boolean selected = false;
					for (int i = 0; i < items.length; i++) {
						if (options[index].equals(items[i])) {
							selected = true;
							break;
						}
					}
					// select takes 1 for ticked and 0 for unticked. For example, options {"a","b"}
					// with the value {"b"} tick only the second check.
					control.select(selected ? 1 : 0);
				}
			});

		} else if (converted instanceof Number) {
			final long mask = ((Number) converted).longValue();
			accessEach((int index, ITlkCheck control) -> {
				// An option that is not a number counts as 0, so its check is never ticked. For
				// example, options {1,2,4} with mask 5 tick the first and third checks.
				long optionValue = options[index] instanceof Number ? ((Number) options[index]).longValue() : 0;
				control.select((optionValue & mask) != 0 ? 1 : 0);
			});

		} else {
			// Any other value, null included, unticks every check.
			accessEach((int index, ITlkCheck control) -> {
				control.select(0);
			});
		}
	}

	public void setControlEnabled() {
		accessEach((int index, ITlkCheck control) -> {
			control.setEnabled(enabled);
		});
	}

	protected void checkSelected() {

		// Number mode applies when the current value is a number or the source type is primitive
		// long or int. It ORs together the options of all ticked checks, so ticked options 1 and 4
		// give 5.
		if (value instanceof Number || long.class.equals(source.getType()) || int.class.equals(source.getType())) {
			long[] resultValue = { 0 };
			accessEach((int index, ITlkCheck control) -> {
				long optionValue = options[index] instanceof Number ? ((Number) options[index]).longValue() : 0;
				if (control.getSelection() == 1) {
					resultValue[0] |= optionValue;
				}
			});
			// For an int source the result is narrowed to Integer, so bits above 32 are dropped.
			if (int.class.equals(source.getType())) {
				setValue(Integer.valueOf((int) resultValue[0]), false, true, false, false);

			} else {
				setValue(Long.valueOf(resultValue[0]), false, true, false, false);
			}
		}

		// String mode applies only when the options array is itself a String[], not an Object[]
		// that holds strings. The result keeps option order. Both blocks can run in one call if
		// the source is numeric and the options are a String[].
		if (options instanceof String[]) {
			final List<String> resultValue = new LinkedList<String>();
			accessEach((int index, ITlkCheck control) -> {
				if (control.getSelection() == 1 && ((String[]) options).length > index) {
					resultValue.add(((String[]) options)[index]);
				}
			});
			String[] x = resultValue.toArray(new String[resultValue.size()]);
			setValue(x, false, true, false, false);
		}

	}

}
