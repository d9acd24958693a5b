package de.brariro.toolkits.ui.tlk.layout;

/**
 * Panel layout configuration: the children are stacked as panels. It has no settings of its own;
 * the client lays the panels out.
 */
public class TlkPanelLayout implements ITlkLayout {

	/**
	 * Public so the registered listener can be read from outside. This class never calls it
	 * itself.
	 */
	public ILayoutConfigurationListener listener;

	@Override
	public void layout() {
	}

	/**
	 * Keys are ignored here, and get always returns null.
	 */
	@Override
	public void set(String key, Object value) {
	}

	@Override
	public Object get(String key) {
		return null;
	}

	@Override
	public void onChange(ILayoutConfigurationListener listener) {
		// Only one listener is kept; a later registration replaces the earlier one.
		this.listener = listener;
	}

}
