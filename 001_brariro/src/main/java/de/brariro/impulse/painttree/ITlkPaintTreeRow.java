package de.brariro.impulse.painttree;

import de.brariro.impulse.samples.axis.IDomainAxis;
import de.brariro.toolkits.ui.tlk.controls.ITlkTreeItemBase;

/**
 * A row of a paint tree.
 */
public interface ITlkPaintTreeRow extends ITlkPaintTreeItem, ITlkTreeItemBase<ITlkPaintTreeRow, ITlkPaintTreeRow> {

	/**
	 * Paints the value of a row at the active cursor.
	 */
	public interface ITlkPaintTreeActiveValue {
	}

	/**
	 * Rows of a diagram type may be combined into one when the type paints on the shared domain
	 * axis: any type but none (0) and 8, which has no domain axis.
	 */
	public static boolean isCombinable(int diagramType) {
		// For example, 0 and 8 give false, while 1 and 7 give true; negative types are never
		// combinable.
		return diagramType > 0 && diagramType != 8;
	}

	/**
	 * Never null: Axes.unknownAxis when the row has no axis.
	 */
	IDomainAxis getDomainAxis();

	/**
	 * The axis item whose domain axes the row paints on.
	 */
	boolean setAxis(ITlkPaintTreeAxis axisItem);

}
