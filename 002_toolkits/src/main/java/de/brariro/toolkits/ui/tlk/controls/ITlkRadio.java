/*
 * Describes a labelled control whose selection is an int instead of a boolean, so it can be set,
 * read and passed to listeners in three states.
 */
package de.brariro.toolkits.ui.tlk.controls;

/**
 * A toolkit abstraction for radio controls.
 *
 */
public interface ITlkRadio extends ITlkLabel{
	
	/*
	 * Possible selection values
	 */
	public final static int SELECTION_TRUE=1;
	public final static int SELECTION_FALSE=0;
	public final static int SELECTION_INDETERMINATE=-1;
	
	public final static String Selection="Selection";
	public final static String[] Properties=new String[] { Selection };
	
	/**
	 * Selection values are the constants above, 1, 0 and -1, so callers should not treat this like
	 * a boolean.
	 */
	void select(int value);
	int getSelection();
	
	/*
	 * Listener interface definition
	 */
	void onSelection(IRadioSelectionListener listener);
	interface IRadioSelectionListener extends ITlkListener {
		void handle(int value);
	}
	
}
