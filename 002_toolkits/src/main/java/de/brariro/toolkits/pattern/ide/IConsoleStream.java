package de.brariro.toolkits.pattern.ide;

import de.brariro.toolkits.pattern.systemLog.ILogStream;

/**
 * The Interface IConsoleStream. Provides a simple API to output level based streams.
 *
 */
public interface IConsoleStream extends ILogStream {
	
	/** The Constant DUMMY. */
	public static final IConsoleStream DUMMY = new IConsoleStream(){
		// DUMMY discards all output, so it can stand in wherever a stream is required but nothing
		// should be written.
		public void log(int level, Object... o) {}
		public void print(Object o) {}
		public void println() {}
		public void println(Object... o) {}
		public void close() {}			
	};
	
	/**
	 * Signals print  log and the level.
	 *
	 * @param o the object(s) to signal
	 */
	public void print(Object o);	
	
	
	/**
	 * Output a NL.
      */
	public void println();

	/**
	 * Signals  log and the level with a new line.
	 *
	 * @param o the object to signal
	 */
	public void println(Object... o);

	
	/**
	 * Close the stream.
	 */
	public void close();			
	
	
}
