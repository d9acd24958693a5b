/*
 * Builds a menu from command descriptors and keeps its items' enabled, visible, image and check
 * state in step with a command handler. When the control is attached, the descriptors become
 * items, nested submenus and placeholder entries for dynamic content, and the menu is refreshed
 * each time it opens. A refresh first expands each placeholder into items synchronised from the
 * handler's grouped informations, then asks the handler about every command item, recursing into
 * submenus. Selecting an item sends the handler its command id and the two parameters stored as
 * item data.
 */
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.command.CommandDesciptors;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.element.instancer.IInstancerInformation;
import de.brariro.toolkits.pattern.element.synchronization.AbstractSynchronizer;
import de.brariro.toolkits.pattern.information.IGroupedInformation;
import de.brariro.toolkits.pattern.information.IGroupedInformations;
import de.brariro.toolkits.pattern.information.IInformation;
import de.brariro.toolkits.pattern.information.IInformationGroup;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.handler.ICommandHandler;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.KeySequence;
import de.brariro.toolkits.ui.tlk.controls.ITlkActionItem;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkItemControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkMenu;
import de.brariro.toolkits.ui.tlk.controls.ITlkMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The Class MenuController.
 */
public class MenuController extends AbstractController<ITlkMenu> {

    /**
     * The Class DynamicMenuSynchronizer.
     */
    static class DynamicMenuSynchronizer extends AbstractSynchronizer<IInformation, ITlkMenuItem> {

        /**
         * The placeholder item is stored under "virtual" on every top-level item created here,
         * which lets the synchronizer tell its own items apart from static entries and from the
         * items of other placeholders.
         */
        private IGroupedInformations<IGroupedInformation, IInformationGroup> informations;
        private ITlkMenu menu;
        private ICommandHandler handler;
        private ITlkMenuItem item;

        /**
         * Instantiates a new dynamic menu synchronizer.
         * 
         * @param informations
         *            the informations
         * @param menu
         *            the menu
         * @param item
         *            the item
         * @param handler
         *            the handler
         */
        public DynamicMenuSynchronizer(IGroupedInformations<IGroupedInformation, IInformationGroup> informations, ITlkMenu menu,
	    ITlkMenuItem item, ICommandHandler handler) {
            this.informations = informations;
            this.menu = menu;
            this.item = item;
            this.handler = handler;
        }

        @Override
        protected Iterable<IInformation> getSourceChildren(Object parent, Object element) {
            // At the top level the sources are the informations of the default group followed by
            // every other group. Below that, a group yields the informations it contains, and any
            // other non-root parent yields no children.
            List<IInformation> list = new ArrayList<>();
            if (parent != informations && parent != null) {
                if (parent instanceof IInformationGroup) {
                    for (IGroupedInformation info : this.informations.getAllWithGroup((IInformationGroup) parent))
                        list.add(info);
                }
            } else {
                for (IGroupedInformation info : this.informations.getAllWithGroup(IGroupedInformations.DEFAULT_GROUP))
                    list.add(info);
                for (IInformationGroup group : this.informations.getAllGroups())
                    if (group == IGroupedInformations.DEFAULT_GROUP)
                        continue;
                    else
                        list.add(group);
            }
            return list;
        }

        @Override
        protected Iterable<ITlkMenuItem> getTargetChildren(Object element, Object parent) {
            // Top-level targets are only the menu items tagged with this placeholder; inside a
            // submenu all of its items count, and an item without a submenu yields none.
            List<ITlkMenuItem> list = new ArrayList<>();
            if (parent != menu && parent != null) {
                if (parent instanceof ITlkMenuItem) {
                    ITlkMenu submenu = ((ITlkMenuItem) parent).getMenu();
                    if (submenu != null)
                        list.addAll(submenu.getItems());
                }
            } else {
                for (ITlkMenuItem menuItem : menu.getItems())
                    if (menuItem.getData("virtual") == item)
                        list.add(menuItem);
            }
            return list;
        }

        @Override
        protected boolean matches(IInformation source, ITlkMenuItem target, int index) {
            // Items are matched by their plain data, which add sets to the information id.
            return Utils.equals(target.getData(), source.getId());
        }

        @Override
        protected ITlkMenuItem add(IInformation toBeAdded, Object parent, int index) {
            ITlkMenuItem newItem;
            // A submenu is created on demand for a group's item; a parent that is neither the menu
            // nor a menu item gets nothing, and null is returned.
            if (parent != menu && parent != null) {
                if (parent instanceof ITlkMenuItem) {
                    ITlkMenu submenu = ((ITlkMenuItem) parent).getMenu();
                    if (submenu == null)
                        ((ITlkMenuItem) parent).setMenu(submenu = menu.create(ITlkMenu.class, 0));
                    newItem = submenu.create(ITlkMenuItem.class, 0);
                    newItem.setData("virtual", item);
                    newItem.setData(toBeAdded.getId());
                    return newItem;
                }
            } else {
                newItem = menu.create(ITlkMenuItem.class, 0);
                newItem.setData("virtual", item);
                newItem.setData(toBeAdded.getId());
                return newItem;
            }
            return null;
        }

