/*
 * Preference cell for a producer kind with a single descriptor. It forwards the cell type and
 * instance creation to the ICellProducerDescriptor it was initialised with. Both getCellType and
 * newInstance return null when registryObject is not such a descriptor. The nested Controls build
 * its editor from a cell-type label, an expandable property folder for the nativeBuild field and a
 * table of configuration children. Each of these is added after the base section's own controls.
 * AbstractCellProducerConfiguration is the configuration cell type that the multiton preference
 * extends.
 */
package de.brariro.toolkits.pattern.element.producer;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.preferences.registry.AbstractPreferenceConfiguration;
import de.brariro.toolkits.pattern.preferences.registry.AbstractSingletonDescriptorPreference;
import de.brariro.toolkits.pattern.preferences.registry.AbstractSingletonPreference;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.base.ExpandableController;
import de.brariro.toolkits.ui.controller.base.LabelController;
import de.brariro.toolkits.ui.controller.source.CellValueSource;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

import java.util.List;

public class AbstractSingletonCellProducerPreference extends AbstractSingletonDescriptorPreference<ICellProducer> implements ICellProducerDescriptor.ObjectPreference
{

  @Override
  public boolean init( IRegistryObject registryObject )
  {
    return super.init( registryObject );
  }
  
  @Override
  public String getCellType( )
  {
    return registryObject instanceof ICellProducerDescriptor?((ICellProducerDescriptor)registryObject).getCellType():null;
  }

  @Override
  public ICellProducer newInstance( String project, String identifier, String[][] properties, List<ICell> refs )
  {
    return registryObject instanceof ICellProducerDescriptor?((ICellProducerDescriptor)registryObject).newInstance( project,identifier,properties, refs):null;
  }
  
  public static ITlkControlProvider getControls()
  {
    return new Controls( AbstractSingletonCellProducerPreference.class );
  }
  
  static class Controls extends AbstractSingletonPreference.Controls 
  {
    IController nativeBuild;
    public Controls( Class<? extends ICell> class1 )
    {
      super( class1 );
    }
    
    @Override
    protected void fillSection2( )
    {
      super.fillSection2();
      // The label reads its value through CellValueSource from getCellType, so it shows whatever
      // the wrapped descriptor reports.
      tlk().addLabel( container(), new LabelController( editor(), new CellValueSource( "getCellType" ) ), Integer.valueOf( cols() ), 1,
        new String[] { I18n.General_CellProducerCellType,  null, I18n.General_CellProducerCellType_Description } );
    }
    
    @Override
    protected void fillSection4( )
    {
      super.fillSection4();
      // The same nativeBuild field drives both the expandable header and the property folder
      // placed inside it.
      fillPropertyTabFolder( tlk().addExpandable( container(), new ExpandableController( editor(),field("nativeBuild"),false ),1, tlk().ld( cols(), 4, 0), 0 ),
        field("nativeBuild"), cols(),  1, 0 );
    }
    
    @Override
    protected void fillSection5( )
    {
      super.fillSection5();
      // Lists the Configuration children of this preference, labelled with the serializer
      // configuration texts.
      fillChildTable( container(), ICellProducerDescriptor.Configuration.class,tlk().ld(cols(), 4, 0, 524288, 0),8390656,
          I18n.General_SerializerConfigurations,null,I18n.General_SerializerConfigurations_Description,I18n.General_SerializerConfigurations_HelpURL);
    }
  }
  static public class AbstractCellProducerConfiguration extends AbstractPreferenceConfiguration implements ICellProducerDescriptor.Configuration
  {

    /**
     * Adds nothing to the base configuration form beyond the inherited section 2.
     */
    protected static class Controls extends AbstractPreferenceConfiguration.Controls 
    {
      
      public Controls( Class<? extends ICell> class1 )
      {
        super( class1 );
      }
      
      @Override
      protected void fillSection2( )
      {
        super.fillSection2();
      }
      
    }
  }

}
