package de.brariro.toolkits.ui.part;

import de.brariro.toolkits.pattern.element.CellDescriptor;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.registry.AbstractRegisteredDescriptors;

public class PartDescriptors extends AbstractRegisteredDescriptors<ITlkPartDescriptor, ITlkPart>
{

  public PartDescriptors()
  {
    // After the registered parts are loaded, a dialog descriptor is added for every cell that
    // provides controls.
    super("de.brariro.toolkits.general.parts", PartDescriptor.class, true, false, "part");

    for( CellDescriptor cellDescriptor:Elements.cells){
    if( cellDescriptor.getControls()!=null)
      add(new CellDialogDescriptor(cellDescriptor));
    }

  }

  @Override
  public ITlkPartDescriptor get(String id)
  {
    // The fragment is removed before lookup. In shadow mode, ids that are not valid names are
    // resolved as preferences instead of registered descriptors.
    String purgedId = IElement.purgeFragment(id);
    if( preferences!=null && shadowMode && !IElement.isValidName(purgedId)){
      return preferences.get(purgedId,ITlkPartDescriptor.Preference.class);
    }else
    return super.get(purgedId);
  }

}
