package de.brariro.toolkits.utils.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Special FileInputStream which keeps waiting for more data at the end of the
 * file as long as keepReading() returns true.
 */
public abstract class KeepReadingFileInputStream extends FileInputStream {

	/**
	 * Instantiates a new keep reading file input stream.
	 * 
	 * @param file
	 *            the file
	 * @throws FileNotFoundException
	 *             the file not found exception
	 */
	public KeepReadingFileInputStream(File file) throws FileNotFoundException {
		super(file);
	}

	/**
	 * Checks if is should continue.
	 * 
	 * @return true, if is should continue
	 */
	public abstract boolean keepReading();

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.FileInputStream#read()
	 */
	@Override
	public int read() throws IOException {
		int n = -1;
		// At end of file, polls every 200 ms while keepReading() is true, so a file still being
		// written can be followed.
		while (n == -1) {
			n = super.read();
			if (n == -1)
				if (!keepReading())
					break;
				else
					synchronized (this) {
						try {
							// Waiting on this also lets a notify on the stream end the pause
							// early. An interrupt is swallowed and the loop goes on.
							this.wait(200);
						} catch (InterruptedException e) {
						}
					}
		}
		return n;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.FileInputStream#read(byte[], int, int)
	 */
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = -1;
		// Same polling as read(); a zero-byte read returns at once, only -1 waits.
		while (n == -1) {
			n = super.read(b, off, len);
			if (n == -1)
				if (!keepReading())
					break;
				else
					synchronized (this) {
						try {
							this.wait(200);
						} catch (InterruptedException e) {
						}
					}
		}
		return n;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.FileInputStream#read(byte[])
	 */
	@Override
	public int read(byte[] b) throws IOException {
		int n = -1;
		// Same end-of-file polling as the other read methods.
		while (n == -1) {
			n = super.read(b);
			if (n == -1)
				if (!keepReading())
					break;
				else
					synchronized (this) {
						try {
							this.wait(200);
						} catch (InterruptedException e) {
						}
					}
		}
		return n;
	}
}
