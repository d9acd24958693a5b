package de.brariro.toolkits.ui.tlk.controls;

/**
 * Interface for all listeners.
 *
 */
public interface ITlkListener {
	
}
