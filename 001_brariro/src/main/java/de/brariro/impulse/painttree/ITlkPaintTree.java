package de.brariro.impulse.painttree;

import de.brariro.impulse.samples.axis.IDomainAxis;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.toolkits.ui.tlk.controls.ITlkListener;
import de.brariro.toolkits.ui.tlk.controls.ITlkTreeBase;

/**
 * A tree whose rows paint samples over a shared domain axis, with cursors and axis items.
 */
public interface ITlkPaintTree extends ITlkTreeBase<ITlkPaintTreeRow, ITlkPaintTree.SelectItem> {

	/**
	 * What can be selected in a paint tree.
	 */
	public interface SelectItem {

		/**
		 * ITlkPaintTreeItem extends SelectItem, so rows, cursors and axis items can all be
		 * selected.
		 */
		ITlkPaintTreeItem item();

	}

	/**
	 * How a samples row is painted.
	 */
	public interface PaintStyle {

		/**
		 * The diagram type.
		 */
		int getType();

	}

	/**
	 * Creates a row of the type (ITlkPaintTreeSamples or ITlkPaintTreeFolder) under the parent, a
	 * root row for a null parent.
	 */
	<T extends ITlkPaintTreeRow> T create(Class<T> type, ITlkPaintTreeRow parent, int index);

	/**
	 * Creates a root row, a cursor (ITlkPaintTreeCursor) or an axis item (ITlkPaintTreeAxis).
	 */
	<T extends ITlkPaintTreeItem> T create(Class<T> type, int index);

	ITlkPaintTreeRow getTreeItem();

	ITlkPaintTreeTheme getTheme();

	ITlkPaintTreeCursor getActiveCursor();

	void setActiveCursor(ITlkPaintTreeCursor cursor, boolean show);

	/**
	 * Never null: without an active axis this is Axes.unknownAxis.
	 */
	IDomainAxis getActiveDomainAxis();

	void setActiveAxis(ITlkPaintTreeAxis axisItem, String classifier);

	/**
	 * Each on* method registers one listener of the matching nested type.
	 */
	void onActiveCursorChanged(IActiveCursorChangedListener listener);

	void onCursorModified(ICursorModifiedListener listener);

	void onGeometryModified(IGeometryModifiedListener listener);

	void onItemResize(IItemResizeListener listener);

	void onActiveDomainAxisChanged(IActiveDomainAxisChangedListener listener);

	void onDomainAxisModified(IDomainAxisModifiedListener listener);

	void onActiveHoverChangeRequested(IActiveHoverChangeRequestedListener listener);

	public interface IActiveCursorChangedListener extends ITlkListener {
		void handle(ITlkPaintTreeCursor cursor);
	}

	/**
	 * value is the delta while temp (dragging), else the new position.
	 */
	public interface ICursorModifiedListener extends ITlkListener {
		void handle(ITlkPaintTreeCursor cursor, DomainValue value, boolean temp, ITlkPaintTreeRow row, int x, int y);
	}

	public interface IGeometryModifiedListener extends ITlkListener {
		void handle(int treeWidth, int panelWidth);
	}

	public interface IItemResizeListener extends ITlkListener {
		void handle(ITlkPaintTreeRow row, int width, int height);
	}

	/**
	 * This has the same signature as IDomainAxisModifiedListener, but the two are registered
	 * separately and told on different events.
	 */
	public interface IActiveDomainAxisChangedListener extends ITlkListener {
		void handle(ITlkPaintTreeAxis axisItem, IDomainAxis axis);
	}

	public interface IDomainAxisModifiedListener extends ITlkListener {
		void handle(ITlkPaintTreeAxis axisItem, IDomainAxis axis);
	}

	public interface IActiveHoverChangeRequestedListener extends ITlkListener {
		void handle(ITlkPaintTreeRow row, DomainValue position, int x, int y);
	}

}
