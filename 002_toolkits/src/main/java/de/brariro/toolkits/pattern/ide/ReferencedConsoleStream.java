/*
 * Wraps another IConsoleStream and forwards print, println, log and close to it unchanged. With a
 * null reference every call is silently ignored, so a holder can keep one stream object whether or
 * not a target exists.
 */
package de.brariro.toolkits.pattern.ide;

public class ReferencedConsoleStream implements IConsoleStream {

	private IConsoleStream reference;

	public ReferencedConsoleStream(IConsoleStream reference) {
		super();
		this.reference = reference;
	}

	@Override
	public void print(Object pObject) {
		if (reference != null)
			reference.print(pObject);
	}

	@Override
	public void println() {
		if (reference != null)
			reference.println();
	}

	@Override
	public void println(Object... pObjects) {
		if (reference != null)
			reference.println(pObjects);
	}

	@Override
	public void log(int pPriority, Object... pObjects) {
		if (reference != null)
			reference.log(pPriority, pObjects);
	}

	@Override
	public void close() {
		if (reference != null)
			reference.close();
	}

}
