/*
 * Contract for an item that carries action state: enable and visibility flags, a tooltip, an
 * attached menu, a key binding and a boolean selection, with the string constants naming those
 * properties.
 */
package de.brariro.toolkits.ui.tlk.controls;

public interface ITlkActionItem extends ITlkItem {

	public static final String Enabled = "Enabled";
	public static final String Tooltip = "Tooltip";
	public static final String Visible = "Visible";
	public static final String Selection = "Selection";
	public static final String Menu = "Menu";
	public static final String Binding = "Binding";

	public boolean setEnabled(boolean b);

	public boolean setVisible(boolean b);

	public boolean setTooltip(String text, int flags);

	public boolean setMenu(ITlkMenu iTlkMenu);

	public ITlkMenu getMenu();

	public boolean setBinding(String key);

	public void select(boolean b);

	public boolean getSelection();

	public void onSelection(IActionItemSelectionListener iActionItemSelectionListener);

	/**
	 * Receives the new boolean selection state of the item.
	 */
	public interface IActionItemSelectionListener extends ITlkListener {
		public void handle(boolean b);
	}

}
