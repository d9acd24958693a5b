package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.core.Utils;

/**
 * This is the element event superclass. It permits element listeners.
 * 
 * 
 */
public interface IElementEvent {

	IElement getElement();
	
	/**
	 * Check if there are cells from given types. The given cell types can be used as filter. The modification of
	 * fields is accepted as modification too.
	 * 
	 * @param types
	 *            the cell classes to proof to
	 * @return true if it has at least one modification of these types.
	 */
	default boolean hasModificationOf(Class<? extends ICell>... types) {
		// True only for modifier events with a cell of one of the given types; other event kinds
		// give false.
		if (this instanceof ElementModifierEvent && ((ElementModifierEvent) this).hasCell())
			return ((ElementModifierEvent) this).getCell().isInstance(types);
		return false;
	}

	/**
	 * Check if it contains cell type as cell, field, hierarchy or name modification. The given cell types can be used as filter.
	 * The modification of fields is accepted as modification too.
	 * 
	 * @param cell
	 *            the cell to proof to
	 * @return true if it has at least one modification of these types.
	 */
	default boolean hasModificationOf(ICell cell) {
		// True when the event's cell is the given cell or lies below it.
		if (this instanceof ElementModifierEvent && ((ElementModifierEvent) this).hasCell() && cell != null){
			ICell c = ((ElementModifierEvent) this).getCell();
			return c != null && c.isTribe(cell);
		}
		return false;
	}

	/**
	 * Check if it contains document type as name modification. These event types can be used as filter. The modification
	 * of fields is accepted as modification too.
	 * 
	 * @param document
	 *            the document to proof to
	 * @return true if it has at least one modification of these types.
	 */
	default boolean hasModificationOf(IDocument document) {
		if (this instanceof ElementModifierEvent && ((ElementModifierEvent) this).hasCell() && document != null){
			ICell c = ((ElementModifierEvent) this).getCell();
			// Compares against the document's cell, so a change anywhere in that cell tree
			// matches.
			ICell d = document.getCell();
			return c != null && c.isTribe(d);
		}
		return false;
	}

	/**
	 * Check if currently loading state. These event types can be used as filter.
	 * 
	 * @return true it loads
	 */
	default boolean isLoading(IDocument document) {
		// Identity comparison: the event element must be this exact document instance.
		if (this instanceof ElementLoadEvent && getElement() == document && document != null)
			return true;
		return false;
	}

	default boolean hasModificationOfName() {
		return this instanceof ElementModifierEvent && ((ElementModifierEvent) this).hasNameModifier();
	}

	/**
	 * Only field modifiers count; a null fieldName matches an event whose field name is null.
	 */
	default boolean hasModificationOfField(String fieldName) {
		if (this instanceof ElementModifierEvent && ((ElementModifierEvent) this).hasFieldModifier()) {
			return Utils.equals(fieldName, ((ElementModifierEvent) this).getFieldName());
		}
		return false;
	}

	default boolean hasModificationOfHierarchy() {
		if (this instanceof ElementModifierEvent && ((ElementModifierEvent) this).hasHierarchyModifier()) {
			return true;
		}
		return false;
	}

	/**
	 * Requires a hierarchy modifier that also carries a cell of one of the types.
	 */
	default boolean hasModificationOfHierarchy(Class<? extends ICell>... types) {
		if (this instanceof ElementModifierEvent && ((ElementModifierEvent) this).hasHierarchyModifier()) {
			return ((ElementModifierEvent) this).hasCell() && ((ElementModifierEvent) this).getCell().isInstance(types);
		}
		return false;
	}
}
