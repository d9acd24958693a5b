package de.brariro.toolkits.utils.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

/**
 * The TemporaryStorage provides a storage below java.io.tmpdir. Folders and
 * written files are marked to be deleted when the java-vm terminates
 * gracefully. It is intended for non-permanent files (cache-, clipboard,
 * undo-and temporary data).
 * <p>
 * The folder path is java.io.tmpdir/&lt;baseName&gt;/[&lt;owner&gt;/]
 * followed by the category folder.
 * <p>
 * The storage is separated in subfolders (Category like clipboard, pages, etc.)
 * and optionally also for owners (especially for pages).
 */
public class TemporaryStorage {
	/** The Constant CLIPBOARD. */
	public static final int CLIPBOARD = 1;
	/** The Constant PAGES. */
	public static final int PAGES = 2;
	/** The Constant UNDO. */
	public static final int UNDO = 3;
	/** The Constant DATA. */
	public static final int DATA = 4;
	/** The Constant JAVA. */
	public static final int JAVA = 5;

	/** The base name. */
	public static String baseName = "toem";

	/**
	 * Sets the base name.
	 * 
	 * @param baseName
	 *            the new base name
	 */
	public static void setBaseName(String baseName) {
		TemporaryStorage.baseName = baseName;
	}

	/**
	 * Folder. A temporary used folder, can be subfolder-ed by an owner
	 * 
	 * @param category
	 *            the category
	 * @param owner
	 *            the owner
	 * @return the file
	 */
	public static File folder(int category, Object owner) {
		// Path is tmpdir/baseName/[owner/] plus a dot-named category folder.
		String tmpdir = System.getProperty("java.io.tmpdir");
		String sep = System.getProperty("file.separator");

		// Adds a separator only if tmpdir does not already end with one.
		if (!(tmpdir.endsWith("/")) && !(tmpdir.endsWith("\\")))
			tmpdir += sep;

		// The owner's toString becomes a folder name, so it must be usable in a path.
		String folderPath = tmpdir + baseName + sep + (owner != null ? (owner.toString() + sep) : "");
		File folder = null;

		// Unknown categories leave folder null and every caller then returns null.
		if (category == CLIPBOARD)
			folder = new File(folderPath + ".clipboard");

		if (category == PAGES)
			folder = new File(folderPath + ".pages");

		if (category == UNDO)
			folder = new File(folderPath + ".undo");

		if (category == DATA)
			folder = new File(folderPath + ".data");

		if (category == JAVA)
			folder = new File(folderPath + ".java");

		// Creates the full folder chain, so unlike the persistent storage this works without
		// existing parents.
		if (folder != null)
			folder.mkdirs();

		// Only an empty folder is removed at exit, so files need their own deleteOnExit.
		if (folder != null)
			folder.deleteOnExit();

		try {
			if (folder != null)
				folder = folder.getCanonicalFile();
		} catch (IOException e) {
		}

		return folder;
	}

	/**
	 * Returns a new inputStream for reading. (null if error).
	 * 
	 * @param category
	 *            the category
	 * @param owner
	 *            the owner
	 * @param filename
	 *            the filename
	 * @return the input
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static InputStream getInput(int category, Object owner, String filename) throws IOException {
		File folder = folder(category, owner);

		if (folder != null && folder.exists()) {
			File file = new File(folder, filename);
			try {
				return new FileInputStream(file);
			} catch (FileNotFoundException e) {
				// A missing file is printed and gives null.
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Returns a new outputStream for writing (null if error).
	 * 
	 * @param category
	 *            the category
	 * @param owner
	 *            the owner
	 * @param filename
	 *            the filename
	 * @param append
	 *            the append
	 * @return the output
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static OutputStream getOutput(int category, Object owner, String filename, boolean append) throws IOException {
		File folder = folder(category, owner);

		if (folder != null && folder.exists()) {
			File file = new File(folder, filename);
			// The append flag decides whether existing content is kept.
			OutputStream output = new FileOutputStream(file, append);
			file.deleteOnExit();
			return output;
		}

		return null;
	}

	/**
	 * Returns a new {@link FileChannel} for reading and writing. (null if
	 * error).
	 * 
	 * @param category
	 *            the category
	 * @param owner
	 *            the owner
	 * @param filename
	 *            the filename
	 * @param append
	 *            not used
	 * @return the channel
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static FileChannel getChannel(int category, Object owner, String filename, boolean append) throws IOException {
		File folder = folder(category, owner);

		if (folder != null && folder.exists()) {
			File file = new File(folder, filename);
			// Opens or creates the file for reading and writing; it is not marked for deletion at
			// exit.
			return new RandomAccessFile(file, "rw").getChannel();
		}

		return null;
	}

	/**
	 * Returns the filehandle to the filename. (null if error).
	 * 
	 * @param category
	 *            the category
	 * @param owner
	 *            the owner
	 * @param filename
	 *            the filename
	 * @return the file
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static File getFile(int category, Object owner, String filename) throws IOException {
		// The returned file may not exist yet.
		File folder = folder(category, owner);

		if (folder != null && folder.exists()) {
			return new File(folder, filename);
		}

		return null;
	}

	/**
	 * Writes the input in the given filename.
	 * 
	 * @param category
	 *            the category
	 * @param owner
	 *            the owner
	 * @param filename
	 *            the filename
	 * @param input
	 *            the inputStream
	 * @return the file reference
	 */
	public static File write(int category, Object owner, String filename, InputStream input) {
		// Copies in 8 KB blocks. On an IO error the file is still returned but is not marked for
		// deletion at exit.
		File folder = folder(category, owner);

		if (folder != null && folder.exists()) {
			File file = new File(folder, filename);

			byte[] buf = new byte[8192];
			int count;
			try {
				FileOutputStream output = new FileOutputStream(file);
				while ((count = input.read(buf)) != -1)
					output.write(buf, 0, count);

				output.flush();
				output.close();
				file.deleteOnExit();
			} catch (IOException e) {
			}

			return file;
		}

		return null;
	}

	/**
	 * Writes the input (bytes) to the given filename.
	 * 
	 * @param category
	 *            the category
	 * @param owner
	 *            the owner
	 * @param filename
	 *            the filename
	 * @param input
	 *            the bytes
	 * @return the file reference
	 */
	public static File write(int category, Object owner, String filename, byte[] input) {
		// On an IO error the file is still returned but is not marked for deletion at exit.
		File folder = folder(category, owner);

		if (folder != null && folder.exists()) {
			File file = new File(folder, filename);

			try {
				FileOutputStream output = new FileOutputStream(file);
				output.write(input);
				output.flush();
				output.close();
				file.deleteOnExit();
			} catch (IOException e) {
			}

			return file;
		}

		return null;
	}

	/**
	 * Deletes all files in the category/owner folder.
	 * 
	 * @param category
	 *            the category
	 * @param owner
	 *            the owner
	 */
	public static void clearAll(int category, Object owner) {
		// Deletes only plain files and empty subfolders directly inside the folder.
		File folder = folder(category, owner);

		if (folder != null && folder.exists()) {

			File[] list = folder.listFiles();
			for (File f : list)
				f.delete();
		}
	}

	/**
	 * Removes a given filename from the category/owner folder.
	 * 
	 * @param category
	 *            the category
	 * @param owner
	 *            the owner
	 * @param filename
	 *            the filename
	 */
	public static void clear(int category, Object owner, String filename) {
		File folder = folder(category, owner);

		if (folder != null && folder.exists())
			new File(folder, filename).delete();
	}
}
