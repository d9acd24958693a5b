/*
 * Base for non-singleton command preferences; getLabel returns the explicit label, or the cell
 * name when the label is null.
 */
package de.brariro.toolkits.pattern.command;

import de.brariro.toolkits.pattern.preferences.registry.AbstractNonSingletonPreference;

public class AbstractCommandPreference extends AbstractNonSingletonPreference implements ICommand.Preference {

	public String label;

	@Override
	public String getLabel() {
		return label != null ? label : getName();
	}

}
