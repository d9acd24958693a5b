/*
 * Graph edge item whose ends attach to connectable items through connectFrom and connectTo.
 */
package de.brariro.toolkits.ui.tlk.controls;

public interface ITlkGraphEdge extends ITlkGraphItem  {
	
	public static final String Connect = "Connect";
	public boolean connectFrom(ITlkGraphConnectable... ports);
	public boolean connectTo(ITlkGraphConnectable... ports);

}
