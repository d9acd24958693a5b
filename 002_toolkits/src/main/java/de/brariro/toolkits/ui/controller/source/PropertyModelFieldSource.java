/*
 * Exposes a reflected field of one or more cells as a property model and caches the result in
 * latest. getValue reads one model per cell and, when there are several cells, merges them with
 * PropertyModel.createCommon. The per-key getters and setters work only on that cached model, so
 * getValue must run before them or they return null or false. A per-key change edits the cached
 * model and then writes it back to every cell as field modifiers, applied through the editor in a
 * single call.
 */
package de.brariro.toolkits.ui.controller.source;

import de.brariro.toolkits.pattern.element.ElementFieldModifier;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElementModifier;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.ui.controller.abstrac.IControllerSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PropertyModelFieldSource extends FieldSource implements IControllerSource.PropertyModelSource {

   /*-----------------------------------------------------
   * MEMBERS
   *-----------------------------------------------------*/

   protected IPropertyModel latest;

   /*-----------------------------------------------------
   * APPLICATION
   *-----------------------------------------------------*/

   public PropertyModelFieldSource(Field field) {
      super(null, field);
   }

   /**
    * An annotation-supplied model takes precedence, and the cell's own model for the field is the
    * fallback. The raw field value is then set as the model's total, so the model carries the
    * cell's current contents; the result is null when neither source yields a model.
    */
   public IPropertyModel getValueAsPropertyModel(ICell cell) {
      IPropertyModel pm = FieldAnnotation.Access.propertyModel(field, controller.getPart(), cell);
      if(pm == null)
         pm = cell.getValueAsPropertyModel(field);
      Object otherValue = cell.getValue(field);
      if(pm != null)
         pm.setTotal(otherValue);
      return pm;
   }

   public Object getValue() {
      final List propertyModels;
      if(hasField()) {
         if(hasSingleCell()) {
            return latest = getValueAsPropertyModel(getCell());
         } else if(hasCells()) {
            propertyModels = new ArrayList();
            for(ICell cell : getCells()) {
               IPropertyModel pm = getValueAsPropertyModel(cell);
               if(pm != null) {
                  pm.setTotal(cell.getValue(field));
                  propertyModels.add(pm);
               }
            }
            // Cells whose model is null are skipped, so the merged model covers only the cells
            // that produced one.
            return latest = PropertyModel.createCommon(propertyModels);
         }
      }
      // Clearing the cache when there is no field or no cell makes every per-key getter return
      // null afterwards.
      return (latest = null);
   }

   /**
    * Anything that is not an IPropertyModel is ignored. Any exception is logged rather than
    * thrown, so callers get no failure signal.
    */
   public void changeValue(Object object, boolean asynchron) {
      try {
         if(!(object instanceof IPropertyModel))
            return;

         if(getEditor() != null && hasField()) {
            // Modifiers left over from an earlier change are finalized first; new modifiers are
            // built only if that leaves the list null.
            if(modifiers != null)
               finalizeChange(0);
            if(modifiers == null) {
               List cells = getCells();
               this.modifiers = new ArrayList();
               if(cells != null)
                  for(ICell cell : (List<ICell>) cells) {
                     IPropertyModel pm = getValueAsPropertyModel(cell);
                     if(pm != null) {
                        // Each cell keeps its own model, takes over the values common to the
                        // edited model, and turns the result into a String[][] for its modifier.
                        pm.setAllCommon((IPropertyModel) object);
                        String[][] values = pm.total();
                        this.modifiers.add(new ElementFieldModifier(cell, getField(), null, values, false));
                     }
                  }
               getEditor().apply(null, null, null, null, getController().isUndoable(), null,
                     modifiers.toArray(new IElementModifier[modifiers.size()]));
            }
         }
         finalizeChange(0);
      } catch(Exception e) {
         SystemLog.error(e);
      }
   }

   public boolean isEnabled(String propertyKey) {
      // Enabled only when the source is enabled, a model is cached and that model enables the key.
      return getEnabled() && latest != null && latest.isEnabled(propertyKey);
   }

   public Class<?> getType(String propertyKey) {
      return latest != null ? latest.getType(propertyKey) : null;
   }

   public Object getValue(String propertyKey) {
      return latest != null ? latest.getTyped(propertyKey) : null;
   }

   /**
    * Does nothing until getValue has cached a model; otherwise it sets the key and pushes the
    * whole model back to all cells.
    */
   public void changeValue(String propertyKey, Object value, boolean asynchron) {
      if(latest != null) {
         latest.setTyped(propertyKey, value);
         changeValue(latest, asynchron);
      }
   }

   public IPropertyModel getLatest() {
      return latest;
   }

}
