package de.brariro.toolkits.utils.storage;

import de.brariro.toolkits.core.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An inputStream which will be instantiated when the first bytes are read.
 */
abstract public class LateInputStream extends InputStream {
	/**
	 * Guards only the lazy creation of the stream.
	 */
	private Object assertLock = new Object();
	private InputStream stream;
	protected boolean closed;
	protected OutputStream log;

	/**
	 * Instantiates a new late input stream.
	 */
	public LateInputStream() {
	}

	/**
	 * Allows to log the received data in a file.
	 * 
	 * @param logfile
	 *            file used for logging
	 */
	public LateInputStream(File logfile) {
		// Logging is optional; any failure to open the log silently disables it.
		try {
			if (logfile != null)
				this.log = Utils.getOutput(logfile);
		} catch (Throwable e) {
		}

	}

	/**
	 * Returns the underlying inputStream.
	 * 
	 * @return the stream (may be null)
	 */
	public InputStream getStream() {
		return stream;
	}

	/**
	 * Prepares the underlying stream.
	 */
	protected boolean assertStream() {
		// Double-checked creation: prepareStream runs at most once. A null result or an exception
		// closes this stream for good.
		if (stream == null && !closed) {
			synchronized (assertLock) {
				if (stream == null && !closed) {

					try {
						stream = prepareStream();
					} catch (Throwable e) {
					}

					closed = (stream == null);
				}
			}
		}
		// False means closed or the stream could not be prepared; callers then report end of
		// stream.
		return !closed && stream != null;
	}

	/**
	 * Override to prepare the underlying stream.
	 */
	protected abstract InputStream prepareStream();

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#read()
	 */
	@Override
	public int read() throws IOException {
		if (!assertStream())
			return -1;

		int c = stream.read();

		try {
			// Copies only bytes actually read into the log; log errors never affect reading.
			if (log != null && c != -1)
				log.write(c);
		} catch (Throwable e) {
		}
		return c;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#read(byte[])
	 */
	@Override
	public int read(byte[] b) throws IOException {
		if (!assertStream())
			return -1;

		int c = stream.read(b);

		try {
			if (log != null && c > 0)
				log.write(b, 0, c);
		} catch (Throwable e) {
		}
		return c;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (!assertStream())
			return -1;

		int c = stream.read(b, off, len);

		try {
			if (log != null && c > 0)
				log.write(b, off, c);
		} catch (Throwable e) {
		}

		return c;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#skip(long)
	 */
	@Override
	public long skip(long n) throws IOException {
		// Returns -1 instead of 0 when there is no stream.
		if (!assertStream())
			return -1;
		return stream.skip(n);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#available()
	 */
	@Override
	public int available() throws IOException {
		if (!assertStream())
			return 0;
		return stream.available();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#close()
	 */
	@Override
	public void close() throws IOException {
		// Sets closed first so a later assertStream no longer prepares a stream, then wakes any
		// waiter on this.
		closed = true;
		synchronized (this) {
			notifyAll();
		}
		if (stream != null)
			stream.close();
		try {
			if (log != null)
				log.close();
		} catch (Throwable e) {
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#mark(int)
	 */
	@Override
	public synchronized void mark(int readlimit) {
		if (assertStream())
			stream.mark(readlimit);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#reset()
	 */
	@Override
	public synchronized void reset() throws IOException {
		if (assertStream())
			stream.reset();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#markSupported()
	 */
	@Override
	public boolean markSupported() {
		if (!assertStream())
			return false;
		return stream.markSupported();
	}

}
