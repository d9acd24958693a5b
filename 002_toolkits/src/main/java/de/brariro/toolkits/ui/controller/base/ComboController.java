/*
 * Drives a single-choice combo control from a source value. Entries are Item pairs of a label and
 * a value. populate builds them from an optional null item and static labels, and subclasses can
 * add entries, or filter or lock them, through addItem. doUpdateControl refills the options when
 * populate is true, then selects the first item whose value matches the converted value, or else
 * the first entry. A user choice goes through optionSelected, which writes the item's value back.
 * Byte and Short values are widened to Integer on convert and narrowed again on revert, so integer
 * items and the integer mask also work for them.
 */
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkCombo;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkObject;

import java.util.ArrayList;
import java.util.List;

public class ComboController extends AbstractController<ITlkCombo> {

	/* ****************************************************************************
	 * Fields
	 **************************************************************************** */

	protected List<Item> items = new ArrayList<Item>();

	/* *************************************************************************
	 * Sub classes
	 * ************************************************************************* */

	protected static class Item {
		public Item(String label, Object value) {
			this.label = label;
			this.value = value;
		}

		String label;
		Object value;
	}

	/* *************************************************************************
	 * Fields
	 * ************************************************************************* */

	protected boolean populate = true;
	/**
	 * The default -1 has every bit set, so the masked comparison is a plain integer equality. A
	 * narrower mask restricts both the comparison and the write-back to the mask's bits.
	 */
	protected int integerMask = -1;
	protected String oldValue = "";

	protected String[] staticLabels;
	protected String[] staticExamples;
	protected Object[] staticOptions;
	/**
	 * Label of an extra first entry, added only when non-null. Its value is nullValue, which stays
	 * null unless initNullItem sets it.
	 */
	protected String nullItem;
	protected Object nullValue;

	/* *************************************************************************
	 * Constructors
	 * ************************************************************************* */
	public ComboController(ITlkPart part, Object source) {
		super(part, source);
	}

	/**
	 * The third argument becomes the null item label.
	 */
	public ComboController(ITlkPart part, Object source, String nullUsedForDelete) {
		super(part, source);
		this.nullItem = nullUsedForDelete;
	}

	public ComboController(ITlkPart part, Object source, String[] staticLabels) {
		super(part, source);
		this.staticLabels = staticLabels;
	}

	public ComboController(ITlkPart part, Object source, String[] staticLabels, Object[] staticOptions) {
		super(part, source);
		this.staticLabels = staticLabels;
		this.staticOptions = staticOptions;
	}

	public ComboController initNullItem(String nullItemLabel) {
		this.nullItem = nullItemLabel;
		return this;
	}

	public ComboController initNullItem(String nullItemLabel, Object nullItemValue) {
		this.nullItem = nullItemLabel;
		this.nullValue = nullItemValue;
		return this;
	}

	public ComboController initOptions(String[] staticLabels, Object[] staticOptions, String[] staticExamples) {
		this.staticLabels = staticLabels;
		this.staticOptions = staticOptions;
		this.staticExamples = staticExamples;
		return this;
	}

	public ComboController initIntegerMask(int integerMask) {
		this.integerMask = integerMask;
		return this;
	}

	/* ****************************************************************************
	 * Methods: Setting up
	 **************************************************************************** */

	@Override
	protected boolean isControlValid() {
		return control instanceof ITlkCombo;
	}

	@Override
	public void setControl(ITlkControl control, int index) {
		super.setControl(control, index);
		access((ITlkCombo access) -> {
			// Every selection change in the combo is routed to optionSelected.
			access.onSelection(() -> optionSelected());
		});
	}

	@Override
	protected void setContextMenus() {
		tlk().addMenu(control, this, "de.brariro.eclipse.toolkits.popupmenu.combo", null);
	}

	/* *************************************************************************
	 * Methods: Conversion
	 * ************************************************************************* */

	public int getIntegerMask() {
		return integerMask;
	}

	@Override
	protected Object revert(Object result) {
		// Narrows an Integer result back to Byte or Short when the current value or the source
		// type is byte or short, undoing the widening done in convert.
		if ((value instanceof Byte || byte.class.equals(source.getType())) && (result instanceof Integer)) {
			result = Byte.valueOf(((Integer) result).byteValue());

		} else if ((value instanceof Short || short.class.equals(source.getType())) && (result instanceof Integer)) {
			result = Short.valueOf(((Integer) result).shortValue());
		}
		return super.revert(result);
	}

