/*
 * Adapts an ICell to the element API, delegating name, cover and parent lookups to the wrapped
 * cell, with defaults when no cell is held.
 */
package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.core.Assert;

/**
 * Default implementation of a element for a cell.
 *
 */
public class CellElement extends Element {

	protected ICell cell;

	public CellElement(ICell cell) {
		this.cell = cell;
	}

	@Override
	public String getName() {
		if (cell != null)
			return cell.getName();
		else
			return "";
	}

	@Override
	public boolean isBound() {
		// Bound only with a cell, cover and parent; the answer then comes from the cover's own
		// cell element, so it resolves recursively through covers.
		if (cell == null || cell.getCover() == null || (cell.getParent() == null))
			return false;
		return cell.getCover().getCell().getElement().isBound();
	}

	@Override
	public void unBind(boolean recursive) {
		super.unBind(recursive);
		if (cell != null && cell.getParent() != null)
			cell.getParent().removeChild(cell);
	}

	public void unBind(ICell cell) {
		// Clears the reference only when the given cell is the held one, by identity.
		if (this.cell == cell)
			this.cell = null;
	}

	@Override
	public void bind(IElement container) {
		super.bind(container);
	}

	@Override
	public boolean isCell() {
		return true;
	}

	@Override
	public boolean hasCell() {
		if (cell != null)
			return true;
		return false;
	}

	@Override
	public IElement getContainer() {
		// Fails when unbound, which also guards the parent dereference below.
		Assert.isTrue(isBound());
		return cell.getParent().getElement();
	}

	@Override
	public ICell getCell() {
		return cell;
	}

	@Override
	public ICover getCover() {
		if (cell != null)
			return cell.getCover();
		return null;
	}

	@Override
	public boolean hasCover() {
		if (getCover() != null)
			return true;
		return false;
	}

}
