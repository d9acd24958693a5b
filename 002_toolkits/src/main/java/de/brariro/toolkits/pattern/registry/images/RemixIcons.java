package de.brariro.toolkits.pattern.registry.images;

/**
 * Lookup values for remix icon images.
 * 
 *
 */
public class RemixIcons {
  /**
   * The remix icon names the toolkit refers to, each with the "ri-" prefix and mostly a "-line" or
   * "-fill" style suffix. The array is public and non-final like the one in Codicon.
   */
  public static String[] all = new String[] { "ri-command-line", "ri-download-2-line", "ri-download-cloud-line", "ri-folder-keyhole-line", "ri-history-line", "ri-home-line", "ri-key-fill", "ri-list-settings-line", "ri-menu-3-line", "ri-menu-add-line", "ri-menu-fold-3-line", "ri-menu-fold-line", "ri-menu-line", "ri-message-3-line", "ri-text-snippet", "ri-unsplash-fill", "ri-upload-2-line", "ri-upload-cloud-2-line", "ri-user-line" };
}
