/*
 * Decides whether a serializer applies to a given name by matching its own name pattern, then,
 * failing that, the patterns of enabled reader or writer configuration children. Each level
 * rebuilds its parsed filter list only when the pattern string changes, caching the last string it
 * parsed. Results follow a three-way code: 1 means a match, 0 means no pattern, and -1 means a
 * pattern is present but does not match.
 */
package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.filter.FilterExpression;
import de.brariro.toolkits.pattern.preferences.AbstractUpdatablePreferenceCell;
import de.brariro.toolkits.pattern.registry.AbstractRegistryObjectCell;
import de.brariro.toolkits.pattern.registry.IRegistryObject;

import java.util.List;

public class AbstractSerializerCell extends AbstractRegistryObjectCell {

  // FEATURES ---------------------------------------------------------------

  public java.lang.String namePattern;

  /**
   * Cache of the pattern last parsed into filterExpression; it is compared with namePattern to
   * detect changes.
   */
  private transient String currentNamePattern;
  private transient List<FilterExpression> filterExpression;

  // CONFIGURATIONS ---------------------------------------------------------

  public abstract static class AbstractSerializerConfiguration extends AbstractUpdatablePreferenceCell {

    public java.lang.String namePattern;

    private transient String currentNamePattern;
    private transient List<FilterExpression> filterExpression;

    public int isApplicable(String name) {
      if (!Utils.equals(namePattern, currentNamePattern)) {
        filterExpression = FilterExpression.createList((currentNamePattern = namePattern), 3);
      }
      // An absent or empty filter list means no pattern, reported as 0 rather than as a mismatch.
      if (filterExpression == null || filterExpression.isEmpty())
        return 0;
      return FilterExpression.matches(filterExpression, name, false) ? 1 : -1;

    }

  }
  
  public abstract static class AbstractReaderConfiguration extends AbstractSerializerConfiguration {
    // NOTHING TO DO
  }
  
  public abstract static class AbstractWriterConfiguration extends AbstractSerializerConfiguration {
    // NOTHING TO DO
  }

  @Override
  public boolean init(IRegistryObject object) {
    boolean result = super.init(object);
    if (object instanceof SerializerDescriptor) {
      // Copies the descriptor's pattern so that isApplicable matches against it; other objects
      // leave namePattern unchanged.
      namePattern = ((SerializerDescriptor) object).getNamePattern();
    }
    return result;
  }

  public int isApplicable(String name, Class<?> c) {

    if (!Utils.equals(namePattern, currentNamePattern)) {
      filterExpression = FilterExpression.createList((currentNamePattern = namePattern), 3);
    }
    int result = filterExpression == null || filterExpression.isEmpty() ? 0 :
      FilterExpression.matches(filterExpression, name, false) ? 1 : -1;
    
    if(result==1)
      return 1;
    
    // pick the configuration type matching the requested serializer kind
    Class<? extends AbstractSerializerConfiguration> cc=c== ICellSerializer.ICellWriter.class ? AbstractWriterConfiguration.class:  c== ICellSerializer.ICellReader.class ? AbstractReaderConfiguration.class : null;
    
    // Only a child returning 1 ends the search; children returning 0 or -1 leave the own result in
    // place, so own -1 plus child -1 gives -1.
    for (AbstractSerializerConfiguration cell : getChildren(cc)) {
      if (cell.enabled) {
        int cresult = cell.isApplicable(name);
        if (cresult == 1)
          return 1;
      }
    }

    return result;

  }

}
