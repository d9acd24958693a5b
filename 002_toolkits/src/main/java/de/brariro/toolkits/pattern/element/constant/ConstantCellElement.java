/*
 * Constant element standing for an ICell. The constructors reuse the cover of the cell's document
 * when it has one and otherwise build a new Cover from the cell. Either cover is bound to this
 * element during construction.
 */
package de.brariro.toolkits.pattern.element.constant;

import de.brariro.toolkits.pattern.element.Cover;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.IDocument;

public class ConstantCellElement extends AbstractTypedElement {

	protected transient String name;
	protected transient ICell cell;

	public ConstantCellElement(int type, ICell cell) {
		// The name comes from the cell, so a null cell throws here before anything else.
		super(cell.getName(), type);
		this.cell = cell;
		// Reuses the cover of the cell's document or wraps it in a new Cover, bound to this element
		// either way.
		IDocument document = cell.getDocumentContainer();
		if (document != null && document.hasCover())
			cover = document.getCover().bind(this);
		else
			cover = new Cover(cell).bind(this);
	}

	public ConstantCellElement(int type, String name, ICell cell) {
		super(name, type);
		this.cell = cell;
		// Same cover choice as the other constructor, with the given name in place of the cell's.
		IDocument document = cell.getDocumentContainer();
		if (document != null && document.hasCover())
			cover = document.getCover().bind(this);
		else
			cover = new Cover(cell).bind(this);
	}

	public boolean hasCell() {
		if (cell != null) {
			return true;
		}
		return false;
	}

	public ICell getCell() {
		return cell;
	}

	public ICover getCover() {
		// Null whenever there is no cell, even if a cover was set.
		return cell != null ? cover : null;
	}

	public boolean hasCover() {
		if (getCover() != null) {
			return true;
		}
		return false;
	}

}
