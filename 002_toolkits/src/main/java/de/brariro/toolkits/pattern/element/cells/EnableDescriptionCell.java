/*
 * Adds an enabled flag to the description cell and reports it through IEnabled.
 */
package de.brariro.toolkits.pattern.element.cells;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.general.IEnabled;

public class EnableDescriptionCell extends DescriptionCell implements IEnabled {

  /**
   * Defaults to true, so a new cell counts as enabled until the field is cleared.
   */
  @FieldAnnotation(annotation = enabled.class)
  public boolean enabled = true;

  public EnableDescriptionCell() {
    super();
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  // --------------------------------------------------------------------------
  // Subclasses
  // --------------------------------------------------------------------------
  static class enabled {
    /**
     * Label and description text referred to by the enabled field's annotation.
     */
    public final static String label = I18n.General_Enable;
    public final static String description = I18n.General_EnableDescription;
  }

}
