/*
 * Contract for a label with a three-state check whose integer selection is set with select, read
 * with getSelection and reported to a registered listener.
 */
package de.brariro.toolkits.ui.tlk.controls;

public interface ITlkCheck extends ITlkLabel {

	public static final int CHECK_TRUE          = 1;
	public static final int CHECK_FALSE         = 0;
	public static final int CHECK_INDETERMINATE = -1;	
	/**
	 * CHECK_NONE (-2) has no SELECTION_ counterpart, and the other CHECK_ values equal the
	 * SELECTION_ ones.
	 */
	public static final int CHECK_NONE 			= -2;

	public static final int SELECTION_TRUE= 1;
	public static final int SELECTION_FALSE= 0;
	public static final int SELECTION_INDETERMINATE= -1;
	
	public static final String Selection = "Selection";        
	public static final String[] Properties = {Selection};
	
	public void select(int selection);
	public int getSelection();
	public void onSelection(ICheckSelectionListener iCheckSelectionListener);

	public interface ICheckSelectionListener extends ITlkListener {
		public void handle(int newChecked);
	}
	
}
