/*
 * Selectable graph item that lives under a graph node.
 */
package de.brariro.toolkits.ui.tlk.controls;

public interface ITlkGraphItem extends ITlkItem.ChildItem<ITlkGraphNode>, ITlkItem.SelectableItem {
	
	public ITlkGraph getControl();

	/**
	 * Counts only items of the given class, asking the parent node first and then the control, and
	 * returns -1 when neither exists.
	 */
	public default int index(Class<? extends ITlkGraphItem> clazz) {
		ITlkGraphNode parentItem = getParentItem();
		if (parentItem!=null) return parentItem.indexOf(this, clazz);
		ITlkGraph control = getControl();
		return control != null ? control.indexOf(this, clazz) : -1;
	}
	
}
