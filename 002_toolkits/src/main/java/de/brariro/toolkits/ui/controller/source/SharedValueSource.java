/*
 * Keeps its own key as id but forwards type, value, enabled state and changes to another
 * controller source. A controller bound to it therefore reads and writes that other source's value
 * under a different key.
 */
package de.brariro.toolkits.ui.controller.source;

import de.brariro.toolkits.ui.controller.abstrac.IControllerSource;

public class SharedValueSource extends ValueSource {

   /*-----------------------------------------------------
   * MEMBERS
   *-----------------------------------------------------*/

   private IControllerSource source;

   /*-----------------------------------------------------
   * INIT
   *-----------------------------------------------------*/

   public SharedValueSource(IControllerSource source, String key) {
      super(key);
      // Must not be null, because every overridden method dereferences it.
      this.source = source;
   }

   /*-----------------------------------------------------
   * APPLICATION
   *-----------------------------------------------------*/

   @Override
   public Class<?> getType() {
      return source.getType();
   }

   @Override
   public Object getValue() {
      return source.getValue();
   }

   @Override
   public boolean getEnabled() {
      return source.getEnabled();
   }

   @Override
   public void changeValue(Object object, boolean asynchron) {
      source.changeValue(object, asynchron);
   }

}
