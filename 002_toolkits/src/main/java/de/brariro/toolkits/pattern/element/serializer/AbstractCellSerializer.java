/*
 * Holds an optional id, set only by the one-argument constructor and returned unchanged by getId.
 */
package de.brariro.toolkits.pattern.element.serializer;

public class AbstractCellSerializer implements ICellSerializer {

  // CONSTRUCTORS -----------------------------------------------------------
  protected String id;

  public AbstractCellSerializer() {
  }

  public AbstractCellSerializer(String id) {
    this.id = id;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getConfigurationName() {
    // No configuration name is reported; always null here.
    return null;
  }

}
