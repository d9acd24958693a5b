/*
 * One dispatch method for commands. mode takes a DOIT_ constant choosing whether command handles
 * the command or queries its enabled, visible, status, image, supported or options state.
 */
package de.brariro.toolkits.ui.handler;

public interface ICommandHandler {
	public static final int DOIT_HANDLE = 0;
	public static final int DOIT_IS_ENABLED = 1;
	public static final int DOIT_IS_VISIBLE = 2;
	public static final int DOIT_GET_STATUS = 3;
	public static final int DOIT_GET_IMAGE = 4;
	public static final int DOIT_IS_SUPPORTED = 5;
	public static final int DOIT_GET_OPTIONS = 6;

	public Object command(String commandId, String partId, String viewId,
			int mode, Object data);
}
