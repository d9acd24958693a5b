/*
 * Binds a controller to a composite control, with no listeners and no per-update work beyond
 * AbstractController, apart from checking that the attached control is a composite.
 */
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;

public class AbstractCompositeController extends AbstractController<ITlkComposite> {

   // ------------------------------------------------------------------------------------

   public AbstractCompositeController(ITlkPart part, Object propertyId) {
      super(part, propertyId);
   }

   @Override
   protected boolean isControlValid() {
      // Accepts only ITlkComposite controls; a null control fails the instanceof test.
      return control instanceof ITlkComposite;
   }

   @Override
   public void setControl(ITlkControl control, int flags) {
      super.setControl(control, flags);
      access((c) -> {
         // No default handling.
      });
   }

   @Override
   protected void doUpdateControl(IElementEvent e) {
      super.doUpdateControl(e);
      access((c) -> {

      });
   }

}
