/*
 * Hosts a part whose area is split by a sash into the part's own controls and a dialog container,
 * where dialogs open as stacked panels. createControls builds the split through
 * rootLayoutController, runs the createControls(Object) hook, then adds the sash and the dialog
 * container. createChildSession opens one root TlkDialogSession after closing any earlier one, and
 * nested sessions chain through parentSession and childSession. command sends the close, discard,
 * config, preferences and about ids to the do* methods. Mode 5 asks whether an id is handled, mode
 * 1 asks whether the action is available, and mode 0 runs it.
 */
package de.brariro.toolkits.ui.part;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.ide.Ide;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.layout.ShareLayoutController;
import de.brariro.toolkits.ui.handler.ICommandHandler;
import de.brariro.toolkits.ui.part.dialog.Dialogs;
import de.brariro.toolkits.ui.part.dialog.ITlkDialog;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;
import de.brariro.toolkits.ui.tlk.TLK;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;
import de.brariro.toolkits.ui.tlk.controls.ITlkPanel;
import de.brariro.toolkits.ui.tlk.layout.TlkPanelLayout;
import de.brariro.toolkits.ui.tlk.layout.TlkShareData;

public class AbstractPartWithDialog extends AbstractPart implements ICommandHandler
{

  /**
   * Set only in createControls when composite is non-null. createChildSession and the root
   * session's dispose call maximize on it without a null check.
   */
  protected ShareLayoutController rootLayoutController;
  /**
   * Parent of every dialog session's panel. It stays null until createControls has run with a
   * composite.
   */
  protected ITlkComposite dialogContainer;
  protected TlkShareData mainLayoutData = new TlkShareData(1);
  /**
   * Root of the chain of open dialog sessions, so at most one root exists at a time. It is cleared
   * by that session's dispose or by createChildSession before it closes the old one.
   */
  TlkDialogSession childEditorSession;

  public AbstractPartWithDialog(ITlkPartContainer partContainer, int style)
  {
    super(partContainer, style);
  }

  public AbstractPartWithDialog(ITlkPartContainer.ITlkPartSession session, int style)
  {
    super(session, style);
  }

  public AbstractPartWithDialog()
  {
  }


  @Override
  public void dispose()
  {
    // The part is disposed before the session chain. The root session's dispose still finds itself
    // in childEditorSession at that point, so it also reflows and calls maximize(1).
    super.dispose();
    if (childEditorSession != null)
      this.childEditorSession.dispose();
    childEditorSession = null;
  }


  @Override
  protected void createControls(ITlkPartContainer.ITlkPartSession session)
  {
    super.createControls(session);
    if (composite != null)
    {
      // The controller is kept so that dialog sessions can later switch which side of this split
      // is maximized.
      ITlkComposite container = tlk().addComposite(composite, rootLayoutController = (ShareLayoutController) new ShareLayoutController(this, getId() + ".part.config", 5, 0).initMinA(50).initMinB(50).initDefaults(500.0F, 1).initHints(true, false).setOwner(IController.OWNER_UNDEFINED), null, null, 0, null, null);

      // The hook runs before the sash and dialog container are added, so subclass controls come
      // first in the container.
      createControls(container);

      tlk().addSash(container, null, 4);

      // Each TlkDialogSession adds its panel here through getComposite.
      this.dialogContainer = tlk().addComposite(container, null, new TlkPanelLayout(), new TlkShareData(2, 4), 4194304, null, null);
    }
  }

  /**
   * CreatesControls before the Dialog Container is created
   *
   * @param container
   */
  protected void createControls(@SuppressWarnings("unused") Object container)
  {

  }

  @Override
  public ITlkDialog getCurrentChildEditor()
  {
    // Walks down the session chain to the deepest open dialog; returns null when no dialog is
    // open.
    return childEditorSession != null ? childEditorSession.getCurrentChildEditor() : null;
  }

