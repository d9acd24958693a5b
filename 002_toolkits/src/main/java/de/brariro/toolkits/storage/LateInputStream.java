/*
 * Opens the real stream lazily: each read, skip, mark and query first calls assertStream(), which
 * asks the subclass's prepareStream() once and then delegates to the stream it got. Bytes returned
 * by reads are copied to an optional log stream, and logging failures are ignored so reads are
 * unaffected. If prepareStream() throws or returns null, or once close() has run, the object
 * counts as closed and reads return -1.
 */
package de.brariro.toolkits.storage;

import de.brariro.toolkits.core.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class LateInputStream extends InputStream {

	private Object assertLock = new Object();
	private InputStream stream;
	protected boolean closed;
	protected OutputStream log;

	public LateInputStream() {
	}
	
	public LateInputStream(File log) {
		// A log file that cannot be opened is ignored and leaves log null.
		try {
			if(log!=null)
				this.log = Utils.getOutput(log);
		} catch (Throwable e) {
		}
	}

	public InputStream getStream() {
		return stream;
	}

	protected boolean assertStream() {
		if (stream == null && !closed) {
			synchronized (assertLock) {
				// Checked again under assertLock so that concurrent first reads call
				// prepareStream() only once; a throw there leaves stream null, which marks the
				// object closed.
				if (stream == null && !closed) {
					try {
						stream = prepareStream();
					} catch (Throwable e) {
					}
					closed = stream == null;
				}
			}
		}
		return !closed && stream != null;
	}

	protected abstract InputStream prepareStream();
	
	public int read() throws IOException {
		if (!assertStream())
			return -1;
		final int result =  stream.read();
		try {
			if(log!=null && result!=-1)
				log.write(result);
		} catch (Throwable e) {
		}
		return result;
	}

	public int read(byte[] bts) throws IOException {
		if (!assertStream())
			return -1;
		final int result =  stream.read(bts);
		try {
			if(log!=null && result>0)
				log.write(bts,0,result);
		} catch (Throwable e) {
		}
		return result;
	}

	public int read(byte[] bts, int st, int end) throws IOException {
		if (!assertStream())
			return -1;
		final int result =  stream.read(bts, st, end);
		try {
			if(log!=null && result>0)
				log.write(bts,st,result);
		} catch (Throwable e) {
		}
		return result;
	}

	public long skip(long ln) throws IOException {
		if (!assertStream())
			return -1;
		return stream.skip(ln);
	}

	public int available() throws IOException {
		if (!assertStream())
			return 0;
		return stream.available();
	}

	public void close() throws IOException {
		// closed is set before notifyAll() so that threads woken on this object already see it
		// closed.
		closed = true;
		synchronized (this) {
			notifyAll();
		}
		if (stream != null)
			stream.close();
		
		try {
			if(log!=null)
				log.close();
		} catch (Throwable e) {
		}
	}

	public synchronized void mark(int idx) {
		if (assertStream())
			stream.mark(idx);
	}

	public synchronized void reset() throws IOException {
		if (assertStream())
			stream.reset();
	}

	public boolean markSupported() {
		if (!assertStream())
			return false;
		return stream.markSupported();
	}
}
