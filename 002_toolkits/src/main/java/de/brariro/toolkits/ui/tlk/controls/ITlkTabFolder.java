/*
 * Describes a composite holding tabs that can be addressed as objects or by index, with indexOf
 * linking the two and selection changes reported with an int event code.
 */
package de.brariro.toolkits.ui.tlk.controls;

/**
 * A toolkit abstraction for tab folder controls.
 *
 */
public interface ITlkTabFolder extends ITlkComposite {

	public final static String Selection="Selection";
	public final static String[] Properties=new String[] { Selection };
		
	ITlkTab[] getTabs();
	ITlkTab getTabAt(int index);
	int indexOf(ITlkTab value);
	ITlkTab getSelection();
	void select(ITlkTab value);
	void select(int index);
	
	/*
	 * Listener interface definition
	 */
	void onSelection(ITabSelectionListener listener);
	interface ITabSelectionListener extends ITlkListener {
		void handle(int event,ITlkTab tab);
	}
		
}
