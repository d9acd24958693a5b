/*
 * Base cell for command items that menus and tool bars list. getLabel returns the explicit label
 * when it is set, and the cell name otherwise. getControls hands out a control provider whose
 * fillThis runs the shared fillNameDescriptionEnableIconGroupHelp filler with one fixed flag set.
 */
package de.brariro.toolkits.pattern.command;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.cells.IconEnableDescriptionCell;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

public abstract class AbstractCommandCell extends IconEnableDescriptionCell implements ICommand.ComandCell {

	public String label;

	@Override
	public String getLabel() {
		return label != null ? label : getName();
	}

	@Override
	public String[][] getProperties() {
		return null;
	}

	public static ITlkControlProvider getControls() {
		return new Controls(AbstractCommandCell.class);
	}

	protected static class Controls extends AbstractControlProvider {

		public Controls(Class<? extends ICell> myClass) {
			super(myClass);
		}

		@Override
		public boolean fillThis() {
			// Subclass providers reach this through super.fillThis, so every command cell editor
			// starts from these same seven flags.
			fillNameDescriptionEnableIconGroupHelp(true, false, true, true, true, false, false);
			return true;
		}

	}

}
