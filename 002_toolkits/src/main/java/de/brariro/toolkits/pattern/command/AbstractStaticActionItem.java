/*
 * Command cell that holds a command id and two parameters as plain public fields. Its control
 * provider's fillThis only runs the base command cell filler and adds no controls for these
 * fields.
 */
package de.brariro.toolkits.pattern.command;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;

public class AbstractStaticActionItem extends AbstractCommandCell {

	public String commandId;
	public String parameter0;
	public String parameter1;

	public static ITlkControlProvider getControls() {
		return new Controls(AbstractStaticActionItem.class);
	}

	protected static class Controls extends AbstractCommandCell.Controls {

		ITlkComposite properties;

		public Controls(Class<? extends ICell> myClass) {
			super(myClass);
		}

		@Override
		public boolean fillThis() {
			super.fillThis();

			return true;
		}

	}

}
