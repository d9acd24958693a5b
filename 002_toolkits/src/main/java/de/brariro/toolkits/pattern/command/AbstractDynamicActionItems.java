/*
 * Command cell subclass whose getControls returns its own provider. That provider's fillThis only
 * runs the base command cell filler, so its editor matches AbstractCommandCell's.
 */
package de.brariro.toolkits.pattern.command;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;

public class AbstractDynamicActionItems extends AbstractCommandCell {

	public static ITlkControlProvider getControls() {
		return new Controls(AbstractDynamicActionItems.class);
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
