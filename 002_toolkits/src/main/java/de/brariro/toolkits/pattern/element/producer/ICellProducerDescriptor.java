/*
 * Descriptor contract for producers. It adds the produced cell type and builds instances by
 * handing a constructor signature and arguments to the inherited newInstance(Class[], Object[]).
 * The nested interfaces mark the single-descriptor, multiton and configuration variants used by
 * the preference classes.
 */
package de.brariro.toolkits.pattern.element.producer;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.registry.IRegistryDescriptor;

import java.util.List;

public interface ICellProducerDescriptor extends IRegistryDescriptor<ICellProducer>
{

  String getCellType( );
  

  @Override
  default public ICellProducer newInstance( )
  {
    // Empty type and argument arrays ask for the no-argument constructor.
    return newInstance( new Class< ? >[0], new Object[0] );
  }
  
  default public ICellProducer newInstance( String project, String identifier, String[][] properties, List<ICell> refs )
  {
    // Asks for the constructor with parameter types (ICellProducerDescriptor, String, String,
    // String[][], List) and passes this descriptor as the first argument.
    return newInstance( new Class< ? >[] {ICellProducerDescriptor.class,String.class,String.class, String[][].class,List.class }, new Object[] {this, project,identifier, properties, refs } );
  }
  
  public interface Preference extends ICellProducerDescriptor, IRegistryDescriptor.Preference<ICellProducer>
  {
  }
  
  public interface ObjectPreference extends ICellProducerDescriptor.Preference, ICellProducerDescriptor, IRegistryDescriptor.SingletonPreference<ICellProducer>
  {
  }
  
  public interface MultitonPreference extends ICellProducerDescriptor.Preference, ICellProducerDescriptor, IRegistryDescriptor.MultitonPreference<ICellProducer>
  {
  }
  
  public interface Configuration extends IRegistryDescriptor.Configuration
  {

    
  }
}
