/*
 * Registers part descriptors of class PartDescriptor under the parts registry id. It adds a
 * CellDialogDescriptor for each cell in Elements.cells that provides controls, and synchronizes
 * preference cells into a "parts" document. get strips the fragment from the id before the lookup.
 */
package de.brariro.toolkits.ui.part;

import de.brariro.toolkits.pattern.element.Cell;
import de.brariro.toolkits.pattern.element.CellDescriptor;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.constant.ConstantCellElement;
import de.brariro.toolkits.pattern.registry.AbstractRegisteredDescriptors;
import de.brariro.toolkits.pattern.registry.RegistryObjectCellSynchronizer;

public class PartDescriptors extends AbstractRegisteredDescriptors<ITlkPartDescriptor, ITlkPart>
{

  public PartDescriptors()
  {
    super("de.brariro.toolkits.general.parts", PartDescriptor.class, true, false, "part");

    for( CellDescriptor cellDescriptor:Elements.cells){
    if( cellDescriptor.getControls()!=null)
      add(new CellDialogDescriptor(cellDescriptor));
    }

    // Each part gets its preference cell, synchronized into a document of the parts' preferences.
    ConstantCellElement document = new ConstantCellElement(IElement.DOCUMENT, "parts", new Cell());
    new RegistryObjectCellSynchronizer<ITlkPartDescriptor>(this, null, SingletonPartPreference.TYPE).init(true, false, false).initializeCells(document, document.getCover(), false, false);
  }

  @Override
  public ITlkPartDescriptor get(String id)
  {
    String purgedId = IElement.purgeFragment(id);
    // In shadow mode, an id that is not a valid element name is resolved as a Preference from the
    // preferences instead of as a registered descriptor.
    if( preferences!=null && shadowMode && !IElement.isValidName(purgedId)){
      return preferences.get(purgedId,ITlkPartDescriptor.Preference.class);
    }else
    return super.get(purgedId);
  }

}
