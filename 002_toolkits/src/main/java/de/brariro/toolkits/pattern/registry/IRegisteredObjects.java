/*
 * Collection contract for registered objects, with enabled and base-id views, preference and
 * configuration lookup by id, and a ContentInformation list that rebuilds on events. The listener
 * helpers attach to the shared preferences cell.
 */
package de.brariro.toolkits.pattern.registry;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.element.IElementListener;
import de.brariro.toolkits.pattern.information.IGroupedInformation;
import de.brariro.toolkits.pattern.information.IGroupedInformations;
import de.brariro.toolkits.pattern.information.IInformationGroup;
import de.brariro.toolkits.pattern.information.IInformations;

import java.util.Collection;
import java.util.Iterator;

public interface IRegisteredObjects<E extends IRegistryObject> extends IInformations<E> {

  public String[] getAllEnabledIds();

  public Collection<E> getAllEnabled();

  public Collection<E> getAllWithBaseId(String id);

  public ICell getPreferences();

  public IRegistryObject.Preference getPreferences(String id);

  public IRegistryObject.Configuration getConfiguration(String id1, String id2);

  public IRegistryObject.Configuration getConfiguration(String id);

  public IRegistryObject.RegistryCell getRegistryCell(String id);

  /**
   * Registers the listener only when the preferences cell exists and is bound; otherwise nothing
   * is added, and removal below behaves the same way.
   */
  public default void addPreferenceListener(IElementListener listener) {
    ICell preferences = getPreferences();
    if (preferences != null && preferences.isBound()) {
      preferences.addListener(listener);
    }
  }

  public default void removePreferenceListener(IElementListener listener) {
    ICell preferences = getPreferences();
    if (preferences != null && preferences.isBound()) {
      preferences.removeListener(listener);
    }
  }

  public Collection<E> getAllObjects();

  public String[] getAllObjectsIds();

  public Iterator<E> objectIterator();

  public E getObject(String id);

  /**
   * Grouped selection list, where isAffected tells whether an event touches its source and update
   * returns true only when the list was rebuilt.
   */
  public interface ContentInformation extends IGroupedInformations<IGroupedInformation, IInformationGroup> {

    public boolean isAffected(IElementEvent event);

    public boolean update(IElementEvent event);

  }

}
