/*
 * Describes a two-state button built on the label contract, whose boolean selection can be set,
 * read and reported to listeners.
 */
package de.brariro.toolkits.ui.tlk.controls;

/**
 * A toolkit abstraction for button controls.
 *
 */
public interface ITlkButton extends ITlkLabel{
	
	public final static String Selection="Selection";
	/**
	 * Hides the inherited ITlkLabel.Properties, so this array lists only Selection.
	 */
	public final static String[] Properties=new String[] { Selection };
	
	void select(boolean value);
	boolean getSelection();
	
	/*
	 * Listener interface definition
	 */
	void onSelection(IButtonSelectionListener listener);
	interface IButtonSelectionListener extends ITlkListener {
		void handle(boolean selection);
	}
	
}
