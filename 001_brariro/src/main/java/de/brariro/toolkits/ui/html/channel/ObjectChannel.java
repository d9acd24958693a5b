package de.brariro.toolkits.ui.html.channel;

/**
 * Base class for channels using objects as messages.
 */
public abstract class ObjectChannel extends AbstractChannel {
	
	/**
	 * Object messages are handed over directly, so there is nothing to buffer or flush.
	 */
	@Override
	public final synchronized void flush() {
	}
}