	@Override
	protected Object convert(Object value) {

		// Special conversion
		if (value instanceof Byte) {
			// Widening to Integer lets these values match Integer item values and take part in the
			// integer mask.
			value = Integer.valueOf(((Byte) value).intValue());

		} else if (value instanceof Short) {
			value = Integer.valueOf(((Short) value).intValue());

		}

		return super.convert(value);
	}

	/* *************************************************************************
	 * Methods - Driven
	 * ************************************************************************* */

	/**
	 * Update the control, should be called from
	 * {@link #doUpdateControl(IElementEvent)} of a sub class.
	 */
	@Override
	public void doUpdateControl(IElementEvent event) {

		super.doUpdateControl(event);

		access((ITlkCombo combo) -> {

			// Items are cleared before populating so that repeated updates do not pile up
			// duplicate entries.
			if (populate) {
				// Populate options
				items.clear();
				populate();
				String[] toSet = new String[items.size()];
				for (int i = 0; i < toSet.length; i++) {
					toSet[i] = items.get(i).label;
				}
				combo.setOptions(toSet);
			}

			boolean selected = false;
			for (Item item : items) {
				if (valueEquals(converted, item.value)) {
					combo.select(items.indexOf(item));
					selected = true;
					break;
				}
			}

			if (!selected) {
				// When nothing matches, the first entry is shown, which is the null item if one
				// was configured.
				combo.select(0);
			}

			combo.setEnabled(enabled);
		});

	}

	protected boolean valueEquals(Object val1, Object val2) {
		// Only val1 is masked. With mask 0x0F, the value 0x35 matches the item 0x05, because 0x35
		// & 0x0F is 0x05.
		if (val1 instanceof Integer && val2 instanceof Integer
				&& (integerMask & ((Integer) val1).intValue()) == ((Integer) val2).intValue()) {
			return true;
		}
		// A null val1 never matches here, but it still ends up on entry 0, so a null value shows
		// the null item when one exists.
		return val1 != null && val1.equals(val2);
	}

	/* *************************************************************************
	 * Methods: Options
	 * ************************************************************************* */

	public void populate() {

		if (nullItem != null) {
			addItem(nullItem, nullValue);
		}
		if (this.staticLabels != null) {
			for (int i = 0; i < staticLabels.length; i++) {
				// A static label gets its paired option only when both arrays have the same
				// length. Otherwise its value is the current item count, so with a null item
				// present the first static label gets 1, not 0.
				addItem(staticLabels[i], staticOptions != null && staticOptions.length == staticLabels.length ? staticOptions[i] : Integer.valueOf(itemCount()));
			}
		}

	}

	protected void addItems(String[] label) {
		for (String lbl : label) {
			addItem(lbl, lbl);
		}
	}

	protected void addItem(String label) {
		addItem(label, label);
	}

	protected void addItem(String label, Object value) {
		// Items that are disabled or filtered out are dropped, which shifts the indexes of later
		// items. A locked item keeps its value but gets a fixed prefix on its label.
		if (itemEnabled(value) && !filterItem(label, value)) {
			if (itemLocked(value)) {
				label = "\uD83D\uDD12 " + label;
			}
			items.add(new Item(label, value));
		}
	}

	/**
	 * Hook for subclasses; by default every item is kept.
	 */
	protected boolean filterItem(String label, Object optionOf) {
		return false;
	}

	protected int itemCount() {
		return items.size();
	}

	/* *************************************************************************
	 * Methods - Options event handling
	 * ************************************************************************* */

	@Override
	public String getSelectedText() {
		// -1 is the result when the control cannot be reached, and any index outside the item list
		// yields an empty string.
		int selection = (int) access(-1L, (ITlkObject.IAccessWithResultLong<ITlkCombo>) (ITlkCombo c) -> (long) c.getSelection());
		if (selection < itemCount() && selection >= 0) {
			return items.get(selection).label;
		}
		return "";
	}

	protected void optionSelected() {
		int selection = (int) access(-1L, (ITlkObject.IAccessWithResultLong<ITlkCombo>) (ITlkCombo c) -> (long) c.getSelection());
		if (selection < itemCount() && selection >= 0) {
			Object val = items.get(selection).value;
			if (val instanceof Integer && converted instanceof Integer) {
				// Bit mask mode
				val = Integer.valueOf(((Integer) val).intValue() & integerMask | ((Integer) converted).intValue() & ~integerMask);
			}
			// The value is written only when it differs, so reselecting the current entry causes
			// no update.
			if (!valueEquals(converted, val)) {
				setValue(val, true, true, false, false);
			}
		}
	}

}