  @Override
  public ITlkPartContainer.ITlkPartSession createChildSession(ITlkPart partEditor, int style)
  {
    if (childEditorSession != null)
    {
      var tmp = childEditorSession;
      // as close() will call the parent editor
      childEditorSession = null;
      tmp.close(true);
    }
    // Only ITlkDialog parts get a session. For any other part null is returned, yet the previous
    // session has already been closed.
    if (childEditorSession == null && partEditor instanceof ITlkDialog de)
    {
      // make sure that the dialog side of the root layout is visible
      rootLayoutController.maximize(0);
      // A null parent makes this the root session, at level 1.
      childEditorSession = new TlkDialogSession(null, de, style);
      return childEditorSession;
    }
    return null;
  }


  /*
   * Command Handling
   */


  @Override
  public Object command(String actionId, String contributorId, String option, int mode, Object hint)
  {
    // Ids are compared with equals, so a null actionId throws NullPointerException. A known id
    // asked with mode 5 skips its branch and reaches the final mode check, which returns true. An
    // unknown id returns false for mode 5 and null otherwise.
    if (actionId.equals("de.brariro.toolkits.commands.controller.close"))
    {
      if (mode != 5)
        return doClose(contributorId, mode, hint);
    } else if (actionId.equals("de.brariro.toolkits.commands.controller.discard"))
    {
      if (mode != 5)
        return doDiscard(contributorId, mode, hint);
    } else if (actionId.equals("de.brariro.toolkits.commands.part.config"))
    {
      if (mode != 5)
        return doConfig(contributorId, mode, hint);
    } else if (actionId.equals("de.brariro.toolkits.commands.preferences"))
    {
      if (mode != 5)
        return doPreferences(contributorId, mode, hint);
    } else if (actionId.equals("de.brariro.toolkits.commands.about"))
    {
      if (mode != 5)
        return doAbout(contributorId, mode, hint);
    } else if (mode == 5)
      return false;

    if (mode == 5)
      return true;
    return null;
  }


  /**
   * With no open dialog, modes 0 and 1 both return false. Mode 0 closes the deepest dialog; other
   * modes give null. Differs from doDiscard only in the first argument passed to close.
   */
  protected Object doClose(Object contributorId, int mode, Object hint)
  {
    if (mode == 0 || mode == 1)
    {
      if (getCurrentChildEditor() == null)
        return false;
      if (mode == 0)
        getCurrentChildEditor().close(false, false);
      return true;
    }
    return null;
  }

  protected Object doDiscard(Object contributorId, int mode, Object hint)
  {
    if (mode == 0 || mode == 1)
    {
      if (getCurrentChildEditor() == null)
        return false;
      if (mode == 0)
        getCurrentChildEditor().close(true, false);
      return true;
    }
    return null;
  }

  /**
   * getPreferences is null without a session, and that null is passed on to Dialogs.getForCell.
   */
  protected String getConfigDialog()
  {
    return Dialogs.getForCell(getPreferences());
  }

  /*
   * Dialogs
   */

  public Object doConfig(Object contributorId, int mode, Object hint)
  {
    if (mode == 0 || mode == 1)
    {
      String configDialog = getConfigDialog();
      // A null or empty dialog id makes the command unavailable in both modes.
      if (Utils.isEmpty(configDialog))
        return false;
      if (mode == 0)
      {
        // Works as a toggle: if the deepest open dialog is the config dialog it is closed with the
        // second argument true, otherwise the dialog is opened with the preferences as its
        // element.
        if (getCurrentChildEditor() != null && configDialog.equals(getCurrentChildEditor().getId()))
          getCurrentChildEditor().close(false, true);
        else
          tlk.openDialog(configDialog, this, Elements.getElements(new IElement[]{getPreferences()}), false, null);
      }
      return true;
    }
    return null;
  }

  public Object doPreferences(Object contributorId, int mode, Object hint)
  {
    // Always reported as available in modes 0 and 1.
    if (mode == 0 || mode == 1)
    {
      if (mode == 0)
      {
        Ide.openPreferences(null);
      }
      return true;
    }
    return null;
  }

  public Object doAbout(Object contributorId, int mode, Object hint)
  {
    if (mode == 0 || mode == 1)
    {
      if (mode == 0)
      {
        // Mode 1 only reports availability, so the dialog opens just for mode 0.
        tlk.openDialog("de.brariro.toolkits.dialog.about", this, null);
      }
      return true;
    }
    return null;
  }

