package de.brariro.toolkits.pattern.registry.colors;

import de.brariro.toolkits.pattern.registry.IRegisteredObjects;

/**
 * Registered colors registry.
 *
 */
public interface IRegisteredColors extends IRegisteredObjects<IRegistryColor> {

  /**
   * Get the color.
   * 
   * @param identifier Color identifier.
   * @return the color.
   */
  Object getColor(String identifier);

  /**
   * 
   * Get the RGB value.
   * 
   * @param identifier Color identifier.
   * @return the RGB value.
   */
  public int getRgbInt(String identifier);

}
