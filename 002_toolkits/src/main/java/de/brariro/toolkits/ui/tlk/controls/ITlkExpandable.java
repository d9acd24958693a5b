/*
 * Describes a labelled composite with a boolean selection state that can be set through select,
 * read back and reported to listeners.
 */
package de.brariro.toolkits.ui.tlk.controls;

/**
 * A toolkit abstraction for expandable controls 
 *
 */
public interface ITlkExpandable extends ITlkComposite,ITlkLabel{
	
	public final static String Selection="Selection";
	/**
	 * Hides ITlkLabel.Properties, so only Selection is listed here.
	 */
	public final static String[] Properties=new String[] { Selection };
	
	void select(boolean value);
	boolean getSelection();
	
	/*
	 * Listener interface definition
	 */
	void onSelection(IExpandableSelectionListener listener);
	interface IExpandableSelectionListener extends ITlkListener {
		void handle(boolean flag);
	}
	
}
