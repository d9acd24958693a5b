/*
 * Stores the RGB value of a registered color as an annotated preference field and hands the
 * conversion of that integer into a color object to the registry object it was initialized with.
 * init copies the registry object's RGB value, or -1 when that object is not a color, into
 * colorRgb. Both getColor variants then ask the same registry object to build the color and return
 * null when it is not a color. Call init first, because colorRgb stays 0 until then.
 */
package de.brariro.toolkits.pattern.registry.colors;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.preferences.registry.AbstractSingletonPreference;
import de.brariro.toolkits.pattern.registry.IRegistryObject;

/**
 * Preferences for a registered color.
 * 
 *
 */
public class AbstractColorPreference extends AbstractSingletonPreference implements IRegistryColor {

  /**
   * Supplies the label and description constants that the FieldAnnotation on colorRgb points to;
   * both use the same I18n text.
   */
  static class colorRgb {
    public static final String label = I18n.General_Color;
    public static final String description = I18n.General_Color;
  };

  /**
   * Type holder of the preference.
   *
   */
  public interface ColorPreferenceHolder extends ICell {
  };

  /**
   * The color.
   */
  @FieldAnnotation(annotation = colorRgb.class)
  public int colorRgb;

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean init(IRegistryObject ro) {
    super.init(ro);
    // -1 marks a registry object that is not a color; getRgbInt then returns -1 as well.
    this.colorRgb = ro instanceof IRegistryColor ? ((IRegistryColor) ro).getRgbInt() : -1;
    return true;
  }


  @Override
  public Object getColor(int newRgbValue) {
    IRegistryObject ro = getRegistryObject();
    return ro instanceof IRegistryColor ? ((IRegistryColor) ro).getColor(newRgbValue) : null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object getColor() {
    IRegistryObject ro = getRegistryObject();
    // Builds the color from the stored colorRgb rather than from the registry object's own value,
    // so a value edited in this preference is what gets shown.
    return ro instanceof IRegistryColor ? ((IRegistryColor) ro).getColor(this.colorRgb) : null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getRgbInt() {
    return this.colorRgb;
  }

}
