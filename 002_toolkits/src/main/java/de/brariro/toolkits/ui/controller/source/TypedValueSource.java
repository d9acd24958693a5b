/*
 * Value source that falls back to a declared type while it holds no value.
 */
package de.brariro.toolkits.ui.controller.source;

public class TypedValueSource extends ValueSource {

   /*-----------------------------------------------------
   * MEMBERS
   *-----------------------------------------------------*/

   private Class<?> type;

   /*-----------------------------------------------------
   * INIT
   *-----------------------------------------------------*/

   public TypedValueSource(Class<?> type, String key) {
      super(key);
      this.type = type;
   }

   /*-----------------------------------------------------
   * APPLICATION
   *-----------------------------------------------------*/

   @Override
   public Class<?> getType() {
      // The runtime class of the held value wins. For example, with a declared type of Integer, no
      // value gives Integer and a stored "abc" gives String.
      return super.getType() != null ? super.getType() : type;
   }

}
