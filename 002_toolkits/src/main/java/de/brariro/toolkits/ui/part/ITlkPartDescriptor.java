/*
 * Declares what a part descriptor in the registry reports: whether it is a dialog, view or editor,
 * its cell types, menu, toolbar, context ids and multiplicity. The default newInstance methods
 * hand constructor parameter types and arguments to the registry's newInstance, then copy the
 * descriptor's information into the new part. Object preferences forward creation to their
 * registry object.
 */
package de.brariro.toolkits.ui.part;

import de.brariro.toolkits.pattern.registry.IRegistryDescriptor;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;

public interface ITlkPartDescriptor extends IRegistryDescriptor<ITlkPart>
{

  boolean isDialog();

  String[] getCellTypes();

  String getMenuId();

  String getToolbarId();

  String[] getContextIds();

  int getMultiplicity();

  boolean isView();

  boolean isEditor();

  default ITlkPart newInstance(ITlkPartContainer.ITlkPartSession partContainer, int viewMode)
  {
    ITlkPart part = newInstance(new Class<?>[]{ITlkPartContainer.ITlkPartSession.class, int.class}, new Object[]{partContainer, viewMode});
    // A null result skips setInformation and is returned as is.
    if (part != null)
      part.setInformation(this);
    return part;
  }

  default ITlkPart newInstance(ITlkPartContainer partContainer, int viewMode)
  {
    ITlkPart part = newInstance(new Class<?>[]{ITlkPartContainer.class, int.class}, new Object[]{partContainer, viewMode});
    if (part != null)
      part.setInformation(this);
    return part;
  }

  interface Preference extends ITlkPartDescriptor, IRegistryDescriptor.Preference<ITlkPart>
  {
  }

  interface ObjectPreference extends Preference, ITlkPartDescriptor, IRegistryDescriptor.SingletonPreference<ITlkPart>
  {
    @Override
    default ITlkPart newInstance(ITlkPartContainer.ITlkPartSession partContainer, int viewMode)
    {
      // The information copied onto the part comes from the registry object's descriptor, not from
      // this preference.
      return ((ITlkPartDescriptor) getRegistryObject()).newInstance(partContainer, viewMode);
    }

    @Override
    default ITlkPart newInstance(ITlkPartContainer partContainer, int viewMode)
    {
      return ((ITlkPartDescriptor) getRegistryObject()).newInstance(partContainer, viewMode);
    }
  }

  interface ScriptedPreference extends Preference, ITlkPartDescriptor, IRegistryDescriptor.MultitonPreference<ITlkPart>
  {
  }

  interface Configuration extends IRegistryDescriptor.Configuration
  {

  }

}
