/*
 * Marker type for graph items that edges can connect to.
 */
package de.brariro.toolkits.ui.tlk.controls;

public interface ITlkGraphConnectable  extends ITlkGraphItem{

}
