package de.brariro.toolkits.pattern.registry.images;

import de.brariro.toolkits.pattern.registry.IRegistryObject;

/**
 * Interface for a registered image.
 * 
 *
 */
public interface IRegistryImage extends IRegistryObject {

  /** True if the image is empty */
  boolean isEmpty();

  /** True if is a user provided entry */
  boolean isUser();

  /** True if is user entry or a resource entry */
  boolean isEntry();

  /** The bundle identifier of the resource */
  String getBundleId();

  /** The entry name */
  String getEntry();

  /**
   * Get the shared image.
   * 
   * @return the image.
   */
  Object getSharedImage();

  /**
   * Create image.
   * 
   * 
   * @return the image.
   */
  Object createImage();

  /**
   * Get platform URI.
   * 
   * @return the URI.
   */
  String getPlatformURI();

  /**
   * Get image data.
   * 
   * @return the data.
   */
  byte[] getData();

  /**
   * Get the data type.
   * 
   * @return the type.
   */
  int getDataType();

}
