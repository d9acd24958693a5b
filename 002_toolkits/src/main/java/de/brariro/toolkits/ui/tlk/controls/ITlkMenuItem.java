package de.brariro.toolkits.ui.tlk.controls;

/**
 * A toolkit abstraction for menu item controls.
 *
 */
public interface ITlkMenuItem extends ITlkActionItem{
	
}
