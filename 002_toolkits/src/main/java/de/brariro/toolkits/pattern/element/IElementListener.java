package de.brariro.toolkits.pattern.element;

/**
 * This is the element listener superclass. It permits element listeners.
 * 
 * 
 */
public interface IElementListener {

	/**
	 * Notify the listener about change of the element.
	 * 
	 * @param event
	 */
	void elementAboutToBeModified(ElementModifierEvent event);
	/**
	 * Notify the listener about change of the element.
	 * 
	 * @param event
	 */
	void elementModified(ElementModifierEvent event);

	/**
	 * Notify the listener about reset of the element.
	 */

	void elementResetted(IElement element);

	/**
	 * Notify the listener about saving of the document.
	 * 
	 * @param event
	 */

	default void elementSaving(ElementSaveEvent event) {
	}

	/**
	 * Notify the listener about saving of the document.
	 * 
	 * @param event
	 */

	void elementSaved(ElementSaveEvent event);

	/**
	 * Notify the listener about loading of the document.
	 * 
	 * @param event
	 */

	void elementLoading(ElementLoadEvent event);

	/**
	 * Notify the listener about loaded of the document.
	 * 
	 * @param event
	 */

	void elementLoaded(ElementLoadEvent event);

	/**
	 * Notify the listener about binding the element.
	 */

	void elementBound(IElement element);

	/**
	 * Notify the listener about to unbind the element.
	 */

	void elementAboutToUnbind(IElement element, boolean doNotify);

	/**
	 * Notify the listener about being an editor.
	 */

	boolean isEditor(IElement element);
	/**
	 * Notify the listener about being a viewer.
	 */

	boolean isViewer();
}
