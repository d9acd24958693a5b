package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.pattern.registry.RegisteredObjects;

/**
 * Provides access to all element provider extensions, which may be used to register elements.
 */
public class ElementProviders extends RegisteredObjects<IElementProvider.IRegisteredElementProvider> {

    /**
     * Default Constructor
     */
    public ElementProviders() {
        // Providers registered under this id are loaded eagerly, at construction.
        super("de.brariro.toolkits.general.provider", false, false);
        loadObjects();
    }

}
