/*
 * Base for command handlers that keep a list of elements; the list starts null until a subclass
 * assigns it.
 */
package de.brariro.toolkits.ui.handler;

import de.brariro.toolkits.pattern.element.IElement;

import java.util.List;

public abstract class ElementCommandHandler implements ICommandHandler {

  protected List<IElement> elements;


}
