/*
 * Binds a check control to a Boolean, Integer or String model value in both directions. Model
 * updates set the check to 1, 0 or -1 (greyed) and add a lock prefix to the label when the item is
 * locked. User clicks go to checkSelected, which writes the value back in the type it was read in.
 */
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkCheck;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkObject;

public class CheckController extends AbstractController<ITlkCheck> {

   /**
    * Selects which bits of an Integer value this check shows. With the two-argument constructor it
    * stays 0, so an Integer value then shows unchecked and a click leaves it unchanged.
    */
   int intMask ;

   public CheckController(ITlkPart editor, Object source) {
      super(editor, source) ;
   }

   public CheckController(ITlkPart editor, Object source, int integerMask) {
      super(editor, source) ;
      intMask = integerMask ;
   }

   @Override
   protected boolean isControlValid() {
      return control instanceof ITlkCheck ;
   }

   @Override
   public void setControl(ITlkControl control, int function) {
      super.setControl(control, function) ;
      // Registers the listener after the base class has taken the control, so every user selection
      // reaches checkSelected.
      access(p -> p.onSelection(me -> checkSelected(me))) ;
   }

   public boolean isChecked() {
      return access(false, (ITlkObject.IAccessWithResultBoolean<ITlkCheck>) c -> c.getSelection() == 1) ;
   }

   public boolean isGreyed() {
      return access(false, (ITlkObject.IAccessWithResultBoolean<ITlkCheck>) c -> c.getSelection() == -1) ;
   }

   @Override
   public void doUpdatePre(IElementEvent event) {
      setControlLocked() ;
   }

   @Override
   public void doUpdateControl(IElementEvent event) {
      super.doUpdateControl(event) ;
      access(p -> {
         // The starting value -1 is the greyed state that isGreyed reports, which a null or
         // unsupported value keeps.
         int selection = -1 ;
         if (converted instanceof Boolean) {
            selection = converted.equals(Boolean.TRUE) ? 1 : 0 ;
         } else if (converted instanceof Integer) {
            // Checked when any masked bit is set, e.g. value 6 with mask 4 gives 1.
            selection = ((Integer) converted & intMask) != 0 ? 1 : 0 ;
         } else if (converted instanceof String) {
            // Only the exact string "true" checks the box; any other string, including "TRUE",
            // clears it.
            selection = converted.equals(Boolean.TRUE.toString()) ? 1 : 0 ;
         }
         p.select(selection) ;
         p.setEnabled(enabled) ;
      }) ;
   }


   private static final String WantedHeavyLabel = "🔒 " ;

   /**
    * Adds or removes the lock prefix of the check label.
    */
   private void setControlLocked() {
      super.doUpdateControl(null) ;
      access(p -> {
         // The prefix is added at most once and stripped only if present, so repeated updates keep
         // the label stable.
         if (itemLocked(null)) {
            if (p.getLabel() != null && !p.getLabel().startsWith(WantedHeavyLabel))
               p.setLabel(WantedHeavyLabel + p.getLabel()) ;
         } else {
            if (p.getLabel() != null && p.getLabel().startsWith(WantedHeavyLabel)) {
               String label = p.getLabel().substring(WantedHeavyLabel.length()) ;
               p.setLabel(label) ;
            }
         }
      }) ;
   }

   public final void checkSelected(int mask) {
      // Falls back to the source's declared type when the value is null, so the model keeps its
      // type.
      if (converted instanceof Boolean || boolean.class.equals(source.getType()) || Boolean.class.equals(source.getType())) {
         setValue(mask == 1, false, true, false, false) ;
      } else if (converted instanceof Integer || int.class.equals(source.getType()) || Integer.class.equals(source.getType())) {
         // Only the masked bits are replaced: value 5 with mask 4 unchecked gives 1, and value 1
         // checked gives 5.
         setValue(((converted instanceof Integer ? ((Integer) converted).intValue() : 0) & ~intMask) | (mask == 1 ? intMask : 0), false, true, false, false) ;
      } else if (converted instanceof String || String.class.equals(source.getType())) {
         setValue(String.valueOf(mask == 1), false, true, false, false) ;
      }
   }
}
