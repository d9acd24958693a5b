/*
 * Binds a numeric value to a group of radio buttons inside a composite: the radio at position
 * offset stands for the value offset + indexOffset. Clicking a radio writes its number through
 * setValue, and each control update selects the radio whose number equals the value and applies
 * the enabled state. Byte and Short values are widened to int on convert and narrowed back on
 * revert, so the comparisons always work on ints. Before an update, labels of locked items get a
 * prefix string that is removed again once they are unlocked.
 */
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.ui.controller.abstrac.AbstractSetController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkRadio;

/**
 * A radio set controller.
 *
 */
public class RadioSetController extends AbstractSetController<ITlkComposite, ITlkRadio> {

	public interface IUpdateOptionColorListener {
		Object getColor(int selection);
	}
	/**
	 * Example: with offset 1 the first radio stands for 1, the second for 2.
	 */
	protected int indexOffset = 0;
	protected Object[] options;

	/**
	 * @param part The part.
	 * @param source The source property (source owner or property name).
	 */
	public RadioSetController(ITlkPart part, Object source) {
		super(part, source);
	}

	/**
	 * @param part The part.
	 * @param source The source property (source owner or property name).
	 * @param indexOffset The index offset.
	 */
	public RadioSetController(ITlkPart part, Object source, int indexOffset) {
		super(part, source);
		this.indexOffset = indexOffset;
	}

	/**
	 * Init the index offset.
	 * 
	 * @param indexOffset the offset
	 * 
	 * @return The controller.
	 */
	public RadioSetController initOffset(int indexOffset) {
		this.indexOffset = indexOffset;
		return this;
	}

	/**
	 * Init the options.
	 * 
	 * @param options The options. 
	 * 
	 * @return The controller.
	 */
	public RadioSetController initOptions(Object[] options) {
		this.options = options;
		return this;
	}

	protected boolean isControlValid() {
		return control instanceof ITlkComposite;
	}

	protected boolean isSetControlValid(ITlkControl control) {
		return control instanceof ITlkRadio;
	}

	public void setControl(ITlkControl control, int grp) {
		// Radios are registered with group -1 while other controls keep grp; each radio gets a
		// selection listener.
		super.setControl(control, control instanceof ITlkRadio ? -1 : grp);
		if (control instanceof ITlkRadio)
			access((ITlkRadio) control, b -> {
				b.onSelection(offset -> radioSelected(b));
			});
	}

	@Override
	protected Object revert(Object converted) {
		// Narrows the Integer back when the current value or the source type is byte or short, so
		// 3 is written as (byte) 3 and matches the property type.
		if ((value instanceof Byte || byte.class.equals(source.getType())) && converted instanceof Integer)
			converted = ((Integer) converted).byteValue();
		else if ((value instanceof Short || short.class.equals(source.getType())) && converted instanceof Integer)
			converted = ((Integer) converted).shortValue();
		return super.revert(converted);
	}

	@Override
	protected Object convert(Object value) {
		if (value instanceof Byte)
			value = ((Byte) value).intValue();
		else if (value instanceof Short)
			value = ((Short) value).intValue();
		return super.convert(value);
	}

	/**
	 * Value and enabled state are applied after the base update, on every radio.
	 */
	public void doUpdateControl(IElementEvent event) {
		super.doUpdateControl(event);
		setControlValue();
		setControlEnabled();
	}

	public void doUpdatePre(IElementEvent event) {
		applyLockedState();
	}

	private final void setControlValue() {
		// A non-number gives -1, which matches no radio unless indexOffset is negative. Example:
		// offset 1 and value 2 select the second radio and clear the rest.
		int val = (converted instanceof Number) ? ((Number) converted).intValue() : -1;
		accessEach((offset, b) -> {
			b.select(offset + indexOffset == val ? 1 : 0);
		});
	}

	private void setControlEnabled() {
		accessEach((offset, w) -> w.setEnabled(enabled));
	}

	private void applyLockedState() {
		accessEach((offset, b) -> {
			// The startsWith check keeps the prefix from being added twice across repeated
			// updates.
			if (itemLocked(offset + indexOffset)) {
				if (b.getLabel() != null && !b.getLabel().startsWith("\ud83d\udd12 "))
					b.setLabel("\ud83d\udd12 " + b.getLabel());
			} else {
				if (b.getLabel() != null && b.getLabel().startsWith("\ud83d\udd12 "))
					b.setLabel(b.getLabel().substring("\ud83d\udd12 ".length()));
			}
		});
	}
	
	public boolean isOptionEnabled(int i) {
		return false;
	}
	
	public void setOptionEnabled(int i, boolean enabled, boolean visible) {
		// i is the option number; subtracting indexOffset gives the radio position. visible true
		// passes 2, false passes 0.
		int j = i - indexOffset;
		accessEach((offset, b) -> {
			if (j == offset) {
				b.setEnabled(enabled);
				b.setVisible(visible ? 2 : 0);
				return;
			}
		});
	}

	public void setOptionText(int i, String text) {
		int j = i - indexOffset;
		accessEach((offset, b) -> {
			if (j == offset) {
				b.setLabel(text);
				return;
			}
		});	
	}

	
	public void setOptionColor(int i, Object color) {
		int j = i - indexOffset;
		accessEach((index, b) -> {
			if (j == index) {
				b.setBackground(color);
				return;
			}
		});
	}

	/**
	 * The listener receives option numbers, not radio positions.
	 */
	public void updateOptionColors(IUpdateOptionColorListener listener) {
		accessEach((index, b) -> {
			b.setBackground(listener.getColor(index+indexOffset));
		});
	}	

	protected void radioSelected(ITlkRadio button) {
		accessEach((offset, b) -> {
			// Deselection events are ignored, so only the radio that becomes selected writes a
			// value.
			if (button == b && button.getSelection() == 1) {
				setValue(((Integer) (offset + indexOffset)), true, true, false, false);
				return;
			}
		});
	}

}
