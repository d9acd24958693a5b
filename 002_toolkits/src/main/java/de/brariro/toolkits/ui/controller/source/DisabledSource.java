/*
 * A controller source that only carries the id given at construction. It reports no type and no
 * value, is never enabled, and ignores every change request.
 */
package de.brariro.toolkits.ui.controller.source;

import de.brariro.toolkits.ui.controller.abstrac.AbstractControllerSource;
import de.brariro.toolkits.ui.controller.abstrac.IController;

public class DisabledSource extends AbstractControllerSource {
	private String name;

	public DisabledSource(IController controller, String name) {
		super(controller);
		this.name = name;
	}

	@Override
	public String getId() {
		// The name is returned as given and may be null, unlike sources that map a missing name to
		// an empty id.
		return name;
	}

	@Override
	public Class<?> getType() {
		return null;
	}

	@Override
	public Object getValue() {
		return null;
	}

	@Override
	public boolean getEnabled() {
		return false;
	}

	@Override
	public void changeValue(final Object fvalue, final boolean finalValue) {
	}

}
