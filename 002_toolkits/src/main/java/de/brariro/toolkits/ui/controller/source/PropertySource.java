/*
 * Represents one named property of a property model as its own controller source. Label,
 * description, icon and help URL come from the model passed to the constructor. Value, enabled
 * state and changes go through data, looked up by name, when data is a PropertyModelSource.
 * Without such a data source, getValue yields null and changeValue does nothing. Field queries and
 * event checks are forwarded to data when it is any IControllerSource.
 */
package de.brariro.toolkits.ui.controller.source;

import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.ui.controller.abstrac.AbstractControllerSource;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.abstrac.IControllerSource;
import de.brariro.toolkits.ui.controller.abstrac.IControllerSource.PropertyModelSource;

import java.lang.reflect.Field;

public class PropertySource extends AbstractControllerSource {

   /*-----------------------------------------------------
   * MEMBERS
   *-----------------------------------------------------*/

   private String name;

   /**
    * Set only by the third constructor; with the other constructors every metadata getter returns
    * null.
    */
   private IPropertyModel propertyModel;

   /*-----------------------------------------------------
   * INIT
   *-----------------------------------------------------*/

   public PropertySource(IController data, String name) {
      super(data);
      this.name = name;
   }

   public PropertySource(String name) {
      super(null);
      this.name = name;
   }

   public PropertySource(IPropertyModel propertyModel, String name) {
      super(null);
      this.propertyModel = propertyModel;
      this.name = name;
   }

   /*-----------------------------------------------------
   * APPLICATION
   *-----------------------------------------------------*/

   @Override
   public String getLabel() {
      return propertyModel != null ? propertyModel.getLabel(name) : null;
   }

   @Override
   public String getDescription() {
      return propertyModel != null ? propertyModel.getDescription(name) : null;
   }

   @Override
   public String getIconId() {
      return propertyModel != null ? propertyModel.getIconId(name) : null;
   }

   @Override
   public String getHelpURL() {
      return propertyModel != null ? propertyModel.getHelpURL(name) : null;
   }

   @Override
   public String getId() {
      return name;
   }

   @Override
   public Class<?> getType() {
      // The type from the live data source wins, and the static model is only the fallback when
      // data is not a PropertyModelSource.
      return data instanceof PropertyModelSource ? ((PropertyModelSource) data).getType(name)
            : (propertyModel != null ? propertyModel.getType(name) : null);
   }

   @Override
   public boolean isAffected(IElementEvent event) {
      // Without a controller source to ask, every event counts as affecting this property.
      return data instanceof IControllerSource ? ((IControllerSource) data).isAffected(event) : true;
   }

   @Override
   public Object getValue() {
      return data instanceof PropertyModelSource ? ((PropertyModelSource) data).getValue(name) : null;
   }

   @Override
   public boolean getEnabled() {
      // A source without a name is always enabled; a named one is enabled only if data is a
      // PropertyModelSource that enables that name.
      return name == null || (data instanceof PropertyModelSource && ((PropertyModelSource) data).isEnabled(name));
   }

   @Override
   public void changeValue(Object object, boolean asynchron) {
      if(data instanceof PropertyModelSource)
         ((PropertyModelSource) data).changeValue(name, object, asynchron);
   }

   /**
    * Unlike getValue(), this looks up any key passed in rather than this source's own name.
    */
   public Object getValue(String propertyKey) {
      return data instanceof PropertyModelSource ? ((PropertyModelSource) data).getValue(propertyKey) : null;
   }

   public IPropertyModel getLatest() {
      return data instanceof PropertyModelSource ? ((PropertyModelSource) data).getLatest() : null;
   }

   @Override
   public boolean hasField() {
      return data instanceof IControllerSource ? ((IControllerSource) data).hasField() : false;
   }

   @Override
   public Field getField() {
      return data instanceof IControllerSource ? ((IControllerSource) data).getField() : null;
   }

}
