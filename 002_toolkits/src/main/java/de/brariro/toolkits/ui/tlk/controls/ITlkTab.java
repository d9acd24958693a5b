package de.brariro.toolkits.ui.tlk.controls;

/**
 * A toolkit abstraction for tab controls.
 *
 */
public interface ITlkTab extends ITlkLabel, ITlkComposite {

}
