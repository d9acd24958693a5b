/*
 * Base for element filters that mirror the properties, mode and enabled flag of an
 * ElementFilterCell. sync copies them in, needSync compares them against a cell, and the getters
 * expose the copies. matches returns false, assign stores nothing, and getAssignedCell returns
 * null.
 */
package de.brariro.toolkits.ui.filter;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.properties.IPropertyModel;

public abstract class AbstractElementFilter implements IElementFilter {

	protected String[][] properties;
	protected int mode;
	protected boolean enabled;

	@Override
	public void sync(ICell cell, int mode) {
		if (cell instanceof ElementFilterCell) {
			properties = ((ElementFilterCell) cell).properties;
			this.mode = ((ElementFilterCell) cell).mode;
			enabled = ((ElementFilterCell) cell).enabled;
		}
	}

	@Override
	public boolean needSync(ICell cell, int mode) {
		// The properties array is compared by reference. A new array object triggers a sync, but
		// edits inside the same array do not.
		if (cell instanceof ElementFilterCell)
			return properties != ((ElementFilterCell) cell).properties
					|| this.mode != ((ElementFilterCell) cell).mode
					|| enabled != ((ElementFilterCell) cell).enabled;
		return false;
	}

	@Override
	public boolean matches(ICell cell, int mode) {
		return false;
	}

	@Override
	public void assign(ICell cell) {
	}

	@Override
	public ICell getAssignedCell() {
		return null;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public int getMode() {
		return mode;
	}

	@Override
	public String[][] getProperties() {
		return properties;
	}

	public static IPropertyModel getPropertyModel() {
		return null;
	}

}
