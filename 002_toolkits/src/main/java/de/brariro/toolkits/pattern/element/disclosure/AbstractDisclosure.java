/*
 * Base disclosure that reads its short label and comma-separated cell types from the registry and
 * supports no formats by itself. Format checks, comparison and default classification all depend
 * on getFormats, so a subclass turns them on by returning format bits and overriding the cell
 * disclose method. In this class every disclose call yields null.
 */
package de.brariro.toolkits.pattern.element.disclosure;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.classifier.ExactStringClassifier;
import de.brariro.toolkits.pattern.classifier.IClassification;
import de.brariro.toolkits.pattern.classifier.IClassifier;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.provider.IContext;
import de.brariro.toolkits.pattern.registry.AbstractRegistryObject;
import de.brariro.toolkits.pattern.registry.IRegistry;

import java.util.List;

public class AbstractDisclosure extends AbstractRegistryObject implements IDisclosure {

  protected String shortLabel;

  protected String[] cellTypes;

  public AbstractDisclosure() {
    super();
  }

  @Override
  public boolean init(final IRegistry registry) {
    // A failed superclass init stops before any attribute is read; a null registry still counts as
    // success and leaves both fields null.
    if (!super.init(registry))
      return false;
    if (registry != null) {
      shortLabel = registry.getAttribute("shortLabel");
      cellTypes = Utils.decommarize(registry.getAttribute("cellType"));
    }
    return true;
  }

  @Override
  public String[] getCellTypes() {
    return cellTypes;
  }

  @Override
  public String getShortLabel() {
    // Falls back to the inherited label when no shortLabel attribute was given.
    return shortLabel != null ? shortLabel : label;
  }

  @Override
  public int getFormats() {
    return 0;
  }

  @Override
  public String getUnit() {
    return "";
  }

  @Override
  public boolean supports(final Object type, final Object source) {
    if (type instanceof Integer) {
      // The requested formats are a bit mask checked against getFormats, and any non-Integer type
      // is unsupported. Example: formats 0x09 (string and integer) accept 0x08 but not 0x10.
      return (((Integer) type).intValue() & this.getFormats()) != 0;
    }
    return false;
  }

  @Override
  public Object disclose(IElement element, int ofType, Object source, IContext monitor) {
    // Only bound cell elements reach the cell overload, with a null reason; anything else
    // discloses nothing.
    if (element.isBound() && element.isCell()) {
      return disclose(element.asCell(), ofType, null, monitor);
    } else
      return null;
  }

  @Override
  public Object disclose(ICell cell, int ofType, Object reason, IContext monitor) {
    return null;
  }

  @Override
  public int compare(IElement element1, IElement element2, int ofType, IContext context) {
    // Tries integer, then double, then string, each only when supported. A value of the wrong kind
    // counts as 0 or the empty string, and any exception moves on to the next format. Example:
    // integer support with disclosed values 5 and null compares 5.0 with 0.0. When no format
    // applies, hash codes are compared.
    if ((getFormats() & FORMAT_INTEGER) != 0) {
      try {
        Object o1 = disclose(element1, FORMAT_INTEGER, null, context);
        Object o2 = disclose(element2, FORMAT_INTEGER, null, context);
        if (!(o1 instanceof Number))
          o1 = Integer.valueOf(0);
        if (!(o2 instanceof Number))
          o2 = Integer.valueOf(0);
        return Utils.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue(), ofType);
      } catch (Throwable e) {
      }
    }
    if ((getFormats() & FORMAT_DOUBLE) != 0) {
      try {
        Object o1 = disclose(element1, FORMAT_DOUBLE, null, context);
        Object o2 = disclose(element2, FORMAT_DOUBLE, null, context);
        if (!(o1 instanceof Number))
          o1 = Integer.valueOf(0);
        if (!(o2 instanceof Number))
          o2 = Integer.valueOf(0);
        return Utils.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue(), ofType);
      } catch (Throwable e) {
      }
    }
    if ((getFormats() & FORMAT_STRING) != 0) {
      try {
        Object o1 = disclose(element1, FORMAT_STRING, null, context);
        Object o2 = disclose(element2, FORMAT_STRING, null, context);
        if (!(o1 instanceof String))
          o1 = "";
        if (!(o2 instanceof String))
          o2 = "";
        return Utils.compare((String) o1, (String) o2, ofType);
      } catch (Throwable e) {
      }
    }
    return Utils.compare(element1.hashCode(), element2.hashCode(), ofType);
  }

  @Override
  public List<IClassification> classifyDefault(final List<ICell> sources, final Object source, final IContext monitor) {
    // Only disclosures with string support get exact-string classification; the others return the
    // EMPTY constant.
    if ((getFormats() & FORMAT_STRING) != 0)
      return new ExactStringClassifier().classify(sources, this, source, null);
    else
      return IClassifier.EMPTY;
  }

}
