/*
 * Keeps scratch files in fixed hidden folders under the system temp directory, one folder per
 * domain constant. Folders, and files created through getOutput() or the write methods, are marked
 * for deletion when the JVM exits. Each accessor resolves the folder through folder() and then
 * opens, writes or deletes a named file in it. An unknown domain yields a null folder, so the
 * accessors then return null or do nothing.
 */
package de.brariro.toolkits.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public class TemporaryStorage {

	/**
	 * Only these four values map to a folder; folder() returns null for any other domain.
	 */
	public final static int CLIPBOARD = 1;
	public final static int PAGES = 2;
	public final static int UNDO = 3;
	public final static int DATA = 4;

	public static String baseName = "toem";

	public static void setBaseName(String name) {
		baseName = name;
	}

	public static File folder(int domain, Object project) {
		final String tempBaseDir = System.getProperty("java.io.tmpdir");
		final String seperator = System.getProperty("file.separator");
		String tempBaseDir1 = tempBaseDir;
		// E.g. "/tmp" with PAGES becomes "/tmp/.pages", while a temp path that already ends in a
		// separator gets none added.
		if (!tempBaseDir1.endsWith("/") && !tempBaseDir1.endsWith("\\"))
			tempBaseDir1 += seperator;
		File file = null;
		if (domain == CLIPBOARD)
			file = new File(tempBaseDir1 + ".clipboard");
		if (domain == PAGES)
			file = new File(tempBaseDir1 + ".pages");
		if (domain == UNDO)
			file = new File(tempBaseDir1 + ".undo");
		if (domain == DATA)
			file = new File(tempBaseDir1 + ".data");

		if (file != null)
			file.mkdir();
		// deleteOnExit() removes a folder only if it is empty at exit. Files registered later are
		// deleted before it, since deletion runs in reverse order of registration.
		if (file != null)
			file.deleteOnExit();
		try {
			if (file != null)
				file = file.getCanonicalFile();
		} catch (IOException e) {
		}
		return file;
	}

	/**
	 * A missing file returns null after its stack trace is printed, rather than throwing.
	 */
	public static InputStream getInput(int domain, Object project, String name) throws IOException {
		File folder = folder(domain, project);
		InputStream input = null;
		if (folder != null && folder.exists()) {
			File file = new File(folder, name);
			try {
				input = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				input = null;
				e.printStackTrace();
			}
		}
		return input;
	}

	/**
	 * With append true, writes add to an existing file; with false, the file is truncated.
	 */
	public static OutputStream getOutput(int domain, Object project, String name, boolean append) throws IOException {
		File folder = folder(domain, project);
		OutputStream output = null;
		if (folder != null && folder.exists()) {
			File file = new File(folder, name);
			output = new FileOutputStream(file, append);
			file.deleteOnExit();
		}
		return output;
	}

	public static FileChannel getChannel(int domain, Object project, String name, boolean append) throws IOException {
		File folder = folder(domain, project);
		FileChannel channel = null;
		if (folder != null && folder.exists()) {
			File file = new File(folder, name);
			// Mode "rw" creates the file if absent and keeps existing content; the caller closes
			// the channel, which also releases the file.
			RandomAccessFile aFile = new RandomAccessFile(file, "rw");
			channel = aFile.getChannel();
		}
		return channel;
	}

	public static File getFile(int domain, Object project, String name) throws IOException {
		File file = null;
		File folder = folder(domain, project);
		if (folder != null && folder.exists()) {
			file = new File(folder, name);
		}
		return file;
	}

	/**
	 * Returns the File even when copying fails partway, so a non-null result does not show that
	 * the content is complete; the input is not closed here.
	 */
	public static File write(int domain, Object project, String name, InputStream input) {
		File folder = folder(domain, project);
		File file = null;
		if (folder != null && folder.exists()) {
			file = new File(folder, name);
			byte[] buffer = new byte[8192];
			try {
				FileOutputStream output = new FileOutputStream(file);
				int bytesRead;
				while ((bytesRead = input.read(buffer)) != -1) {
					output.write(buffer, 0, bytesRead);
				}
				output.flush();
				output.close();
				file.deleteOnExit();
			} catch (IOException e) {
			}
		}
		return file;
	}

	public static File write(int domain, Object project, String name, byte[] data) {
		File folder = folder(domain, project);
		File file = null;
		if (folder != null && folder.exists()) {
			file = new File(folder, name);
			try {
				FileOutputStream output = new FileOutputStream(file);
				output.write(data);
				output.flush();
				output.close();
				file.deleteOnExit();
			} catch (IOException e) {
			}
		}
		return file;
	}

	/**
	 * Deletes the folder's entries but keeps the folder itself.
	 */
	public static void clearAll(int domain, Object project) {
		File folder = folder(domain, project);
		if (folder != null && folder.exists()) {
			for (File file : folder.listFiles())
				file.delete();
		}
	}

	public static void clear(int domain, Object project, String name) {
		File folder = folder(domain, project);
		if (folder != null && folder.exists()) {
			File file = new File(folder, name);
			file.delete();
		}
	}

}
