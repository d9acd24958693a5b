/*
 * Connects an ITlkText control to the controller's value. Typed text is validated, parsed and
 * pushed back with setValue. Each update writes the formatted converted value, the empty-text
 * message, the tooltip and the enabled state to the control. setControl must run first, because it
 * registers the text and selection listeners and reads the read-only style bit. Focus gain
 * refreshes the suggestion options and focus loss finalizes the change. The edit commands share
 * one convention: mode 0 performs the action, mode 1 only reports whether it could, and any other
 * mode yields null.
 */
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.core.Ranges;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.ide.Ide;
import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.ui.controller.abstrac.AbstractTextFormattingController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkObject;
import de.brariro.toolkits.ui.tlk.controls.ITlkText;

public class AbstractTextController<T extends ITlkText> extends AbstractTextFormattingController<T> {

   /**
    * Derived from the control's style each time a control is attached; stays false until then.
    */
   boolean readOnly;
   private String emptyTextMessage;
   /**
    * Forwarded as the second setValue argument when textChanged parses a new value; focusLost
    * calls finalizeChange(0) separately.
    */
   private boolean earlyFinalisation;

   // ------------------------------------------------------------------------------------
   
   public AbstractTextController(ITlkPart part, Object propertyId) {
      super(part,propertyId);
      setExtensible(true);
   }

   /**
    * Fluent setter for chaining after construction; the message reaches the control through
    * getEmptyMessage, which subclasses can override, on each doUpdateControl.
    */
   public AbstractTextController<T> initEmptyMessage(String emptyTextMessage) {
      this.emptyTextMessage = emptyTextMessage;
      return this;
   }

   public AbstractTextController<T> initEarlyFinalisation(boolean earlyFinalisation) {
      this.earlyFinalisation=earlyFinalisation;
      return this;
   }

   @Override
   protected boolean isControlValid() {
      return control instanceof ITlkText;
   }

   @Override
   public void setControl(ITlkControl control, int flags) {
      super.setControl(control, flags);
      access((c) -> {
         // Every text edit runs textChanged, which validates the text and may push a parsed value
         // back into the controller.
         c.onTextChanged(t -> textChanged(t));
         c.onSelection((s, e) -> {
            onSelectionChanged();
         });
         // read-only style bit
         readOnly = (c.getStyle() & 0x2000) != 0;
      });
   }


   @Override
   protected String getText() {
      // Falls back to the empty string when no valid control is attached.
      return access("", (c) -> c.getText());
   }

   protected String getEmptyMessage() {
      return emptyTextMessage;
   }

   @Override
   public void doUpdateControl(IElementEvent e) {
      super.doUpdateControl(e);
      access((c) -> {
         // Rewrites the field from converted, the controller's current value, so the display
         // follows the value, not the raw keystrokes.
         c.setText(format(converted, 0), true);
         c.setMessage(getEmptyMessage());
         // Validation runs with false here and true in textChanged. A null result counts as
         // severity 0 with no description, and the controller description joins the tooltip only
         // for a non-zero severity.
         IValidationResult validationResult = validate(value, false);
         applyTooltip(validationResult!=null? validationResult.getDescription():null,
                 validationResult!=null? validationResult.getSeverity():0,
                 validationResult!=null && validationResult.getSeverity()!=0 ? getDescription():null,0);
         c.setEnabled(enabled);
      });
   }

   /**
    * Hook for suggestion options; null by default. pattern is true on focus gain and false while
    * typing.
    */
   protected ITlkControl.Options.Option[] fetchOptions(String text, boolean pattern) {
      return null;
   }

   @Override
   protected void focusGained(ITlkControl control) {
      super.focusGained(control);
      // Offers options for the current text as soon as the field gains focus.
      access((c) -> c.setOptions(fetchOptions(c.getText(), true), 0));
   }
   @Override
   protected void focusLost(ITlkControl control) {
      super.focusLost(control);
      finalizeChange(0);
   }
   
   @Override
   public void receiveFocus(String hint) {
      super.receiveFocus(hint);
   }
   
   @Override
   public int getSelectionTypes() {
      return 17;
   }

   @Override
   public Ranges getSelectedRanges() {
      // Returns Ranges.EMPTY_RANGE when no control is attached.
      return access(Ranges.EMPTY_RANGE, (c) -> c.getSelection());
   }

   @Override
   public String getSelectedText() {
      return access("", (c) -> {
         // The selection ranges are applied to the full text to extract the selected characters.
         return c.getSelection().apply(c.getText());
      });
   }

   protected void textChanged(String t) {
      // Validated outside access so the result is still available for the parse step below when no
      // control is attached.
      IValidationResult validationResult = validate(t,true);
      access((c) -> {
         applyTooltip(c, validationResult!=null? validationResult.getDescription():null,
               validationResult!=null? validationResult.getSeverity():0,
               validationResult!=null && validationResult.getSeverity()!=0 ? getDescription():null,32);
         c.setOptions(fetchOptions(t, false), 0);
      });
      // A null validation result counts as valid; invalid text updates only the tooltip and
      // options, never the value.
      if(validationResult==null || validationResult.isValid()) {
         Object o = parse(t,0);
         // Comparing with converted skips setValue when the text parses to the current value, e.g.
         // retyping the same number.
         if(!Utils.equals(o, converted))
            setValue(o, earlyFinalisation, true, false, false);
      }
   }

   // ------------------------------------------------------------------------------------

   @Override
   protected Object doEditCopy(String name, String path, int mode, Object param) {
      // Copy needs a non-empty selection but not an enabled control; without a control, access
      // yields false.
      if(mode != 0 && mode != 1) return null;
      return access(false, (ITlkObject.IAccessWithResultBoolean<T>) (c) -> {
         if(c.getSelection().isEmpty()) return false;
         if(mode == 0) c.editCopy();
         return true;
      });
   }

   @Override
   protected Object doEditPaste(String name, String path, int mode, Object param) {
      if(mode != 0 && mode != 1) return null;
      // Paste is refused without clipboard text, checked before the control is touched.
      if(!Ide.hasCbText()) return false;
      return access(false, (ITlkObject.IAccessWithResultBoolean<T>) (c) -> {
         if(!c.isEnabled()) return false;
         if(mode == 0) c.editPaste();
         return true;
      });
   }

   @Override
   protected Object doEditSelectAll(String name, String path, int mode, Object param) {
      if(mode != 0 && mode != 1) return null;
      // Select all has no precondition beyond an attached control.
      return access(false, (ITlkObject.IAccessWithResultBoolean<T>) (c) -> {
         if(mode == 0) c.selectAll();
         return true;
      });
   }

   @Override
   protected Object doEditDelete(String name, String path, int mode, Object param) {
      if(mode != 0 && mode != 1) return null;
      // Delete needs both a non-empty selection and an enabled control.
      return access(false, (ITlkObject.IAccessWithResultBoolean<T>) (c) -> {
         if(c.getSelection().isEmpty()) return false;
         if(!c.isEnabled()) return false;
         if(mode == 0) c.editDelete();
         return true;
      });
   }

   @Override
   protected Object doEditCut(String name, String path, int mode, Object param) {
      if(mode != 0 && mode != 1) return null;
      // Cut combines the selection check of copy with the enabled check of paste.
      return access(false, (ITlkObject.IAccessWithResultBoolean<T>) (c) -> {
         if(c.getSelection().isEmpty()) return false;
         if(!c.isEnabled()) return false;
         if(mode == 0) c.editCut();
         return true;
      });
   }

   // ------------------------------------------------------------------------------------

}
