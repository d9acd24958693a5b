/*
 * Serializes a cell into a stream that is read lazily through a pipe. The first read calls
 * checkFeed, which connects a PipedOutputStream to this stream and starts a background task
 * through Actives.run. That task asks the serializer descriptor for a writer and writes the cover
 * and cell into the pipe. Reads block on the 4096-byte pipe buffer until bytes arrive or the
 * writer end is closed, which the reader sees as end of stream. close() shuts both ends.
 */
package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.pattern.element.serializer.ICellSerializer;
import de.brariro.toolkits.pattern.element.serializer.ISerializerDescriptor;
import de.brariro.toolkits.pattern.threading.Actives;
import de.brariro.toolkits.pattern.threading.IExecutable;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class CellInputStream extends PipedInputStream {

	private IProgress progress;
	private ISerializerDescriptor serializer;
	private boolean feeding;
	private ICell cell;
	private ICover cover;
	private PipedOutputStream out;

	public CellInputStream(IProgress progress, ISerializerDescriptor serializer, ICover cover, ICell cell) {
		// The 4096-byte buffer limits how far the background writer can run ahead of the reader
		// before it blocks.
		super(4096);
		this.progress = progress;
		this.cell = cell;
		this.cover = cover;
		this.serializer = serializer;
	}

	@Override
	public final int read() throws IOException {
		checkFeed();
		return super.read();
	};

	@Override
	public final int read(byte[] b, int off, int len) throws IOException {
		checkFeed();
		return super.read(b, off, len);
	}

	@Override
	public final void close() throws IOException {
		// The reading end is closed first, and the writer end is then closed when the feed has
		// started; an IOException from the writer end is dropped.
		super.close();
		if (out != null)
			try {
				out.close();
			} catch (IOException e) {
			}
	}

	// Starts a background writer on first read that serializes the cell into the pipe
	private void checkFeed() {
		if (!feeding) {
			// The flag is set before the pipe is built, so the feed is attempted at most once even
			// if setup throws.
			feeding = true;
			try {
				out = new PipedOutputStream(this);
				Actives.run(new IExecutable() {

					@Override
					public void execute(IProgress progress) {
						try {
							ICellSerializer.ICellWriter t = serializer.newInstance(out);
							// A null writer means nothing is written, and the close in the finally
							// block makes the reader get -1 straight away.
							if (t != null)
								t.write(CellInputStream.this.progress, cover, cell, 0);
						} finally {
							try {
								out.close();
							} catch (IOException e) {
							}
						}
					}
				});
			} catch (Throwable e1) {
			}
		}
	}

}
