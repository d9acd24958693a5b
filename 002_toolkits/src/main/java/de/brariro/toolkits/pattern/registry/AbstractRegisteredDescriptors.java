/*
 * Registry of descriptors keyed by id, each able to report and instantiate a class of type F.
 * Lookups by id or by class walk the registered descriptors. select builds a
 * RegisteredContentInformation that lists the descriptors passing its filters and rebuilds itself
 * when it gets a new event.
 */
package de.brariro.toolkits.pattern.registry;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.information.GroupedInformation;
import de.brariro.toolkits.pattern.information.GroupedInformations;
import de.brariro.toolkits.pattern.information.IGroupedInformation;
import de.brariro.toolkits.pattern.information.IGroupedInformations;
import de.brariro.toolkits.pattern.information.IInformationGroup;

public class AbstractRegisteredDescriptors<E extends IRegistryDescriptor<F>, F> extends RegisteredObjects<E> implements IRegisteredDescriptors<E, F> {

  Class<? extends IRegistryDescriptor> descriptorClazz;

  public AbstractRegisteredDescriptors(String id, Class<? extends IRegistryDescriptor> descriptorClazz, boolean loadFromRegistry, boolean usePreferences, String... exclusions) {
    // The superclass gets false in place of loadFromRegistry, and loadObjects is called below only
    // after descriptorClazz has been assigned.
    super(id, false, usePreferences, exclusions);

    this.descriptorClazz = descriptorClazz;
    if (loadFromRegistry)
      loadObjects();

  }

  public AbstractRegisteredDescriptors(String id, Class<? extends IRegistryDescriptor> descriptorClazz, boolean loadFromRegistry, boolean usePreferences) {
    this(id, descriptorClazz, loadFromRegistry, usePreferences, (String[]) null);
  }

  public AbstractRegisteredDescriptors(String id, boolean loadFromRegistry, boolean usePreferences) {
    this(id, null, loadFromRegistry, usePreferences, (String[]) null);
  }

  @Override
  public E createObject(IRegistry registry) {
    E descriptor = null;
    try {
      // Creates the object through the no-argument constructor; if instantiation or access fails,
      // the exception is dropped and null is returned.
      descriptor = (E) descriptorClazz.newInstance();
    } catch (InstantiationException | IllegalAccessException e) {
    }
    return descriptor;
  }

  @Override
  public Class<? extends F> getClazz(String name) {
    if (containsId(name)) {
      return get(name).getClazz();
    } else {
      return null;
    }
  }

  @Override
  public String getId(Class<? extends ICell> wantedClass) {
    for (IRegistryDescriptor descriptor : getAll()) {
      if (descriptor.getClazz() != null) {
        if (descriptor.getClazz().equals(wantedClass)) {
          return descriptor.getId();
        }
      }
    }
    return "";
  }

  @Override
  public F newInstance(String name) {
    if (containsId(name)) {
      return get(name).newInstance();
    } else {
      return null;
    }
  }

  public ContentInformation select(String nullLabel, boolean onlyEnabled, Object element, Object context, Class<? extends IRegistryDescriptor.DescriptedObject> referencedClass) {
    return new RegisteredContentInformation(nullLabel, onlyEnabled, element, context, referencedClass);
  }

  public class RegisteredContentInformation extends GroupedInformations<IGroupedInformation, IInformationGroup> implements ContentInformation {

    boolean initial;

    IElementEvent lastEvent;

    String addNull;

    boolean enabledOnly;

    Object supports;

    Object supportContext;

    Class<?> cls;

    public RegisteredContentInformation(String nullLabel, boolean onlyEnabled, Object element, Object context, Class<?> clazz) {
      addNull = nullLabel;
      enabledOnly = onlyEnabled;
      supports = element;
      supportContext = context;
      cls = clazz;
      // Fills the list at once because initial is still false; a later update(null) then returns
      // false without rebuilding.
      update(null);
    }

    public boolean isAffected(IElementEvent event) {
      return event != null && event.hasModificationOf(AbstractRegisteredDescriptors.this.getPreferences());
    }

    public boolean update(IElementEvent event) {
      // Rebuilds when the list was never built or when the event is a different object from the
      // last one; passing the same event reference again returns false.
      if (!initial || lastEvent != event) {
        clear();
        if (addNull != null) {
          // When a null label is given, an entry carrying it goes first in the default group,
          // ahead of every descriptor.
          add(new GroupedInformation(IGroupedInformations.DEFAULT_GROUP, null, addNull, null));
        }
        for (IRegistryDescriptor descriptor : AbstractRegisteredDescriptors.this.getAll()) {
          if (descriptor != null) {
            // Filters in turn: disabled descriptors are dropped when enabledOnly is set,
            // descriptors not supporting the element are dropped when an element is given, and
            // descriptors whose class is not assignable to cls are dropped when cls is set. For
            // example, with cls Number an Integer descriptor passes and a String one does not.
            if (!enabledOnly || descriptor.isEnabled()) {
              if (supports == null || descriptor.supports(supports, supportContext)) {
                if (cls == null || cls.isAssignableFrom(descriptor.getClazz())) {
                  add(descriptor);
                }
              }
            }
          }
        }
        initial = true;
        lastEvent = event;
        return true;
      }
      return false;
    }

  }
}
