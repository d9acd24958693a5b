/*
 * Contract for dialog parts. Every method defaults to false, so an implementation supports only
 * the open variants it overrides and reports unsupported ones as not opened.
 */
package de.brariro.toolkits.ui.part.dialog;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.part.ITlkPart;

import java.util.List;

/**
 * An interface to dialogs.
 *
 */
public interface ITlkDialog extends ITlkPart{
	
	public default	boolean open(ITlkDialogListener dialogListener) {
		return false;
	}
	
	
	public default	boolean open(IElement element, ITlkDialogListener dialogListener) {
		return false;
	}
	
	
	public default	boolean open(List<? extends IElement> elements, ITlkDialogListener dialogListener) {
		return false;
	}
	
	public default	boolean open(IController controller, ITlkDialogListener dialogListener) {
		return false;
	}
	
	public default	boolean open(IElement parent, ICell cellDescriptor, ITlkDialogListener dialogListener) {
		return false;
	}
	
	public default	boolean open(IElement parent, ICell cellDescriptor, int position, ITlkDialogListener dialogListener) {
		return false;
	}

	
	public default  boolean close(boolean discard,boolean force) {
		return false;
	}
	
	/**
	 * True while the dialog edits elements it created itself, through the parent-and-cell open
	 * variants.
	 */
	public default boolean isInstancing() {
		return false;
	}
	
	
	public interface ITlkDialogListener {

		/**
		 * Codes passed to handle. AbstractDialog.close sends DISCARD or CLOSE, a replaced listener
		 * gets REOPEN, and notifyChange sends CHANGED.
		 */
		public static int DISCARD = 0, OK = 1, CLOSE = 2, REOPEN = 3, CHANGED = 4;

		public void handle(int code);

	}
}
