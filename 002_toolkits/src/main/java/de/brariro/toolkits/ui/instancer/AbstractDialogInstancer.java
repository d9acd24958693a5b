/*
 * Resolves an instancer's dialog and its controls from the cell type. getDialogId ignores its id
 * argument and asks Dialogs for the dialog registered for getCellType(). getControls then looks up
 * the controls for that dialog id.
 */
package de.brariro.toolkits.ui.instancer;

import de.brariro.toolkits.pattern.controls.IControlProvider;
import de.brariro.toolkits.pattern.element.instancer.AbstractInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancerInformation;
import de.brariro.toolkits.pattern.information.IInformationGroup;
import de.brariro.toolkits.ui.part.dialog.Dialogs;

/**
 * Instancer implementation using dialogs<br>
 * {@link #getDialogId(String)}
 * {@link #getControls(String)}
 */
public abstract class AbstractDialogInstancer<E extends IInstancerInformation, F extends IInformationGroup> extends AbstractInstancer<E, F> {

  public AbstractDialogInstancer() {
    super();
  }

  public AbstractDialogInstancer(AbstractInstancer<E, F> base) {
    super(base);
  }

  @Override
  public String getDialogId(String id) {
    return Dialogs.getForType(getCellType());
  }

  @Override
  public IControlProvider getControls(String id) {
    String dialogId = getDialogId(id);
    // When getDialogId yields null, the result is null and Dialogs.getControls is not called.
    return dialogId != null ? Dialogs.getControls(dialogId) : null;
  }

}
