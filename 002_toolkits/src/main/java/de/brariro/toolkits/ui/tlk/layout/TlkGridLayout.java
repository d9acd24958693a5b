/*
 * Holds grid layout settings in public fields and hands the layout work to an implementation
 * object that is assigned separately. Until one is assigned, layout() does nothing.
 */
package de.brariro.toolkits.ui.tlk.layout;

public class TlkGridLayout implements ITlkLayout {

	public interface ITlkGridLayoutImplementation extends ITlkLayoutImplementation {

	}

	public boolean sameWidth;

	public boolean noSpce;

	public int column0Preferred;

	public int columns;

	public ITlkGridLayoutImplementation implementation;

	public ILayoutConfigurationListener listener;

	public TlkGridLayout(int columns, boolean sameWidth, boolean noSpce, int column0Preferred) {
		super();
		this.columns = columns;
		this.sameWidth = sameWidth;
		this.noSpce = noSpce;
		this.column0Preferred = column0Preferred;
	}

	@Override
	public void layout() {
		if (implementation != null)
			implementation.layout();
	}

	@Override
	public void set(String key, Object value) {
		
	}

	@Override
	public Object get(String key) {
		return null;
	}

	/**
	 * Keeps only the most recent listener, so a second call replaces the first.
	 */
	@Override
	public void onChange(ILayoutConfigurationListener listener) {
		this.listener = listener;
	}

}
