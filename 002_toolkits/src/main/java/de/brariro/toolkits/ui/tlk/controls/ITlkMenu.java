package de.brariro.toolkits.ui.tlk.controls;

/**
 * A toolkit abstraction for menu controls.
 *
 */
public interface ITlkMenu extends ITlkItemControl<ITlkMenuItem> {

	public final static String Open="Open";
	public final static String[] Properties=new String[] { Open };
		
	<T> T create(Class<T> type, int style);
		
	/*
	 * Listener interface definition
	 */
	void onOpen(IOpenListener listener);
	interface IOpenListener extends ITlkListener {
		/**
		 * No argument is passed; the listener is told only that the menu opened.
		 */
		void handle();
	}
	
}
