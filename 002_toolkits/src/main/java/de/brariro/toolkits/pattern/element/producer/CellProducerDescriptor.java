/*
 * Registry descriptor for a producer class that also records which cell type the producer makes.
 * init takes cellType from the registry attribute and falls back to the class annotation when that
 * is empty.
 */
package de.brariro.toolkits.pattern.element.producer;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistry;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.registry.RegistryDescriptor;

public class CellProducerDescriptor extends RegistryDescriptor<ICellProducer> implements ICellProducerDescriptor
{
  private String cellType;
  
  public CellProducerDescriptor( )
  {
  }

  public CellProducerDescriptor( String deprecatedId, String cellType, Class<? extends ICellProducer> clazz )
  {
    super( deprecatedId, clazz );
    this.cellType = cellType;
  }

  @Override
  public boolean init( IRegistry reg )
  {
    if( !super.init( reg) )
      return false;
    // When a registry entry is present, its attribute replaces any cellType given to the
    // constructor, even if the attribute is empty.
    if( reg!=null )
      cellType = reg.getAttribute( "cellType" );

    // The annotation is looked up only when there is a class and the cell type is empty; the
    // current value is passed as the default.
    cellType = clazz != null?(Utils.isEmpty( cellType )?RegistryAnnotation.Access.annotationInfo( clazz, "cellType", cellType ):cellType):cellType;
    return true;
  }

  @Override
  public IPropertyModel getPropertyModel( ICell base, Object requestor )
  {
    return super.getPropertyModel( base, requestor,ICellProducerDescriptor.class );
  }

  @Override
  public String getCellType( )
  {
    return cellType;
  }

  @Override
  public ICellProducerDescriptor.ObjectPreference getPreferences( )
  {
    // Returns null unless the attached preferences are the single-descriptor kind, so a multiton
    // preference yields null here.
    return preferences instanceof ICellProducerDescriptor.ObjectPreference?(ICellProducerDescriptor.ObjectPreference)preferences:null;
  }

}
