/*
 * Drives a push button. Each selection event from the control runs the controller's execute(null,
 * null) through Actives.runInMain, and each update only syncs the enabled flag to the control.
 */
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.threading.Actives;
import de.brariro.toolkits.pattern.threading.IExecutable;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkButton;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;

public class ButtonController extends AbstractController<ITlkButton> {

   // ------------------------------------------------------------------------------------
   
   public ButtonController(ITlkPart part, Object propertyId) {
      super(part, propertyId);
   }

   @Override
   protected boolean isControlValid() {
      return control instanceof ITlkButton;
   }

   @Override
   public void setControl(ITlkControl control, int flags) {
      super.setControl(control, flags);
      // The listener is registered when a control is attached, so button presses reach
      // buttonSelected only after setControl.
      access((c) -> c.onSelection((x) -> {
         buttonSelected();
      }));
   }

   @Override
   public void doUpdateControl(IElementEvent e) {
      super.doUpdateControl(e);
      access((c) -> c.setEnabled(enabled));
   }

   public void buttonSelected() {
      // The action is handed to Actives.runInMain instead of being invoked inside the listener;
      // ButtonController.this is required because the anonymous IExecutable declares its own
      // execute.
      Actives.runInMain(new IExecutable() {
         @Override
         public void execute(IProgress progress) {
            ButtonController.this.execute(null, null);
         }
      });
   }

   // ------------------------------------------------------------------------------------

}