        @Override
        protected boolean remove(ITlkMenuItem toBeRemoved) {
            // Any submenu is disposed together with its item.
            if (toBeRemoved.getMenu() != null)
                toBeRemoved.getMenu().dispose();
            toBeRemoved.dispose();
            return true;
        }

        @Override
        protected boolean sync(IInformation target, ITlkMenuItem source, int index) {
            // The information supplies image, label and tooltip, and the command id is copied from
            // the placeholder. Instancer informations pass their instancer id and their own id as
            // the two parameters; others pass only their id.
            source.setImage(target.getIconId());
            source.setText(target.getLabel());
            source.setTooltip(target.getDescription(), 0);
            source.onSelection((select) -> MenuController.selected(source, select, handler));

            source.setData("commandId", item.getData("commandId"));
            if (target instanceof IInstancerInformation) {
                source.setData("parameter0", ((IInstancerInformation) target).getInstancerId());
                source.setData("parameter1", target.getId());
            } else
                source.setData("parameter0", target.getId());
            return true;
        }

        @Override
        protected boolean recursive(IInformation toBeSynced, ITlkMenuItem clone) {
            // Only groups are descended into, which is what fills their submenus.
            return toBeSynced instanceof IInformationGroup;
        }
    }

    private String baseId;
    private String menuId;
    private String[] exclude;
    private ICommandHandler handler;

    /**
     * Instantiates a new menu controller.
     * 
     * @param part
     *            the part
     * @param valueObject
     *            the value object
     * @param baseId
     *            the base id
     * @param menuId
     *            the menu id
     * @param exclude
     *            the exclude
     * @param handler
     *            the handler
     */
    public MenuController(ITlkPart part, Object valueObject, String baseId, String menuId, String[] exclude, ICommandHandler handler) {
        super(part, valueObject);
        this.baseId = baseId;
        this.menuId = menuId;
        this.exclude = exclude;
        // Falls back to the part as handler when none is given. With no handler, selections do
        // nothing and no command state is queried.
        this.handler = handler != null ? handler : part instanceof ICommandHandler ? (ICommandHandler) part : null;
    }

    // ################################################
    // Control management
    // ################################################

    @Override
    protected boolean isControlValid() {
	return control instanceof ITlkMenu;
    }

    @SuppressWarnings("unused")
    @Override
    public void setControl(ITlkControl control, int hints) {
        super.setControl(control, hints);
        access((menu) -> {

            // The stack holds the menu that receives new entries: createMenu pushes the new
            // submenu and leaveMenu pops it, so the listener's calls must be balanced for entries
            // to land at the right depth.
            Stack<ITlkMenu> stack = new Stack<>();
            stack.push(menu);

            CommandDesciptors.ItemListener listener = new CommandDesciptors.ItemListener() {

                @Override
                public void createSeparator(String category) {
                    // Created with 262144, which equals the 0x40000 bit that doUpdateActionsItems
                    // leaves alone.
                    ITlkMenuItem menuItem = stack.peek().create(ITlkMenuItem.class, 262144);
                }

                @Override
                public void createMenu(String category, String label, String iconId, String description) {
                    ITlkMenuItem item = stack.peek().create(ITlkMenuItem.class, 0);
                    item.setImage(iconId);
                    item.setText(label);
                    item.setTooltip(description, 0);
                    ITlkMenu child = stack.peek().create(ITlkMenu.class, 0);
                    item.setMenu(child);
                    stack.push(child);
                }

                @Override
                public void createDynamics(String category, String uri) {
                    // Style 268435456 equals 0x10000000, the bit doUpdateActionsItems treats as a
                    // dynamic placeholder. The URI stored as commandId is later sent to the
                    // handler to fetch the options.
                    ITlkMenuItem dynamics = stack.peek().create(ITlkMenuItem.class, 268435456);
                    dynamics.setData("commandId", uri);
                }

                @Override
                public void createItem(String category, String label, String iconId, String description, int style, String commandId, String data,
                        String context, String keySequence) {
                    // Style 1 creates the item with 524288, the 0x80000 bit, so its selection
                    // state is refreshed from DOIT_GET_STATUS.
                    ITlkMenuItem item = stack.peek().create(ITlkMenuItem.class, style == 1 ? 524288 : 0);
                    item.setImage(iconId);
                    item.setText(label);
                    item.setTooltip(description, 0);
                    item.setBinding(KeySequence.toUserString(keySequence));
                    // Selection forwards the stored command id and parameters to the handler
                    // through selected.
                    item.onSelection((select) -> selected(item, select, MenuController.this.handler));
                    item.setData("commandId", commandId);
                    item.setData("parameter0", data);
                    item.setData("parameter1", context);
                }

                @Override
                public void leaveMenu(String id) {
                    stack.pop();
                }
            };

            Elements.commands.createMenu(baseId, menuId, exclude, getPart().getBindingContext(), listener);
            // A menu the descriptors left empty gets one placeholder with baseId as its command,
            // so its whole content comes from the handler's options.
            if (menu.isEmpty()) {
        	ITlkMenuItem dynamics = menu.create(ITlkMenuItem.class, 268435456);
        	dynamics.setData("commandId", baseId);
            }

            // Refreshing on each open keeps dynamic entries and the enabled, visible and check
            // states current.
            menu.onOpen(() ->
            {
        	doUpdateControl(null);
            });
        });
    }

