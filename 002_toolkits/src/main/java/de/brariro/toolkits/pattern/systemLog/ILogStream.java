package de.brariro.toolkits.pattern.systemLog;

import de.brariro.toolkits.core.Utils;

/**
 * A level based log sink. The levels are those of {@link Utils#INFO} to {@link Utils#ERROR}.
 */
public interface ILogStream {

	/**
	 * Logs the objects with the given level.
	 */
	public void log(int level, Object... o);

	public default void info(Object... o) {
		// o is passed on as the same array, not wrapped in a one-element array.
		log(Utils.INFO, o);
	}

	public default void warning(Object... o) {
		log(Utils.WARNING, o);
	}

	public default void major(Object... o) {
		log(Utils.MAJOR, o);
	}

	public default void error(Object... o) {
		log(Utils.ERROR, o);
	}
}
