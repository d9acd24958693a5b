/*
 * Declares a callback interface whose one method receives an ElementModifierEvent.
 */
package de.brariro.toolkits.pattern.element;

public interface IElementModifierListener {

	void modifierNotification(ElementModifierEvent event);

}
