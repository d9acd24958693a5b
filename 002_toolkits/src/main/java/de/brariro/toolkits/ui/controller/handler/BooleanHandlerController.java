/*
 * Keeps a boolean state for a command-bound element. doUpdateControl reads the converted control
 * value into status, either as a Boolean or as a String compared with "true", and passes it to the
 * apply hook. command answers command queries by control code, and on execute it sets or toggles
 * the state and writes it back through setValue. After each update the command enable status is
 * refreshed, so command queries see the new state.
 */
package de.brariro.toolkits.ui.controller.handler;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;

import java.lang.reflect.Field;

public class BooleanHandlerController extends AbstractController {
	private boolean status;
	private String[] icons;
	private String commandId;

	public BooleanHandlerController(ITlkPart part, Field field, String id, String[] iconIds) {
		super(part, field);
		this.icons = iconIds;
		this.commandId = id;
	}

	public BooleanHandlerController(ITlkPart part, String id, String[] iconIds) {
		super(part, id);
		this.icons = iconIds;
		this.commandId = id;
	}

	@Override
	public void doUpdateControl(IElementEvent event) {
		super.doUpdateControl(event);
		if (converted instanceof Boolean) {
			status = ((Boolean) converted).booleanValue();
			apply(status);
		} else if (converted instanceof String) {
			// Only the exact string "true" yields true, because the comparison is case-sensitive;
			// "TRUE" or any other string yields false.
			status = Boolean.TRUE.toString().equals(converted);
			apply(status);
		}
		tlk().updateCommandEnableStatus();
	}

	protected void apply(boolean status) {
	}

	// control: 0 execute, 1 enabled, 3 state, 4 icon, 5 available
	public Object command(String id, String apiType, String contributorType, int control, Object data) {
		// apiType doubles as an explicit target value. When it is null, the execute branch ignores
		// the parsed value and flips status, so false becomes true.
		boolean val = Utils.parseBoolean(apiType, false);
		if (control == 0) {
			if (apiType == null)
				val = !status;
			this.status = val;
			setValue(val, true, false, false, true);
		}
		// Control 0 matches none of the branches below, so execute returns null after changing the
		// state.
		if (control == 3) {
			return this.status;
		} else if (control == 4 && apiType == null) {
			// The icon follows the state, with icons[0] for false and icons[1] for true; an array
			// of any other length gives null.
			return (icons != null && icons.length == 2) ? icons[status ? 1 : 0] : null;
		} else if (control == 1) {
			return isBaseEnabled();
		} else if (control == 5) {
			// The command is available only when the queried id equals the id given at
			// construction.
			return id != null ? id.equals(commandId) : false;
		} else {
			return null;
		}
	}

	protected Object isBaseEnabled() {
		return this.enabled;

	}
}
