package de.brariro.toolkits.pattern.registry.colors;

import de.brariro.toolkits.pattern.registry.IRegistryObject;

/**
 * Interface for a registered color.
 * 
 *
 */
public interface IRegistryColor extends IRegistryObject {

  /**
   * Get the color.
   * 
   * @param rbgIntValue the RGB value.
   * 
   * @return the color.
   */
  Object getColor(int rbgIntValue);

  /**
   * Get the color.
   * 
   * @return the color.
   */
  Object getColor();

  /**
   * Get the RGB value.
   * 
   * @return the RGB value.
   */
  int getRgbInt();
}
