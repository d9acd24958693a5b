/*
 * Describes a dialog part built from a cell descriptor's control provider. It copies the cell's
 * id, description, icon and help, and appends the I18n dialog suffix to its label. It reports only
 * the dialog kind, its own id as the single cell type, no menu, toolbar or contexts, and
 * multiplicity 0. newInstance wraps the provider in a ControlProviderElementDialog and copies this
 * descriptor's information into it.
 */
package de.brariro.toolkits.ui.part;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellDescriptor;
import de.brariro.toolkits.pattern.registry.RegistryDescriptor;
import de.brariro.toolkits.ui.part.dialog.ControlProviderElementDialog;
import de.brariro.toolkits.ui.part.dialog.ITlkDialog;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;

public class CellDialogDescriptor extends RegistryDescriptor<ITlkPart> implements ITlkPartDescriptor
{

  private CellDescriptor cellDescriptor;

  public CellDialogDescriptor(CellDescriptor cellDescriptor)
  {
    this.cellDescriptor = cellDescriptor;

    this.id = cellDescriptor.getId();
    this.label = cellDescriptor.getLabel() + I18n.General__Dialog;
    this.description = cellDescriptor.getDescription();
    this.iconId = cellDescriptor.getIconId();
    this.helpURL = cellDescriptor.getHelpURL();
  }

  @Override
  public boolean isDialog()
  {
    return true;
  }

  @Override
  public String[] getCellTypes()
  {
    return new String[]{this.getId()};
  }

  @Override
  public boolean isView()
  {
    return false;
  }

  @Override
  public boolean isEditor()
  {
    return false;
  }

  @Override
  public ITlkPart newInstance(ITlkPartContainer partContainer, int viewMode)
  {
    // Returns null when the cell has no controls. PartDescriptors registers only cells whose
    // getControls is non-null.
    ITlkControlProvider controlProvider = cellDescriptor.getControls();
    if (controlProvider != null)
    {
      ITlkDialog dialog = new ControlProviderElementDialog(partContainer, controlProvider, viewMode);
      if (dialog != null)
      {
        dialog.setInformation(this);
        return dialog;
      }
    }
    return null;
  }

  /**
   * A session hosts the dialog as the child session of a container that gives just that session.
   */
  @Override
  public ITlkPart newInstance(ITlkPartContainer.ITlkPartSession session, int viewMode)
  {
    // The lambda ignores the part and style it is given and always returns this session, so the
    // dialog is placed into it.
    return newInstance((ITlkPartContainer) (part, style) -> session, viewMode);
  }

  @Override
  public String getMenuId()
  {
    return null;
  }

  @Override
  public String getToolbarId()
  {
    return null;
  }

  @Override
  public String[] getContextIds()
  {
    return null;
  }

  @Override
  public int getMultiplicity()
  {
    return 0;
  }

}
