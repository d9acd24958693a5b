/*
 * Temporary elements count as bound, whatever state they hold, because isBound always returns
 * true.
 */
package de.brariro.toolkits.pattern.element.temp;

import de.brariro.toolkits.pattern.element.Element;

@SuppressWarnings("rawtypes")
public class AbstractTemporaryElement extends Element {

    @Override
    public boolean isBound() {
        return true;
    }
}
