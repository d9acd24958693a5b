package de.brariro.toolkits.utils.storage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Temporary file (a named pipe on non-Windows systems) to realize a variant of
 * a Pipe between java and the native environment ( if there is no stdin/stdout
 * support in the native environment).
 * 
 */
public class TempPileFileInputStream {
	private File file;
	private InputStream stream;
	private Process process;

	/**
	 * Instantiates a new temp pile file input stream.
	 */
	public TempPileFileInputStream() {
		try {
			// On Windows a normal temp file is polled; elsewhere a named pipe is created with
			// mkfifo.
			if (System.getProperty("os.name").toLowerCase().contains("win")) {
				file = File.createTempFile(this.toString(), ".tmp");
				file.deleteOnExit();
			} else {
				File joined = new File(System.getProperty("java.io.tmpdir"));
				File fifo = new File(joined, (this.toString() + ".tmp"));
				Process p = null;
				String[] params = { "mkfifo", fifo.toString() };
				p = Runtime.getRuntime().exec(params);
				// Waits for mkfifo so the pipe exists before it is opened.
				p.waitFor();
				fifo.deleteOnExit();
				file = fifo;
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Gets the file (which can be used for the command-line).
	 * 
	 * @return the file
	 */
	public File getFile() {
		return file;
	}

	/**
	 * Gets the associated inputStream. Needs the process (which writes the data
	 * by command-line in the file.
	 * 
	 * @param p
	 *            the process
	 * @return the input stream
	 */
	public InputStream getInputStream(Process p) {
		// The process must be set for reading to ever stop at end of data.
		this.process = p;
		// Opened only now: opening a named pipe for reading blocks until the process opens it for
		// writing.
		if (stream == null && file != null)
			try {
				// Polls for more data until the attached process exits, then closes the stream and
				// deletes the file.
				stream = new KeepReadingFileInputStream(file) {

					@Override
					public boolean keepReading() {
						// Before getInputStream supplies a process, end of file always means wait.
						if (process == null)
							return true;

						if (!process.isAlive()) {

							try {
								close();
							} catch (IOException e) {
							}

							return false;
						}
						return true;
					}

					@Override
					public void close() throws IOException {
						super.close();
						file.delete();
					}
				};
			} catch (IOException e) {
			}
		return stream;
	}

	public static void main(String[] args) {

		String original = "/.../TempPileFileInputStream.java";

		TempPileFileInputStream t = new TempPileFileInputStream();
		File f = t.getFile();
		System.out.println(f.toString());

		try {
			Process p = null;

			if (System.getProperty("os.name").toLowerCase().contains("win")) {
				p = Runtime.getRuntime().exec(
						"cmd /c type C:\\Users\\someone\\workspace\\test\\src\\test\\TempPileFileInputStream.java > "
								+ f.toString());
			} else {
				p = Runtime.getRuntime().exec("cat " + original + " > " + f.toString());
			}

			InputStream in = t.getInputStream(p);

			int c = 0;
			while (c != -1) {
				try {
					c = in.read();
					System.out.println((char) c);
				} catch (IOException e) {
				}
			}
		} catch (Throwable e) {

		}
	}
}
