/*
 * Holds localized UI strings as public static fields that Eclipse NLS fills from the bundle named
 * by BASE_NAME when the class is first loaded, so each field name must match a key in that bundle.
 */
package de.brariro.toolkits.ui.i18n;

import org.eclipse.osgi.util.NLS;

public class I18n extends de.brariro.toolkits.general.i18n.I18n {

  private static final String BASE_NAME = "de.brariro.toolkits.ui.i18n.i18n";

  public static String General_Bookmark;

  public static String General_AddBookmark;

  public static String General_Task;

  public static String General_AddTask;

  public static String General_Annotation;

  public static String General_AddAnnotation;

  public static String Filter_Info;


  static {
    // initialize resource bundle
    NLS.initializeMessages(BASE_NAME, I18n.class);
  }

}
