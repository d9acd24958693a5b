/*
 * Tails a file that may still be growing. When a read hits end of file, it asks the subclass's
 * keepReading(). While that returns true, it waits 200 ms on this stream's monitor and retries, so
 * -1 reaches the caller only once keepReading() returns false.
 */
package de.brariro.toolkits.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class KeepReadingFileInputStream extends FileInputStream {

	public KeepReadingFileInputStream(File file) throws FileNotFoundException {
		super(file);
	}

	public abstract boolean keepReading();

	@Override
	public int read() throws IOException {
		int r = -1;
		while (r == -1) {
			r = super.read();
			if(r==-1) {
				if(!keepReading())
					return -1;
				synchronized (this) {
					// A notify on this stream ends the wait early; an interrupt is swallowed and
					// the loop retries.
					try{wait(200);} catch (InterruptedException e) {
					}
				}
			}
		}
		return r;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int r = -1;
		while (r == -1) {
			r = super.read(b,off,len);
			if(r==-1) {
				if(!keepReading())
					return -1;
				synchronized (this) {
					try{wait(200);} catch (InterruptedException e) {
					}
				}
			}
		}
		return r;
	}
	
	@Override
	public int read(byte[] b) throws IOException {
		int r = -1;
		while (r == -1) {
			r = super.read(b);
			if(r==-1) {
				if(!keepReading())
					return -1;
				synchronized (this) {
					try{wait(200);} catch (InterruptedException e) {
					}
				}
			}
		}
		return r;
	}
}
