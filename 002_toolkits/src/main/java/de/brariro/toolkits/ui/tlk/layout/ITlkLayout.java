/*
 * Defines the layout contract: key-based configuration, a change listener, and nested types for
 * the object that performs the layout and for per-child data that can reduce its span.
 */
package de.brariro.toolkits.ui.tlk.layout;

import de.brariro.toolkits.ui.tlk.controls.ITlkListener;

public interface ITlkLayout {

	public interface ILayoutConfigurationListener extends ITlkListener {

		void handle(String key, Object value);

	}

	interface ITlkLayoutImplementation {
		void layout();
	}

	interface ITlkLayoutData {
		void reduceSpan();
	}

	void layout();

	void set(String key, Object value);

	Object get(String key);

	void onChange(ILayoutConfigurationListener listener);

}
