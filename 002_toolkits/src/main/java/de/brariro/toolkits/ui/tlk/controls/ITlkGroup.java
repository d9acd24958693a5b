package de.brariro.toolkits.ui.tlk.controls;

/**
 * A toolkit abstraction for group controls.
 *
 */
public interface ITlkGroup extends ITlkLabel,ITlkComposite{
	
}