    // ################################################
    // Update handling
    // ################################################

    @Override
    public void doUpdateControl(IElementEvent event) {
        super.doUpdateControl(event);

        access((menu) -> {
            MenuController.doUpdateActionsItems(this, menu, handler);
            menu.setEnabled(enabled);
        });
    }

    private static void selected(ITlkMenuItem item, boolean select, ICommandHandler handler) {
        // Data values that are not strings are passed on as null.
        String commandId = item.getData("commandId") instanceof String ? (String) item.getData("commandId") : null;
        String param0 = item.getData("parameter0") instanceof String ? (String) item.getData("parameter0") : null;
        String param1 = item.getData("parameter1") instanceof String ? (String) item.getData("parameter1")
                : null;
        if (handler != null)
            handler.command(commandId, param0, param1, ICommandHandler.DOIT_HANDLE, item);
    }

    /**
     * Update the {@link ITlkItemControl} items, with an optional handler for command
     * id extracting.
     * 
     * @param controller
     *            the controller
     * @param control
     *            the control
     * @param handler
     *            the handler
     * @return true, if any item is enabled
     */
    public static boolean doUpdateActionsItems(IController controller, ITlkItemControl<? extends ITlkActionItem> control, ICommandHandler handler) {

        boolean relayout = false;
        // Only menus expand placeholders. This pass may add items, so the second loop reads the
        // item list anew and covers the synced items too.
        if (control instanceof ITlkMenu) {

            for (ITlkActionItem ci0 : control.getItems()) {
                // the following two operations may sync a new MenuItems and Menus
                if (ci0 instanceof ITlkMenuItem && (ci0.getStyle() & 0x10000000) != 0 && handler != null && ci0.getData("commandId") instanceof String) {
                    String commandId = (String) ci0.getData("commandId");
                    // Only a grouped-informations result is synchronised; any other result leaves
                    // the placeholder's items as they were.
                    Object result = handler.command(commandId, null, null, ICommandHandler.DOIT_GET_OPTIONS, controller);
                    if (result instanceof IGroupedInformations)
                        new DynamicMenuSynchronizer((IGroupedInformations<IGroupedInformation, IInformationGroup>) result, (ITlkMenu) control, (ITlkMenuItem) ci0,
                                handler).synchronize();
                }
            }
        }

        for (ITlkActionItem ci0 : control.getItems()) {
            String commandId = ci0.getData("commandId") instanceof String ? (String) ci0.getData("commandId") : null;
            String param0 = ci0.getData("parameter0") instanceof String ? (String) ci0.getData("parameter0") : null;
            String param1 = ci0.getData("parameter1") instanceof String ? (String) ci0.getData("parameter1") : null;
            // Separators (0x40000) and placeholders (0x10000000) skip this block.
            if ((ci0.getStyle() & 0x40000) == 0 && (ci0.getStyle() & 0x10000000) == 0) {

                boolean enabled = false;
                if (handler != null && commandId != null) {
                    // Enabled needs an explicit Boolean.TRUE, while visibility is withdrawn only
                    // on an explicit Boolean.FALSE, so a null answer gives a disabled but visible
                    // item. A null image keeps the current one.
                    enabled = Boolean.TRUE == handler.command(commandId, param0, param1, ICommandHandler.DOIT_IS_ENABLED, controller);
                    ci0.setEnabled(enabled);

                    ci0.setVisible(Boolean.FALSE != handler.command(commandId, param0, param1, ICommandHandler.DOIT_IS_VISIBLE, controller));

                    Object image = handler.command(commandId, param0, param1, ICommandHandler.DOIT_GET_IMAGE, controller);
                    if (image != null)
                        ci0.setImage(image);

                    if ((ci0.getStyle() & 0x80000) != 0) {
                        boolean actionState = Boolean.TRUE == handler.command(commandId, param0, param1, ICommandHandler.DOIT_GET_STATUS, controller);
                        ci0.select(actionState);
                    }
                }
                // A submenu's result overrides enabled: a menu item with a submenu is enabled only
                // if some entry inside it is enabled, so a submenu whose commands are all disabled
                // disables its parent item.
                if (ci0.getMenu() != null) {
                    enabled = doUpdateActionsItems(controller, ci0.getMenu(), handler);
                    if (ci0 instanceof ITlkMenuItem)
                        ci0.setEnabled(enabled);
                }

                // relayout is only ever set to true, so the return value tells whether any item in
                // this menu or its submenus ended up enabled.
                if (enabled)
                    relayout = enabled;

            } else if ((ci0.getStyle() & 0x40000) != 0 && ci0.getData("commandId") != null) {
                // separators stay unchanged
            }

        }
        return relayout;
    }

}
