/*
 * Binds a controller to one reflected field across the source's cells. Reads prefer a cell's
 * exploit value over its field value and merge several cells into one common value. Edits go
 * through ElementFieldModifier objects applied by the editor. The modifiers list is the state
 * shared between changeValue, which creates or extends it, and finalizeChange, which closes
 * working extensible modifiers on the main thread and clears it. A positive finalize delay
 * schedules delayedClosing through Actives, so later edits can extend the same modifiers before
 * they are closed.
 */
package de.brariro.toolkits.ui.controller.source;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ElementFieldModifier;
import de.brariro.toolkits.pattern.element.ElementModifierEvent;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.element.IElementModifier;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.pattern.threading.Actives;
import de.brariro.toolkits.pattern.threading.IExecutable;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.pattern.validation.ValidationResult;
import de.brariro.toolkits.ui.controller.abstrac.AbstractControllerSource;
import de.brariro.toolkits.ui.controller.abstrac.IController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FieldSource extends AbstractControllerSource {
	protected Field field;
	protected List<ElementFieldModifier> modifiers;
	/**
	 * Runs the zero-delay finalize when the scheduled delay expires.
	 */
	protected IExecutable delayedClosing = (p) -> {
		finalizeChange(0);
	};

	public FieldSource(IController controller, Field field) {
		super(controller);
		this.field = field;
	}

	@Override
	public String getId() {
		return field != null ? field.getName() : ""; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return FieldAnnotation.Access.getLabel(field);
	}

	@Override
	public String getDescription() {
		return FieldAnnotation.Access.getDescription(field);
	}

	@Override
	public String getIconId() {
		return FieldAnnotation.Access.getIconId(field);
	}

	@Override
	public String getHelpURL() {
		return FieldAnnotation.Access.getHelpURL(field);
	}

	@Override
	public Class<?> getType() {
		return field != null ? field.getType() : null;
	}

	@Override
	public Object getValue() {
		if (hasField()) {
			if (hasSingleCell()) {
				// An exploit value for the field takes precedence over the stored field value.
				return getCell().hasExploit(field) ? getCell().getExploit(field)
						: getCell().getValue(field);
			} else if (hasCells()) {
				// common value of all cells, null if they differ
				Object value = this;
				for (ICell cell : getCells()) {
					Object val = cell.hasExploit(field) ? cell.getExploit(field)
							: cell.getValue(field);
					// The source itself marks that no cell has been read yet, so a shared null
					// still counts as a common value.
					if (value == this) {
						value = val;
					} else if (!Utils.equals(value, val))
						return null;
				}
				return value;
			}
		}
		return null;
	}

	@Override
	public boolean getEnabled() {
		if (hasField()) {
			if (hasSingleCell()) {
				// A single cell must be bound and allow the field. With several cells every one
				// must, and a null entry disables the source.
				return getCell().isBound() && getCell().isFieldEnabled(field);
			} else if (hasCells()) {
				for (ICell cell : getCells()) {
					if (cell == null || !cell.isBound() || !cell.isFieldEnabled(field))
						return false;
				}
				return true;
			}
		}
		// Without a field or without cells, the source is disabled.
		return false;
	}

	@Override
	public boolean isAffected(IElementEvent event) {
		if (event instanceof ElementModifierEvent) {
			ElementModifierEvent e = (ElementModifierEvent) event;
			// Without a field, or with more than one cell, the event's own update suggestion
			// decides; only a single cell is asked whether this field is affected.
			if (!hasField())
				return e.suggestUpdate();
			if (!hasSingleCell())
				return e.suggestUpdate();
			if (getCell().isFieldAffected(field, e))
				return true;
		}
		return false;
	}

	@Override
	public boolean isRelatedTo(String fieldName) {
		// Only the first fragment slice is compared, so any path whose first slice is this field's
		// name counts as related.
		String slice = IElement.getFragmentSlice(fieldName, 0);
		return field != null && slice != null && slice.equals(field.getName());
	}

	@Override
	public void changeValue(final Object fvalue, final boolean finalValue) {
		try {
			if (getEditor() != null && hasField()) {
				// close running modifiers that can not be extended
				if (modifiers != null) {
					// A running modifier that cannot be extended forces a finalize. That clears
					// the list at once unless an extensible modifier is still working; in that
					// case clearing happens later on the main thread, and this call extends the
					// existing set.
					for (IElementModifier m : modifiers)
						if (!m.canExtend()) {
							finalizeChange(0);
							break;
						}
				}
				// This starts a new change sequence with one modifier per cell. Each modifier is
				// extensible only when the controller allows it and this is not the final value,
				// and all of them go to the editor in a single apply call.
				if (modifiers == null) {
					List<ICell> cells = getCells();
					modifiers = new ArrayList<ElementFieldModifier>();
					if (cells != null)
						for (ICell cell : cells)
							modifiers.add(new ElementFieldModifier(cell, getField(), null, fvalue,
									getController().isExtensible() && !finalValue));
					getEditor().apply(null, null, null, null, getController().isUndoable(), null,
							modifiers.toArray(new IElementModifier[modifiers.size()]));
					Actives.resetFinally(delayedClosing);
				} else
					Actives.run(new IExecutable() {

						@Override
						public void execute(IProgress progress) {
							// Later changes extend the existing modifiers with the new value on an
							// Actives task. The null check covers a finalize that cleared the list
							// before the task ran.
							if (modifiers != null)
								for (ElementFieldModifier m : modifiers)
									m.extend(fvalue, false);
						}
					});
			}
			// A final value ends the sequence right after it has been applied or extended.
			if (finalValue)
				finalizeChange(0);
		} catch (Exception e) {
			// Failures are logged and not rethrown.
			SystemLog.error(e);
		}
	}

	void modifiy(Object fvalue, final boolean finalValue) {
	}

	@Override
	public IValidationResult validate(Object fvalue, int delay) {
		if (hasField()) {
			List<ICell> cells = getCells();
			if (cells != null)
				for (ICell cell : cells) {
					// The result of the first failing cell is returned, and the remaining cells
					// are not checked.
					IValidationResult r = FieldAnnotation.Access.validate(field, cell, fvalue,
							delay);
					if (!r.isOk())
						return r;
				}
		}
		// Having no field or no cells counts as valid.
		return ValidationResult.OK;
	}

	@Override
	public Object getDefaultValue() {
		Object value = null;
		if (hasField()) {
			List<ICell> cells = getCells();
			// A flag marks the first cell because null is a valid default. Differing defaults give
			// null, and so does having no cells.
			boolean first = true;
			if (cells != null)
				for (ICell cell : cells) {
					Object val = FieldAnnotation.Access.defaultValue(field, controller.getPart(), cell);
					if (first) {
						first = false;
						value = val;
					} else if (!Utils.equals(val, value))
						return null;
				}
		}
		return value;
	}


	@Override
	public void finalizeChange(int delay) {
		// A positive delay only schedules the zero-delay finalize through delayedClosing and
		// returns.
		if (delay > 0) {
			Actives.runFinally(delayedClosing, delay);
			return;
		}
		if (modifiers != null) {
			boolean extend = false;
			for (IElementModifier m : modifiers)
				if (m.canExtend() && m.isWorking()) {
					extend = true;
					// Closing runs on the main thread and clears the list there, so the list stays
					// set until that task runs.
					Actives.runInMain(new IExecutable() {

						@Override
						public void execute(IProgress progress) {
							if (modifiers != null)
								for (IElementModifier m : modifiers)
									if (m.canExtend() && m.isWorking())
										m.close();
							modifiers = null;
						}
					});
					break;
				}
			// With no working extensible modifier, the list is cleared at once, so the next change
			// creates new modifiers.
			if (!extend)
				modifiers = null;
		}
	}

	@Override
	public boolean hasField() {
		return field != null;
	}
	
	@Override
	public Field getField() {
		return field;
	}

}
