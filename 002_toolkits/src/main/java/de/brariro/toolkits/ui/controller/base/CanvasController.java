/*
 * Attaches a named painter to a canvas control and, on each update, passes the converted value as
 * paint data, but only when it is a Number or a String. Any other value leaves the previous paint
 * data in place, while the enabled flag is always synced.
 */
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkCanvas;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;

public class CanvasController extends AbstractController<ITlkCanvas> {

   private String painter;

   // ------------------------------------------------------------------------------------
   
   public CanvasController(ITlkPart part, Object propertyId) {
      super(part, propertyId);
   }

   public CanvasController initPainter(String painter) {
      this.painter = painter;
      return this;
   }

   @Override
   protected boolean isControlValid() {
      return control instanceof ITlkCanvas;
   }

   @Override
   public void setControl(ITlkControl control, int flags) {
      super.setControl(control, flags);
      access((c) -> {
         // The painter name is applied only when a control is attached, so initPainter must be
         // called before setControl to take effect.
         c.setPainter(painter);
      });
   }

   @Override
   public boolean applyFocus(boolean check) {
      // The canvas refuses focus unless check is true, in which case the base decision applies.
      if(!check) return false;
      return super.applyFocus(check);
   }

   @Override
   public void doUpdateControl(IElementEvent e) {
      super.doUpdateControl(e);
      access((c) -> {
         // A null or non-scalar converted value skips setPaintData, so the canvas keeps painting
         // its last data.
         if(converted instanceof Number || converted instanceof String) c.setPaintData(converted);
         c.setEnabled(enabled);
      });
   }

   // ------------------------------------------------------------------------------------

}
