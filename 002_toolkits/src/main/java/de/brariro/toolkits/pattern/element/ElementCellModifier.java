/*
 * Records field-level changes to a cell so they can be applied, undone and redone. before and
 * after are fresh instances of the cell's class used as field holders. The first change of a field
 * copies the cell's current value into before, and every change stores the new value in after.
 * Applying or redoing copies the after values into the cell, and undoing copies the before values
 * back.
 */
package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.core.Assert;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ElementCellModifier extends AbstractElementCellModifier {

	protected ICell before;
	protected ICell after;

	List<Field> fields;

	public ElementCellModifier(IElement element) {
		this(element, null, null);
	}

	public ElementCellModifier(IElement element, Field[] fields, ICell value) {
		super(element);
		// The element must be a cell.
		Assert.isTrue(element.isCell());
		cell = element.asCell();
		type = 2;
		try {
			Class<?> c = cell.getClass();
			// The cell class needs an accessible no-argument constructor so that it can be
			// instantiated as value holders.
			before = (ICell) c.newInstance();
			after = (ICell) c.newInstance();
		} catch (Exception e) {
		}
		this.fields = new ArrayList<Field>();
		if (fields != null)
			for (Field f : fields)
				addModification(f, get(value, f, null));

	}

	public void addModification(Field f, Object data) {
		if (!this.fields.contains(f)) {
			this.fields.add(f);
			set(before, f, null, get(cell, f, null));
		}
		set(after, f, null, data);
	}

	public void extend(Field field, Object value, boolean ok) {
		if (!canExtend()) {
			return;
		}
		if (field != null) {
			// Like addModification, extend records the original value only on the first change of a field.
			if (!this.fields.contains(field)) {
				this.fields.add(field);
				set(before, field, null, get(cell, field, null));
			}
			set(after, field, null, value);
			// If the modification is already applied, the new value is also written straight into
			// the cell, because doing the change again is not expected to happen.
			if (isApplied()) {
				set(cell, field, null, value);
			}
		}
		extended(ok);
	}

	@Override
	protected void doItConcrete() {
		for (Field f : this.fields) {
			set(cell, f, null, get(after, f, null));
		}
	}

	@Override
	protected void undoConcrete() {
		for (Field f : this.fields) {
			set(cell, f, null, get(before, f, null));
		}
	}

	@Override
	public boolean canUndo() {
		// Undo and redo are only offered while the cell is still bound.
		return super.canUndo() && cell != null && cell.isBound();
	}

	@Override
	protected void redoConcrete() {
		for (Field f : this.fields) {
			set(cell, f, null, get(after, f, null));
		}
	}

	@Override
	public boolean canRedo() {
		return super.canRedo() && cell != null && cell.isBound();
	}

}
