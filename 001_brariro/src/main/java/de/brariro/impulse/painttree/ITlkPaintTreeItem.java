package de.brariro.impulse.painttree;

import de.brariro.toolkits.ui.tlk.controls.ITlkItem;

/**
 * An item of a paint tree: a row, a cursor or an axis item.
 */
public interface ITlkPaintTreeItem extends ITlkItem, ITlkPaintTree.SelectItem {

}
