/*
 * Push button that runs a command through an ICommandHandler. When a control is attached, the
 * command registry's label, description and image are copied onto it according to the apply flags.
 * Each update asks the handler for the current image and, for toggle buttons, the selection
 * status. enabled and execute ask the handler with DOIT_IS_ENABLED and DOIT_HANDLE.
 * addEditDefaultButtons builds a standard row of such buttons.
 */
package de.brariro.toolkits.ui.controller.commands;

import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.base.ButtonController;
import de.brariro.toolkits.ui.handler.ICommandHandler;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.TLK;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;

/**
 * Controller for push buttons with Command Action.
 */
public class CommandButtonController  extends ButtonController {
    
    /**
     * A null parameter makes execute substitute the string form of the key.
     */
    protected   String              commandId, parameter0, parameter1;
    protected   Object              sender;
    protected ICommandHandler                               handler;
    protected boolean               showOptions;
    /**
     * Read in setControl, so initApplyCmd must run before the control is attached to have any
     * effect.
     */
    protected boolean               applyLabel = true,applyDescription = true,applyIconId = false;
    
    public CommandButtonController(ITlkPart part, String commandId,ICommandHandler handler, boolean showOptions) {
        super(part, null);
        this.commandId = commandId;
        this.handler = handler;
        this.showOptions = showOptions;
        // Falls back to the part as handler when none is given and the part can handle commands.
        if( handler == null && part instanceof ICommandHandler ) this.handler=(ICommandHandler) part;
    }
    public CommandButtonController(ITlkPart part, String commandId,String parameter0, String parameter1,ICommandHandler handler, boolean showOptions) {
        this(part, commandId, handler, showOptions);        
        this.parameter0 = parameter0;
        this.parameter1 = parameter1;
    }
    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public CommandButtonController initApplyCmd(boolean applyLabel, boolean applyDescription, boolean applyIconId) {
        this.applyLabel = applyLabel;
        this.applyDescription = applyDescription;
        this.applyIconId = applyIconId;
        return this;
    }
    
    @Override
    public void setControl(ITlkControl control, int idx) {
        super.setControl(control, idx);
        access(button -> {
            Elements.commands.syncCommand(commandId, (id,label,description,image) -> {
                if( applyLabel) button.setLabel(label);
                if( applyDescription ) button.setTooltip(description, 0);
                if( applyIconId ) button.setImage(image);
            });
        });
    }
    
    @Override
    public boolean isAffected(IElementEvent event) {
        // Lets an IController handler decide which events concern the button; any other handler
        // means every event applies.
        return handler instanceof IController ? ((IController)handler).isAffected(event): true;
    }
    
    @Override
    public boolean needsUpdate(IElementEvent event) {
         // Every affected event triggers an update, because image and status come from the
         // handler.
         return true;
    }
    @Override
    protected void setContextMenus() {
        // The options menu is added only for buttons created with showOptions.
        if( showOptions ) tlk().addMenu(control, handler,"MENU",commandId, null,null);        
    }
    @Override
    public void doUpdateControl(IElementEvent event) {
        super.doUpdateControl(event);
        access(button -> {
            if( handler != null && commandId !=null) {
                Object image = handler.command(commandId, parameter0, parameter1,ICommandHandler.DOIT_GET_IMAGE, this);
                if( image != null ) {
                    button.setImage(image);
                }
                // toggle buttons reflect the command's selection state
                if( (button.getStyle() & 0x80000) != 0 ) {                        
                    // The button is selected only when the handler returns Boolean.TRUE; null or
                    // any other value deselects it.
                    button.select(Boolean.TRUE==handler.command(commandId, parameter0, parameter1,ICommandHandler.DOIT_GET_STATUS, this));
                }
            }
        });
    }
    @Override
    public boolean enabled(Object key) {
        if( handler != null && commandId !=null) {
            // With no handler or no command id, the button counts as enabled.
            return Boolean.TRUE.equals(handler.command(commandId, parameter0, parameter1,ICommandHandler.DOIT_IS_ENABLED, this));
        
        } else return true;
    }
    @Override
    public void execute(String value, Object key) {
        if( handler != null && commandId !=null) {
            // Missing parameters take String.valueOf(key), so a key of 3 sends "3" and a null key
            // sends "null".
            handler.command(commandId, parameter0==null?String.valueOf(key):parameter0, parameter1==null?String.valueOf(key):parameter1,ICommandHandler.DOIT_HANDLE, this);            
            // Running the command can change what is enabled, so enable states are refreshed
            // afterwards.
            if(isControlValid()) tlk().updateEnable();  
        }
    }
    /**
     * Each flag adds one button group. Add and insert buttons get option menus, and a delete
     * button plus spacer follow whenever add, insert or copy is requested. Spacers separate the
     * clipboard and up/down groups.
     */
    public static void addEditDefaultButtons(TLK tlk, Object parentLayout, ITlkPart part, IController ctr, boolean addButtons, boolean insertButtons, boolean copyButtons, boolean editButton, boolean clipboardButtons, boolean upDownButtons) {
        
        if( addButtons) {
            tlk.addButton(parentLayout, new CommandButtonController(part, "de.brariro.toolkits.commands.controller.add", ctr,true), tlk.ld(1, 4, -1,128, -1),0, new String[]{null, null});
        }
        if( insertButtons) {
            tlk.addButton(parentLayout, new CommandButtonController(part, "de.brariro.toolkits.commands.controller.insert", ctr,true), tlk.ld(1, 4, -1,128, -1),0, new String[]{null, null});
        }
        if( copyButtons) {
            tlk.addButton(parentLayout, new CommandButtonController(part, "de.brariro.toolkits.commands.controller.clone", ctr,false), tlk.ld(1, 4, -1,128, -1),0, new String[]{null, null});
        }
        if( addButtons || copyButtons || insertButtons) {
            tlk.addButton(parentLayout, new CommandButtonController(part, "org.eclipse.ui.edit.delete", ctr,false), tlk.ld(1, 4,-1,128,-1),0, new String[]{null, null});
            tlk.addSpace(parentLayout, 1,0,10, 30);
        }
        if( editButton ) {
            tlk.addButton(parentLayout, new CommandButtonController(part, "de.brariro.toolkits.commands.controller.edit", ctr,false), tlk.ld(1,4,-1,128,-1),0, new String[]{null, null});
        }
        if( clipboardButtons ) {
            tlk.addSpace(parentLayout, 1,0,10, 30);
            tlk.addButton(parentLayout, new CommandButtonController(part, "org.eclipse.ui.edit.copy", ctr,false), tlk.ld(1, 4, -1,128, -1),0, new String[]{null, null});
            tlk.addButton(parentLayout, new CommandButtonController(part, "org.eclipse.ui.edit.paste", ctr,false), tlk.ld(1, 4, -1,128, -1),0, new String[]{null, null});
            tlk.addButton(parentLayout, new CommandButtonController(part, "org.eclipse.ui.edit.cut", ctr,false), tlk.ld(1, 4, -1,128, -1),0, new String[]{null, null});                
        }        
        if( upDownButtons  ) {
            tlk.addSpace(parentLayout, 1,0,10, 30);
            tlk.addButton(parentLayout, new CommandButtonController(part, "de.brariro.toolkits.commands.controller.up", ctr,false), tlk.ld(1, 4, -1,128, -1),0, new String[]{"&Up", null});
            tlk.addButton(parentLayout, new CommandButtonController(part, "de.brariro.toolkits.commands.controller.down", ctr,false), tlk.ld(1, 4, -1,128, -1),0, new String[]{"&Up", null});
         }
        
    }
}
