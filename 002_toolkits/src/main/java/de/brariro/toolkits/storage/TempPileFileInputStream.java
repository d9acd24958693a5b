/*
 * Supplies a temporary file that an external process writes into while this code reads it back. On
 * Windows it is an ordinary temp file; elsewhere it is a named pipe made with mkfifo in the system
 * temp folder. getInputStream() wraps it in a KeepReadingFileInputStream that retries at end of
 * file until the given process has exited, and then closes and deletes the file.
 */
package de.brariro.toolkits.storage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class TempPileFileInputStream  {

	private File file;
	private InputStream stream;
	private Process process;

	/**
	 * Any failure, such as mkfifo being unavailable, is swallowed and leaves file null, and
	 * getInputStream() then returns null.
	 */
	public TempPileFileInputStream() {
		try {
			if (System.getProperty("os.name").toLowerCase().contains("win")) {
				file=  File.createTempFile(this.toString(), ".tmp");
				file.deleteOnExit();
			} else {
				final File tempDir = new File(System.getProperty("java.io.tmpdir"));
				File file = new File(tempDir, this.toString() + ".tmp");
				Process process = null;

				String[] command = new String[] { "mkfifo", file.toString() };
				process = Runtime.getRuntime().exec(command);
				// The pipe must exist before a process is started on it.
				process.waitFor();
				file.deleteOnExit();
				
				this.file=file;
			}
		} catch (Throwable e) {
		}

	}

	public File getFile() {
		return file;
	}
	
	/**
	 * Only the first call builds the stream. keepReading() checks the process passed to that first
	 * call, so later calls return the same stream with unchanged behaviour.
	 */
	public InputStream getInputStream(Process process) {
		this.process = process;
		// Opened only now: opening a named pipe for reading blocks until the process opens it for
		// writing.
		if (stream == null && file != null)
			try {
				stream = new KeepReadingFileInputStream(file) {

					@Override
					public boolean keepReading() {
						if(process!=null && !process.isAlive()) {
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
		TempPileFileInputStream input = new TempPileFileInputStream();
		File file = input.getFile();
		System.out.println(file.toString());

		try {
			Process process;
			if (System.getProperty("os.name").toLowerCase().contains("win")){
				process = Runtime.getRuntime().exec("cmd /c type C:\\Users\\jdoe\\workspace2\\test3\\src\\test3\\TempPileFileInputStream.java > "+file.toString());
			}
			else{
				process = Runtime.getRuntime().exec("cat /.../TempPileFileInputStream.java > "+ file.toString());
			}
			InputStream in = input.getInputStream(process);
			int r = 0;
			while (r != -1) {
				try {
					r = in.read();
					System.out.println((char)(r));
				} catch (IOException e) {
				}
			}
		} catch (Throwable e) {
		}
	}
}
