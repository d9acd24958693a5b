/*
 * Adds an integer version field to the information cell. An odd version disables most of the
 * cell's fields, and an odd version on the parent blocks removal.
 */
package de.brariro.toolkits.pattern.element.cells;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.information.IGroupedInformation;

import java.lang.reflect.Field;

public class VersionedInformationCell extends InformationCell implements IGroupedInformation {

  @FieldAnnotation(annotation = version.class, affects = "__ALL_FIELDS")
  public int version;

  public VersionedInformationCell() {
    super();
  }

  public boolean canBeRemoved(final ICell parent) {
    return (parent.getValueAsInt("version") & 1) == 0 && super.canBeRemoved(parent);
  }

  public boolean isFieldEnabled(final Field field) {
    // Evaluates as A || B || (C && D). With an even version every field is enabled. With an odd
    // one, enabled stays on, version stays on only if the superclass agrees, and all other fields
    // are off. Example: version 5 with field tags gives false.
    return (getValueAsInt("version") & 1) == 0 || "enabled".equals(field.getName()) || "version".equals(field.getName()) && super.isFieldEnabled(field);
  }

  // --------------------------------------------------------------------------
  // Subclasses
  // --------------------------------------------------------------------------
  static class version {
    public final static String label = I18n.General_Version;
    public final static String description = I18n.General_VersionDescription;
  }

}
