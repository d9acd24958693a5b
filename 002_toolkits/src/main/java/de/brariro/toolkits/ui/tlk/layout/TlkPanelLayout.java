package de.brariro.toolkits.ui.tlk.layout;

/**
 * Panel layout configuration: the children are stacked as panels; the actual layout work is done
 * by the attached implementation.
 */
public class TlkPanelLayout implements ITlkLayout {

	public interface ITlkPanelLayoutImplementation extends ITlkLayoutImplementation {

	}

	public ITlkPanelLayoutImplementation implementation;

	public ILayoutConfigurationListener listener;

	public TlkPanelLayout() {
		super();
	}

	@Override
	public void layout() {
		// Without an attached implementation, a layout request does nothing.
		if (implementation != null)
			implementation.layout();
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
