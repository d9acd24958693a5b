/*
 * Describes a labelled composite whose selection events deliver a single int value to registered
 * listeners.
 */
package de.brariro.toolkits.ui.tlk.controls;

/**
 * A toolkit abstraction for panel controls.
 *
 */
public interface ITlkPanel extends ITlkLabel, ITlkComposite {

	/**
	 * The two constants occupy separate bits, 1<<16 = 65536 and 1<<17 = 131072, so both can be
	 * combined into one int as 196608.
	 */
	final static public int SELECTION_DISCARD=1<<17;
	final static public int SELECTION_CLOSE=1<<16;
	
	public final static String Selection="Selection";
	public final static String[] Properties=new String[] { Selection };

	/*
	 * Listener interface definition
	 */
	void onSelection(IPanelSelectionListener listener);
	interface IPanelSelectionListener extends ITlkListener {
		void handle(int value);
	}
	
}
