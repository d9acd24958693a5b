/*
 * Fills a tool bar from command descriptors once a control is attached.
 * Elements.commands.createToolBar calls back into a listener that creates tool items, drop-down
 * menus, nested submenus and dynamic entries, and a stack tracks which menu receives new entries.
 * Each item stores its command id and parameters as data, and selecting it sends them to the part
 * when the part is an ICommandHandler. On update, MenuController refreshes the items and the bar
 * follows the controller's enabled state.
 */
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.pattern.command.CommandDesciptors;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.handler.ICommandHandler;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.KeySequence;
import de.brariro.toolkits.ui.tlk.controls.ITlkActionItem;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkMenu;
import de.brariro.toolkits.ui.tlk.controls.ITlkMenuItem;
import de.brariro.toolkits.ui.tlk.controls.ITlkToolBar;
import de.brariro.toolkits.ui.tlk.controls.ITlkToolItem;

import java.util.Stack;

/**
 * Controller for Toolbars. (Creates items with a Command)
 */
public class ToolBarController extends AbstractController<ITlkToolBar> {

    /**
     * Id of the tool bar whose command descriptors are turned into items.
     */
    private String toolbarId;
    private ICommandHandler handler;
    /**
     * Passed unchanged to createToolBar along with the part's binding context.
     */
    private String[] exclude;

    
    public ToolBarController(ITlkPart part, Object model,String[] exclude, String toolbarId) {
        super(part, model);
        this.toolbarId = toolbarId;
        this.exclude = exclude;
        // Set only when the part itself handles commands, and used to refresh item states on
        // update.
        this.handler = part instanceof ICommandHandler ? (ICommandHandler) part : null;
    }

    @Override
    protected boolean isControlValid() {
        return (control instanceof ITlkToolBar);
    }

    @Override
    public void setControl(ITlkControl control, int idx) {
        super.setControl(control, idx);
        access(toolbar ->  {
            Elements.commands.createToolBar(null, toolbarId, exclude, getPart().getBindingContext(), new CommandDesciptors.ItemListener() {
                // The most recent top-level tool item; it is assigned but not otherwise read in
                // the listener.
                ITlkToolItem lastToolItem;
                // Menus that are currently open. When the stack is empty, new items go straight
                // onto the tool bar; otherwise they go into the menu on top. Each push must be
                // matched by a leaveMenu call, or pop fails on an empty stack.
                Stack menus = new Stack();

                @Override
                public void createSeparator(String id) {

                }

                @Override
                public void createItem(String id, String text, String image, String tooltip, int style, String commandId, String parameter0, String parameter1,
                        String keySequence) {
                    ITlkActionItem item;
                    if (menus.isEmpty()) {
                        // Style 1 maps to the 0x80000 bit, the same bit CommandButtonController
                        // treats as a toggle button.
                        lastToolItem = (ITlkToolItem) (item = toolbar.create(ITlkToolItem.class, style == 1 ? 0x80000 : 0));
                    } else {
                        item = ((ITlkMenu) menus.peek()).create(ITlkMenuItem.class, style == 1 ? 0x80000 : 0);
                    }
                    item.setImage(image);
                    item.setText(text);
                    item.setTooltip(tooltip, 0);
                    // Converts the stored key sequence to the user-facing text shown on the item.
                    item.setBinding(KeySequence.toUserString(keySequence));
                    item.onSelection(isSelected -> {
                        // The part is checked when the item is selected, so the click does nothing
                        // if the part is not a command handler.
                        if (part instanceof ICommandHandler) {
                            selected(item, isSelected, (ICommandHandler) part);
                        }
                    });
                    // These keys are read back by selected when the item is clicked.
                    item.setData("commandId", commandId);
                    item.setData("parameter0", parameter0);
                    item.setData("parameter1", parameter1);
                    // style 2: item with a drop-down menu
                    if (style == 2) {
                        // The drop-down menu is created on the tool bar and pushed, so the
                        // following items land in it until leaveMenu.
                        ITlkMenu menu = toolbar.create(ITlkMenu.class, 0);
                        item.setMenu(menu);
                        menus.push(menu);
                    }
                }

                @Override
                public void createDynamics(String id, String commandId) {
                    if (!menus.isEmpty()) {
                        // Dynamic entries are placed only inside a menu and are ignored at tool
                        // bar level.
                        ITlkMenuItem item = ((ITlkMenu) menus.peek()).create(ITlkMenuItem.class, 0x10000000);
                        item.setData("commandId", commandId);
                    }
                }

                @Override
                public void createMenu(String id, String text, String image, String tooltip) {
                    if (!menus.isEmpty()) {
                        ITlkActionItem item = ((ITlkMenu) menus.peek()).create(ITlkMenuItem.class, 0);
                        item.setImage(image);
                        item.setText(text);
                        item.setTooltip(tooltip, 0);
                        // The submenu is created on the current menu and pushed, so the items that
                        // follow nest inside it.
                        ITlkMenu menu = ((ITlkMenu) menus.peek()).create(ITlkMenu.class, 0);
                        item.setMenu(menu);
                        menus.push(menu);
                    } else if (lastToolItem != null) {

                    }
                }

                @Override
                public void leaveMenu(String id) {
                    menus.pop();
                }
            });

        });
    }

    /**
     * Reads the item's stored data back; non-String values become null before DOIT_HANDLE is sent
     * with the item as caller.
     */
    private static void selected(ITlkActionItem item, boolean isSelected, ICommandHandler handler) {
        String commandId = item.getData("commandId") instanceof String ? (String) item.getData("commandId") : null;
        String parameter0 = item.getData("parameter0") instanceof String ? (String) item.getData("parameter0") : null;
        String parameter1 = item.getData("parameter1") instanceof String ? (String) item.getData("parameter1") : null;
        if (handler != null) {
            handler.command(commandId, parameter0, parameter1, ICommandHandler.DOIT_HANDLE, item);
        }
    }

    @Override
    public void doUpdateControl(IElementEvent event) {
        super.doUpdateControl(event);
        access(bar ->  {
            // Refreshes item states through the handler, which is null when the part does not
            // handle commands.
            MenuController.doUpdateActionsItems(this, bar, handler);
            bar.setEnabled(enabled);
        });
    }
}
