/*
 * Describes a choice control over a string array of options, with the current choice held as an
 * int and changes reported to registered listeners.
 */
package de.brariro.toolkits.ui.tlk.controls;

/**
 * A toolkit abstraction for combo controls.
 *
 */
public interface ITlkCombo extends ITlkControl {

	public final static String Options="Options";
	public final static String Selection="Selection";
	public final static String[] Properties=new String[] { Options,Selection };
	
	void setOptions(String[] options);
	String[] getOptions();
	void select(int value);
	int getSelection();
	
	/*
	 * Listener interface definition
	 */
	void onSelection(IOptionSelectionListener listener);
	interface IOptionSelectionListener extends ITlkListener {
		/**
		 * Passes no value, so a listener reads the new choice through getSelection().
		 */
		void handle();
	}
	
}
