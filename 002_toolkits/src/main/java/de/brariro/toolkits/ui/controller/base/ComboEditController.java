/*
 * Text controller for an editable combo. It reuses ComboController's Item type and the same
 * addItem rules for disabled, filtered and locked entries, keeping its own item list. Both
 * constructors switch undo off and store whether a history is used; a hint identifier can be set
 * through a chainable setter.
 */
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.scan.TextScanResult;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkText;

import java.util.ArrayList;
import java.util.List;

public class ComboEditController extends AbstractTextController<ITlkText> {

	/* *************************************************************************
	 * Fields
	 * ************************************************************************* */

	public static int MAX_HISTORY = 15;

	boolean useHistory;
	List<String> history = new ArrayList<String>();
	private String hintIdentifier;
	protected List<ComboController.Item> items = new ArrayList<ComboController.Item>();

	/* *********************************************************************************************
	 * Constructors
	 * ********************************************************************************************/

	public ComboEditController(ITlkPart part, Object source) {
		super(part, source);
		// Undo tracking is switched off for this text control in both constructors.
		setUndoable(false);
		this.useHistory = false;
	}

	public ComboEditController(ITlkPart part, Object source, boolean useHistory) {
		super(part, source);
		setUndoable(false);
		this.useHistory = useHistory;
	}

	/**
	 * Returns this so it can be chained after the constructor.
	 */
	public ComboEditController setHintIdentifier(String identifer) {
		this.hintIdentifier = identifer;
		return this;
	}

	/* *************************************************************************
	 * Methods
	 * ************************************************************************* */

	@Override
	protected boolean isControlValid() {
		return control instanceof ITlkText;
	}

	@Override
	public void setControl(ITlkControl control, int index) {
		super.setControl(control, index);
		access((ITlkText t) -> {

		});
	}

	public void setCurrentText(String newText) {

	}

	public String getCurrentText() {
		return null;
	}

	/* *************************************************************************
	 * Methods: Driven
	 * ************************************************************************* */

	@Override
	public void doUpdateControl(IElementEvent event) {
		super.doUpdateControl(event);
	}

	// --------------------------------------------------
	// Text coloring
	// --------------------------------------------------

	public void colorize(boolean fullRefresh, boolean colorText, TextScanResult scanResult) {

	}

	/* *************************************************************************
	 * Methods: History
	 * ************************************************************************* */

	public void populate() {

	}

	public void addCurrentTextToHistory() {

	}

	/* *************************************************************************
	 * Methods: Options
	 * ************************************************************************* */

	protected void addItems(String[] label) {
		for (String lbl : label) {
			addItem(lbl, lbl);
		}
	}

	protected void addItem(String label) {
		addItem(label, label);
	}

	protected void addItem(String label, Object value) {
		// Follows the same rules as ComboController.addItem: disabled or filtered items are
		// skipped, and locked items get a fixed prefix on their label.
		if (itemEnabled(value) && !filterItem(label, value)) {
			if (itemLocked(value)) {
				label = "\uD83D\uDD12 " + label;
			}
			items.add(new ComboController.Item(label, value));
		}
	}

	/**
	 * Hook for subclasses; by default every enabled item is kept.
	 */
	protected boolean filterItem(String label, Object optionOf) {
		return false;
	}

	/**
	 * Counts only the items that passed the checks in addItem.
	 */
	protected int itemCount() {
		return items.size();
	}
}
