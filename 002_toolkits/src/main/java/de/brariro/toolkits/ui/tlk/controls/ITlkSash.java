/*
 * Describes a control configured with an int orientation, whose int selection can only be read or
 * received through listeners, since no setter is declared.
 */
package de.brariro.toolkits.ui.tlk.controls;

/**
 * A toolkit abstraction for sash controls.
 *
 */
public interface ITlkSash extends ITlkControl{

	public final static String Orientation="Orientation";
	public final static String Selection="Selection";
	public final static String[] Properties=new String[] { Orientation, Selection };
	
	void setOrientation(int value);
	int getSelection();
	
	/*
	 * Listener interface definition
	 */
	void onSelection(ISashSelectionListener listener);
	interface ISashSelectionListener extends ITlkListener {
		void handle(int value);
	}
		
}
