package de.brariro.toolkits.pattern.registry.images;

import de.brariro.toolkits.pattern.registry.IRegisteredObjects;

/**
 * Registered images registry.
 *
 */
public interface IRegisteredImages extends IRegisteredObjects<IRegistryImage> {

  /**
   * Add user image to the registry.
   * 
   * @param identifier Unique image identifier.
   * @param type Type like PNG.
   * @param data Image data.
   * @param useMemoryFileStore Flag to buffer data in memory.
   */
  void addEntry(String identifier, String type, String data, boolean useMemoryFileStore);

  /**
   * Add resource image to the registry.
   * 
   * @param bundleId Bundle id to look for the entry
   * @param identifier Unique image identifier.
   * @param allowOverride Flag to allow overriding an existing entry.
   */
  void addIdentifier(String bundleId, String identifier, boolean allowOverride);

  /**
   * Add resource image using a reference pointing to an existing entry.
   * 
   * @param identifier Unique image identifier.
   * @param reference Reference identifier.
   */
  void addReference(String identifier, String reference);

  /**
   * Get all user identifiers.
   * 
   * @return the identifiers.
   */

  String[] getAllUserIds();

  /**
   * Get shared image.
   * 
   * @param identifier Full identifier.
   * @return the image.
   */

  Object getSharedImage(String identifier);

  /**
   * Create the image.
   * 
   * @param identifier Full identifier.
   * @return the image.
   */

  Object createImage(String identifier);

  /**
   * Get the platform URI.
   * 
   * @param FULLID Full identifier.
   * @return the URI.
   */

  String getPlatformURI(String FULLID);
}
