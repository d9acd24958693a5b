/*
 * Button for the insert command. Instead of running the command, a click opens a command menu of
 * insert choices. A choice that resolves to InsertNew goes to the wrapped controller, and anything
 * else goes to the inherited command handling.
 */
package de.brariro.toolkits.ui.controller.commands;

import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.part.ITlkPart;

/**
 * Default Controller for "Insert" Command Button.
 */
public class InsertCommandButtonController extends CommandButtonController{
    public InsertCommandButtonController(ITlkPart part, IController ctr) {
        super(part, "de.brariro.toolkits.commands.controller.insert", ctr, false);
    }

    @Override
    public void execute(String action, Object key) {
        // Nothing opens without a handler and command id, matching the guard in the base execute.
        if (handler != null && commandId != null) {
            tlk().openCommandMenu(control,this, "de.brariro.toolkits.commands.controller.insert");
        }
    }
    @Override
    public Object command(String commandId, String parameter0, String parameter1, int type, Object caller) {
        // Only commands that map to InsertNew are forwarded to the wrapped controller.
        if (IController.Commands.fromCommandId(commandId) == IController.Commands.InsertNew) {
            return handler.command(commandId, parameter0, parameter1, type, caller);
        }
        return super.command(commandId, parameter0, parameter1, type, caller);
    }
}
