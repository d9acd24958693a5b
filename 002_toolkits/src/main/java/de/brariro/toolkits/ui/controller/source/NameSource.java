/*
 * Renames the source's cells. A typed name is held in newName and shown by getValue until
 * finalizeChange turns it into one ElementNameModifier per cell with a container and hands them to
 * the editor. Enabling and validation both ask each cell's container whether renaming is allowed.
 * Only modifier events of type 8 mark the source as affected. Finalizing can be deferred through
 * Actives, and delayedClosing then calls it again with no delay.
 */
package de.brariro.toolkits.ui.controller.source;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.ElementModifierEvent;
import de.brariro.toolkits.pattern.element.ElementNameModifier;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.element.IElementModifier;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.pattern.threading.Actives;
import de.brariro.toolkits.pattern.threading.IExecutable;
import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.pattern.validation.ValidationResult;
import de.brariro.toolkits.ui.controller.abstrac.AbstractControllerSource;
import de.brariro.toolkits.ui.controller.abstrac.IController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class NameSource extends AbstractControllerSource {
	/**
	 * This is the pending name that has not been applied yet. Null means no rename is pending,
	 * which makes finalizeChange return at once.
	 */
	protected String newName;
	protected IExecutable delayedClosing = (p) -> {
		finalizeChange(0);
	};

	public NameSource() {
	}

	public NameSource(IController controller) {
		super(controller);
	}

	@Override
	public String getId() {
		return "name"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return I18n.General_Name;
	}

	@Override
	public String getDescription() {
		return I18n.General_NameofCell_Description;
	}

	@Override
	public String getIconId() {
		return null;
	}

	@Override
	public String getHelpURL() {
		return null;
	}

	@Override
	public Class<?> getType() {
		return String.class;
	}

	@Override
	public Object getValue() {
		// A pending name wins over the stored names, so the control keeps showing what was typed.
		if (newName != null)
			return newName;
		if (hasSingleCell()) {
			return getCell().hasName() ? getCell().getName() : null;
		} else if (hasCells()) {
			// common name of all cells, null if they differ
			Object value = this;
			// A cell without a name contributes null; e.g. names A, A yield A, while A and an
			// unnamed cell yield null.
			for (ICell cell : getCells()) {
				Object val = cell.hasName() ? cell.getName() : null;
				if (value == this) {
					value = val;
				} else if (!Utils.equals(value, val))
					return null;
			}
			return value;
		}
		return null;
	}

	@Override
	public boolean getEnabled() {
		// Enabled only when every cell has a container that allows renaming. With no cells the
		// source is enabled.
		List<ICell> cells = getCells();
		if (cells != null)
			for (ICell cell : cells)
				if (!cell.hasContainer() || !cell.getContainer().canBeRenamed(cell))
					return false;
		return true;
	}

	@Override
	public boolean isAffected(IElementEvent event) {
		if (event instanceof ElementModifierEvent) {
			ElementModifierEvent e = (ElementModifierEvent) event;
			if (e.getModifierType() == 8)
				return true;
		}
		return false;
	}

	@Override
	public boolean isRelatedTo(String fieldName) {
		return false;
	}

	@Override
	public void changeValue(final Object value, final boolean finalValue) {
		// A non-string value clears the pending name, so a following finalize does nothing.
		newName = (value instanceof String) ? (String) value : null;
		if (finalValue)
			finalizeChange(0);
	}

	@Override
	public IValidationResult validate(Object value, int delay) {
		// Non-string input is checked as the empty name.
		String v = (value instanceof String) ? (String) value : ""; //$NON-NLS-1$
		List<ICell> cells = getCells();
		if (cells != null)
			for (ICell cell : cells)
				if (cell.hasContainer() && !cell.getContainer().canBeRenamed(cell, v))
					return ValidationResult.error("Can not be renamed");
		// Passing validation over more than one cell still gives a warning, since every cell would
		// receive the same name.
		return cells != null && cells.size() > 1 ? ValidationResult.warning("Multiple elements") : ValidationResult.OK;
	}

	@Override
	public void finalizeChange(int delay) {
		if (newName == null)
			return;
		// A positive delay only schedules a zero-delay finalize and keeps the pending name.
		if (delay > 0) {
			Actives.runFinally(delayedClosing, delay);
			return;
		}
		try {
			if (getEditor() != null) {
				List<ElementNameModifier> modifiers = new ArrayList<>();
				List<ICell> cells = getCells();
				if (cells != null)
					for (ICell cell : cells) {
						// Cells without a container are skipped and keep their current name.
						if (cell.hasContainer())
							modifiers.add(new ElementNameModifier(cell.getContainer(), cell, newName));
					}
				getEditor().apply(null, null, null, null, getController().isUndoable(), null,
						modifiers.toArray(new IElementModifier[modifiers.size()]));
				// The pending name is cleared only after the editor has applied the modifiers;
				// without an editor, or if apply throws, it stays pending.
				newName = null;
				Actives.resetFinally(delayedClosing);
			}
		} catch (Throwable e) {
			// Any Throwable is logged and swallowed, leaving a failed rename pending.
			SystemLog.error(e);
		}
	}

	@Override
	public boolean hasField() {
		return false;
	}
	
	@Override
	public Field getField() {
		return null;
	}

}
