package de.brariro.toolkits.pattern.registry.fonts;

import de.brariro.toolkits.pattern.registry.IRegistryObject;

/**
* A font entry for a font registry.
* see {@link IRegisteredFonts}
*/
public interface IRegistryFont extends IRegistryObject {

    /**
     * @returns the value or null
     */
    public String getValue();

    /**
     * @returns the font or null
     */
    public Object getFont();

}
