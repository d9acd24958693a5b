/*
 * Holds a single value in memory under a key and reports that key as its id. The type is the
 * runtime class of the value, the source is always enabled, and changeValue simply stores the
 * object without using the asynchron flag.
 */
package de.brariro.toolkits.ui.controller.source;

import de.brariro.toolkits.ui.controller.abstrac.AbstractControllerSource;
import de.brariro.toolkits.ui.controller.abstrac.IController;

public class ValueSource extends AbstractControllerSource {

   /*-----------------------------------------------------
   * MEMBERS
   *-----------------------------------------------------*/

   private String name;

   /**
    * Starts as null, so getType and getValue both return null until the first changeValue call.
    */
   private Object value;

   /*-----------------------------------------------------
   * INIT
   *-----------------------------------------------------*/

   public ValueSource(String key) {
      this.name = key;
   }

   public ValueSource(IController data, String key) {
      super(data);
      this.name = key;
   }

   /*-----------------------------------------------------
   * APPLICATION
   *-----------------------------------------------------*/

   @Override
   public String getId() {
      return name;
   }

   @Override
   public Class<?> getType() {
      // For example, a stored Integer 5 reports Integer.class; a null value reports null.
      return value != null ? value.getClass() : null;
   }

   @Override
   public Object getValue() {
      return value;
   }

   @Override
   public boolean getEnabled() {
      return true;
   }

   @Override
   public void changeValue(Object object, boolean asynchron) {
      this.value = object;
   }

}
