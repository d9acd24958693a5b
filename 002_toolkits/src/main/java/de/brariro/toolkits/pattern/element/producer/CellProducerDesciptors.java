/*
 * Resolves producer descriptors from a key that may carry a fragment, and builds producers through
 * them. In shadow mode, keys that are not valid names are served from the preference store.
 */
package de.brariro.toolkits.pattern.element.producer;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.registry.AbstractRegisteredDescriptors;

import java.util.List;

/**
 * Registry of producer descriptors for the extension point "de.brariro.toolkits.cell.producer".
 */
public class CellProducerDesciptors extends AbstractRegisteredDescriptors<ICellProducerDescriptor,ICellProducer>
{

  public CellProducerDesciptors( )
  {
    super( "de.brariro.toolkits.cell.producer", CellProducerDescriptor.class, true, false, "producer");
  }

  @Override
  public ICellProducerDescriptor get( String cellTypeDotSerializerId )
  {
    String key = IElement.purgeFragment(cellTypeDotSerializerId);
    // Only in shadow mode, and only with preferences loaded, does an invalid-name key go to the
    // preferences; every other key uses the registered descriptors.
    if(preferences!=null && shadowMode && !IElement.isValidName(key))
      return (ICellProducerDescriptor)preferences .get( key ,ICellProducerDescriptor.Preference .class);
    else
      return super.get( key );
  }
  
  public ICellProducer newInstance(String id,String project,String[][] properties,List<ICell> refs)
  {
    // The key without its fragment picks the descriptor, and the fragment becomes the new
    // producer's identifier. An unknown key yields null.
    ICellProducerDescriptor desc= get(IElement.purgeFragment(id));
    return desc!=null?desc.newInstance( project, IElement.getFragment(id), properties, refs):null;
  }
}
