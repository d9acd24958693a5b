/*
 * Routes ISystemLog calls straight to Utils.slog with the severity and values unchanged; register
 * installs one shared instance as the ISystemLog hook.
 */
package de.brariro.toolkits.pattern.hooks;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.systemLog.ISystemLog;

public class SystemLogImplementation implements ISystemLog{

	public SystemLogImplementation() {
	}
	
	public void log(int severity,Object... toLog) {
		Utils.slog(severity,toLog);
	}
	
	public static void register() {
		Hooks.set(ISystemLog.class, new SystemLogImplementation());
	}
}
