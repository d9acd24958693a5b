/*
 * Preference cell for producers that may have several configurations, together with its editor
 * controls. The nested Controls extend the generic non-singleton editor with a table of
 * ICellProducerDescriptor.Configuration children. The nested configuration type reuses the
 * singleton producer configuration and adds a property editor to its own form.
 */
package de.brariro.toolkits.pattern.element.producer;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.preferences.registry.AbstractMultitonDescriptorPreference;
import de.brariro.toolkits.pattern.preferences.registry.AbstractNonSingletonPreference;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

public abstract class  AbstractMultitonCellProducerPreference extends AbstractMultitonDescriptorPreference<ICellProducer> implements  ICellProducerDescriptor.MultitonPreference
{

  @Override
  public IPropertyModel getPropertyModel( ICell cell, Object requestor )
  {
    return super.getPropertyModel( cell, requestor,ICellProducerDescriptor.class );
  }
  
  public static ITlkControlProvider getControls()
  {
    return new Controls( AbstractMultitonCellProducerPreference.class );
  }
  
  protected static class Controls extends AbstractNonSingletonPreference.Controls 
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
    
    @Override
    protected void fillSection4( )
    {
      super.fillSection4();
      // This runs after super.fillSection4(), so the configuration table comes after whatever the
      // base section adds.
      fillChildTable( container(), ICellProducerDescriptor.Configuration.class,cols(),526592,
          I18n.General_CellProducerConfigurations,null,I18n.General_CellProducerConfigurations_Description,I18n.General_CellProducerConfigurations_HelpURL);
    }
  }
  
  protected static class AbstractMultitonCellProducerConfiguration  extends AbstractSingletonCellProducerPreference.AbstractCellProducerConfiguration
  {
    public static ITlkControlProvider getControls()
    {
      // These controls are bound to this nested configuration class, not to the outer preference.
      return new Controls( AbstractMultitonCellProducerConfiguration.class );
    }
    
    static class Controls extends AbstractSingletonCellProducerPreference.AbstractCellProducerConfiguration.Controls
    {
      
      public Controls( Class<? extends ICell> class1 )
      {
        super( class1 );
      }
      
      @Override
      protected void fillSection2( )
      {
        super.fillSection2();
        // The tab folder is bound to the field named "properties", so that field name must stay in
        // step with the configuration class.
        fillPropertyTabFolder( container(), field("properties"), cols(), tlk().ld(cols(), 4, 0, 524288, 0), 8388608, I18n.General_Properties );
      }
      
    }
  }

}
