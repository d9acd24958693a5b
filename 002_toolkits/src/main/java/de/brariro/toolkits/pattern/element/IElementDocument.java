package de.brariro.toolkits.pattern.element;

import java.util.Collections;
import java.util.List;

/**
 * The Interface IElementDocument.
 */
public interface IElementDocument extends IElementListener {
		
	
	/**
	 * The default returns the shared immutable empty list, so callers must not add to it.
	 * Implementations holding several elements override it.
	 */
	default List<IElement> getElements() { return Collections.EMPTY_LIST; }

	/**
	 * Gets the first element.
	 *
	 * @return the first element
	 */
	IElement getElement();

	/**
	 * Gets the element currently active.
	 *
	 * @return the active element
	 */
	IElement getActiveElement();

	/**
	 * Gets the supported elements.
	 *
	 * @return the supported elements
	 */
	@Deprecated
	List<IElement> getSupportedElements();

	/**
	 * Goto target.
	 *
	 * @param target the target
	 */
	void gotoTarget(Link target);
	
	/**
	 * Applies the passed modifiers to the given paths under a name. The force flag is passed to
	 * the implementation unchanged.
	 */
	void apply(String paths, String name, IElementModifier[] modifiers, boolean force);

}
