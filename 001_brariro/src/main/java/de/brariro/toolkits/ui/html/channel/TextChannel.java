package de.brariro.toolkits.ui.html.channel;

import de.brariro.toolkits.pattern.json.Json;
import de.brariro.toolkits.pattern.systemLog.SystemLog;

/**
 * Base class for text based channels - network like. 
 * Sends and receives JSON texts - transformed to objects on receive - and back to JSON on send.
 */
public abstract class TextChannel extends AbstractChannel  {
	
	private StringBuilder json;
	private boolean noFlush;
	
	@Override
	public void sendObject(Object object) {
		// Buffers objects as a comma-separated list; flush wraps them in brackets as a single JSON
		// array.
		if (json == null)
			json = new StringBuilder();
		else
			json.append(",");
		
		if (object != null)
			json.append(Json.stringify(object));
	}

	@Override
	public final synchronized void flush() {
		// While a received batch is being processed, flushing is suppressed so replies go out
		// together at the end.
		if (noFlush)
			return;
		try {
			if (json != null) {
				this.sendText("[" + json.toString() + "]");
				// Clearing the buffer only after sendText succeeds keeps the data if the send
				// throws; that error is swallowed.
				json = null;
			}
		}
		catch (Throwable e) {
		}
	}
	
	/**
	 * Send textual representation.
	 * @param json
	 */
	protected abstract void sendText(String json);
	
	/**
	 * Receives message as text - immediately transformed to objects.
	 * @param text - JSON as text.
	 */
	protected void receiveText(String text) {
		try {
			synchronized (this) {
				noFlush = true;
			}
			Object l = Json.parse(text);
			// Only an array is dispatched, one receiveObject call per element; any other JSON is
			// ignored.
			if (Json.isJsonArray(l))
				Json.forEachIdx(l, (int i) -> this.receiveObject(Json.get(l, i)));
		}
		catch (Throwable e) {
			SystemLog.error(e);
		}
		finally {
			synchronized (this) {
				noFlush = false;
				// Flushes the replies gathered during receiving, even when parsing failed.
				flush();
			}
		}
	}
}