  /*
   * Dialog sessions, shown as stacked panels in the dialog container
   */

  class TlkDialogSession extends AbstractPartSession<ITlkDialog> implements ITlkPartContainer.ITlkDialogSession
  {
    /**
     * Doubly linked chain of nested dialogs; a parent keeps at most one child.
     */
    TlkDialogSession parentSession, childSession;
    int level;

    TlkDialogSession(TlkDialogSession parentSession, ITlkDialog partEditor, int style)
    {
      this.parentSession = parentSession;
      this.part = partEditor;
      this.style = style;
      // For example, the root has level 1, its child level 2 and a grandchild level 3;
      // getComposite passes level - 1 to addPanel.
      this.level = parentSession != null ? parentSession.level + 1 : 1;
    }

    @Override
    public void dispose()
    {
      // Descendants are disposed first, so the whole chain below this session goes away with it.
      if (this.childSession != null)
        childSession.dispose();
      this.childSession = null;
      super.dispose();
      AbstractPartWithDialog.this.tlk().reflow();
      // The root session detaches from the outer part and maximizes side 1. A nested session
      // instead clears its parent's child link, which frees the parent to open a new child.
      if (parentSession == null && AbstractPartWithDialog.this.childEditorSession == this)
      {
        AbstractPartWithDialog.this.childEditorSession = null;
        AbstractPartWithDialog.this.rootLayoutController.maximize(1);
      } else if (parentSession != null)
        parentSession.childSession = null;
    }

    @Override
    public TLK getTlk()
    {
      // The TLK is created lazily from the outer part's TLK and bound to this session's dialog.
      if (tlk == null)
        tlk = AbstractPartWithDialog.this.tlk().newTLK(this.part);
      return tlk;
    }

    @Override
    public ITlkComposite getComposite()
    {
      // The panel is only created once a TLK exists, so getTlk must run before this or null is
      // returned. A selection event with code 65536 closes the dialog without forcing.
      if (tlk != null && composite == null)
      {
        composite = tlk.addPanel(AbstractPartWithDialog.this.dialogContainer, null, 3, (short) (level - 1), 2 | (style & 0x30018), null, null);
        ((ITlkPanel) composite).onSelection(event -> {
          if (event == 65536)
            this.close(false);
        });
        tlk.setRootComposite(composite);
        AbstractPartWithDialog.this.tlk().reflow();
      }
      return composite;
    }

    @Override
    public ITlkPartContainer.ITlkDialogSession createChildSession(ITlkPart partEditor, int style)
    {
      // A new child is created only if childSession is null after this close call.
      if (childSession != null)
        childSession.close(true);
      if (childSession == null && partEditor instanceof ITlkDialog de)
      {
        childSession = new TlkDialogSession(this, de, style);
        return childSession;
      }
      return null;
    }

    protected void close(boolean force)
    {
      if (this.part != null)
        this.part.close(false, force);
    }

    protected ITlkDialog getCurrentChildEditor()
    {
      // Returns this session's own dialog when it has no child.
      return this.childSession != null ? this.childSession.getCurrentChildEditor() : this.part;
    }

    @Override
    public void setId(String id)
    {
      this.id = id;
    }

    @Override
    public void setLabel(String label)
    {
      this.label = label;
      // The value is always stored, but the panel is updated only while it exists and is not
      // disposed; the setters below follow the same rule.
      if (this.composite != null && !this.composite.isDisposed())
        ((ITlkPanel) this.composite).setLabel(label);
    }

    @Override
    public void setIconId(String iconId)
    {
      this.iconId = iconId;
      if (this.composite != null && !this.composite.isDisposed())
        ((ITlkPanel) this.composite).setImage(iconId);
    }

    @Override
    public void setDescription(String description)
    {
      this.description = description;
      if (this.composite != null && !this.composite.isDisposed())
        this.composite.setTooltip(description, 0);
    }

    @Override
    public void setHelpURL(String helpContextId)
    {
      this.helpURL = helpContextId;
      if (this.composite != null && !this.composite.isDisposed())
        this.composite.setHelp(helpContextId, 0);
    }

  }

}
