/*
 * Base for the paint-tree items, tying each one to its owning TlkPaintTree through the inherited
 * container field. Dispose clears that reference before the superclass runs, after which hasTree
 * is false and getControl returns null. The selection predicates test the concrete subclass and
 * exclude disposed items. The class also holds a colour index whose setter sends a Color message
 * only on change.
 */
package de.brariro.impulse.painttree.control.html;

import de.brariro.impulse.painttree.ITlkPaintTreeItem;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.ui.tlk.controls.html.TlkItem;

public abstract class TlkPaintTreeItem extends TlkItem implements ITlkPaintTreeItem {
	public final static String ITEM = "ITEM";
	protected int colorIdx;

	public TlkPaintTreeItem(TlkPaintTree tree, int idx) {
		super(tree, idx);

	}

	public TlkPaintTreeItem(TlkPaintTree tree, TlkPaintTreeItem parent, int idx) {
		super(tree, parent, idx);

	}

	@Override
	public boolean isDisposed() {
		return super.isDisposed();
	}

	@Override
	public void dispose() {
		// The tree reference is dropped here, so subclasses that must notify the tree do so before
		// delegating to this method.
		this.container = null;
		super.dispose();
	}

	public boolean hasTree() {
		return container != null;
	}

	@Override
	public TlkPaintTree getControl() {
		return (TlkPaintTree) container;
	}

	@Override
	public TlkPaintTreeItem item() {
		return this;
	}

	public Object object() {
		return this;
	}

	public boolean isRowItemSelection() {
		return (this instanceof TlkPaintTreeRow && !isDisposed());
	}

	public boolean isCursorItemSelection() {
		return (this instanceof TlkPaintTreeCursor && !isDisposed());
	}

	public boolean isAxisItemSelection() {
		return (this instanceof TlkPaintTreeAxis && !isDisposed());
	}

	abstract public boolean isVisible();

	public String getDescription() {
		// The description is whatever text column 1 holds.
		return getText(1);
	}

	public final int getColorIdx() {
		return colorIdx;
	}

	public final boolean setColorIdx(int idx) {
		if (!Utils.equals(colorIdx, idx)) {
			colorIdx = idx;
			chSend("Color", idx);
			return true;
		}
		return false;
	}

	@Override
	public int getStyle() {
		return super.getStyle();
	}

}
