/*
 * Exposes the value stored under a named key in the source's cells as a read-only controller
 * source. getValue reads a single cell directly, or returns the value shared by several cells and
 * null as soon as two differ. The source is never enabled, ignores changes, and reports no type
 * and no affecting events.
 */
package de.brariro.toolkits.ui.controller.source;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ElementFieldModifier;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.ui.controller.abstrac.AbstractControllerSource;
import de.brariro.toolkits.ui.controller.abstrac.IController;

import java.util.List;

public class CellValueSource extends AbstractControllerSource {
	protected String name;
	protected List<ElementFieldModifier> modifiers;

	public CellValueSource(IController controller, String name) {
		super(controller);
		this.name = name;
	}

	public CellValueSource(String name) {
		this.name = name;
	}

	@Override
	public String getId() {
		// An empty id replaces a missing name, so callers always get a non-null id.
		return name != null ? name : ""; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return name;
	}

	@Override
	public Object getValue() {
		if (hasSingleCell()) {
			return getCell().getValue(name);
		} else if (hasCells()) {
			// common value of all cells, null if they differ
			Object value = this;
			// The source itself marks that no cell has been read yet, because null is a legitimate
			// cell value. For example, values 3, 3 yield 3, while 3, 4 stop early with null.
			for (ICell cell : getCells()) {
				Object val = cell.getValue(name);
				if (value == this) {
					value = val;
				} else if (!Utils.equals(value, val))
					return null;
			}
			return value;
		}
		// Having no cells at all also yields null.
		return null;
	}

	@Override
	public boolean getEnabled() {
		return false;
	}

	@Override
	public void changeValue(final Object fvalue, final boolean finalValue) {
	}

	@Override
	public Class<?> getType() {
		return null;
	}


	@Override
	public boolean isAffected(IElementEvent event) {
		return false;
	}

}
