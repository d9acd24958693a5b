/*
 * Port item that graph edges can connect to.
 */
package de.brariro.toolkits.ui.tlk.controls;

public interface ITlkGraphPort extends ITlkGraphConnectable{

	
	
}
