/*
 * Registered descriptors with class lookup and instantiation by id, plus reverse lookup from a
 * cell class to its id.
 */
package de.brariro.toolkits.pattern.registry;

import de.brariro.toolkits.pattern.element.ICell;

public interface IRegisteredDescriptors<E extends IRegistryDescriptor<F>, F> extends IRegisteredObjects<E> {

  public Class<? extends F> getClazz(String id);

  public String getId(Class<? extends ICell> wantedClass);

  public F newInstance(String id);

}
