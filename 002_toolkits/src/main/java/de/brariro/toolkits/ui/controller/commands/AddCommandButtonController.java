/*
 * Button for the add command. Instead of running the command, a click opens a command menu of add
 * choices. A choice that resolves to AddNew goes to the wrapped controller, and anything else goes
 * to the inherited command handling.
 */
package de.brariro.toolkits.ui.controller.commands;

import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.part.ITlkPart;

/**
 * Default Controller for "Add" Command Button.
 */
public class AddCommandButtonController extends CommandButtonController{
    public AddCommandButtonController(ITlkPart part, IController ctr) {
        super(part, "de.brariro.toolkits.commands.controller.add", ctr, false);
    }

    @Override
    public void execute(String action, Object key) {
        // Nothing opens without a handler and command id, matching the guard in the base execute.
        if (handler != null && commandId != null) {
            tlk().openCommandMenu(control,this, "de.brariro.toolkits.commands.controller.add");
        }
    }
    @Override
    public Object command(String commandId, String parameter0, String parameter1, int type, Object caller) {
        // Only commands that map to AddNew are forwarded to the wrapped controller.
        if (IController.Commands.fromCommandId(commandId) == IController.Commands.AddNew) {
            return handler.command(commandId, parameter0, parameter1, type, caller);
        }
        return super.command(commandId, parameter0, parameter1, type, caller);
    }
}
