/*
 * Registry of font entries, adding lookups by id for a font's string value and its font object.
 */
package de.brariro.toolkits.pattern.registry.fonts;

import de.brariro.toolkits.pattern.registry.IRegisteredObjects;

/**
 * A fonts registry.
 */
public interface IRegisteredFonts extends IRegisteredObjects<IRegistryFont> {

    public String getValue(String id);

    /**
     * The font comes back as a plain Object, so callers must cast it to the font type they expect.
     */
    public Object getFont(String id);

}
