/*
 * Keeps an integer state for a command whose id must equal commandId. doUpdateControl copies the
 * converted control value into status, parsing strings with 0 as fallback, and passes it to the
 * update hook. On execute, command picks the next value in min..max, lets subclasses veto values
 * through acceptState, stores the result with setValue and calls doIt. State queries compare
 * status with the value given in apiType.
 */
package de.brariro.toolkits.ui.controller.handler;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;

import java.lang.reflect.Field;

public class IntHandlerController extends AbstractController {
	private int min, status, max;
	private String[] icons;
	private String commandId;

	public IntHandlerController(ITlkPart part, Field field, String id, int min, int max, String[] iconIds) {
		super(part, field);
		this.min = min;
		this.max = max;
		this.icons = iconIds;
		this.commandId = id;
	}

	@Override
	public void doUpdateControl(IElementEvent event) {
		super.doUpdateControl(event);
		if (converted instanceof Integer) {
			status = ((Integer) converted).intValue();
			update(status);
		} else if (converted instanceof String) {
			status = Utils.parseInt((String) converted, 0);
			update(status);
		}
		tlk().updateCommandEnableStatus();
	}

	protected void update(int status) {

	}

	protected void doIt(int id) {
	}

	// control: 0 execute, 1 enabled, 3 state, 4 icon, 5 available
	public Object command(String id, String apiType, String contributorType, int control,
			Object data) {
		// Availability is answered before the id check, so it can be asked with any id, including
		// null.
		if (control == 5) {
			return id != null ? id.equals(commandId) : false;
		}
		if (id == null || !id.equals(commandId))
			return null;
		// The fallback -1 means no explicit value, and on execute it selects the value after
		// status.
		int val = Utils.parseInt(apiType, -1);
		if (control == 0) {
			if (val == -1) {
				val = status + 1;
			}
			// cycle through the range until an accepted state is found
			do {
				// Values past max wrap to min: with min 0, max 2, status 2 and no apiType, val 3
				// becomes 0. The loop stops at the first value acceptState accepts, or when it
				// reaches the current status again.
				if (val > max)
					val = min;
				if (acceptState(val) || val == status)
					break;
				val++;
			} while (true);
			this.status = val;
			setValue(val, true, false, false, true);
			doIt(val);
		}
		if (control == 3) {
			// The state query is true only when the apiType value equals status, so each value can
			// be asked separately; with no apiType it compares against -1.
			return this.status == val;
		} else if (control == 4 && apiType == null) {
			return null;
		} else if (control == 1) {
			return this.enabled;
		} else {
			return null;
		}
	}

	protected boolean acceptState(int state) {
		return true;
	}

}
