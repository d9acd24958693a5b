package de.brariro.toolkits.utils.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * A persistant storage below a base path, which can be used to store data
 * across runtime sessions.
 * <p>
 * The storage is separated in different domains. If a domain is not defined,
 * it ends up in the default domain / no domain.
 */
public class PersistantStorage {

	/**
	 * Domain names are appended directly to this path with no separator, so a domain name must
	 * begin with one to form a subfolder.
	 */
	public static String basePath = "./unamed";
	public static String noDomain = "";
	/**
	 * Domain ids are list indexes; id 0 is always the empty default domain.
	 */
	public static List<String> domains = new LinkedList<String>();
	static {
		domains.add(noDomain);
	}

	/**
	 * Sets the base path.
	 * 
	 * @param basePath
	 *            the new base path
	 */
	public static void setBasePath(String basePath) {
		PersistantStorage.basePath = basePath;
	}

	/**
	 * Adds a new domain to the storage.
	 * 
	 * @param name
	 *            the name
	 * @return the domain id
	 */
	public static int addDomain(String name) {
		// Duplicate names are allowed and get a new id each time.
		domains.add(name);
		return domains.size() - 1;
	}

	/**
	 * Returns a folder in the storage for a specific domain. The owner is not
	 * used for the path.
	 * 
	 * @param domain
	 *            the domain-id or {@link #noDomain}
	 * @param owner
	 *            the owner
	 * @return the folder
	 */
	public static File folder(int domain, Object owner) {
		// Out-of-range ids fall back to the default domain folder, which is the base path itself.
		File folder = null;

		if (domain >= 0 && domain < domains.size())
			folder = new File(basePath + domains.get(domain));
		else
			folder = new File(basePath + noDomain);

		// mkdir creates only the last level; if the parent is missing the folder does not exist
		// and callers return null.
		if (folder != null)
			folder.mkdir();

		try {
			// Keeps the non-canonical path if canonicalisation fails.
			folder = folder.getCanonicalFile();
		} catch (IOException e) {

		}

		return folder;
	}

	/**
	 * Returns a new inputStream for reading. (null if error).
	 * 
	 * @param domain
	 *            the domain-id or {@link #noDomain}
	 * @param owner
	 *            the owner
	 * @param filename
	 *            the filename
	 * @return the input
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static InputStream getInput(int domain, Object owner, String filename) throws IOException {
		File folder = folder(domain, owner);

		if (folder != null && folder.exists()) {
			File file = new File(folder, filename);
			try {
				// A missing file gives null rather than an exception.
				return new FileInputStream(file);
			} catch (FileNotFoundException e) {
			}
		}

		return null;
	}

	/**
	 * Returns a new outputStream for writing (null if error).
	 * 
	 * @param domain
	 *            the domain-id or {@link #noDomain}
	 * @param owner
	 *            the owner
	 * @param filename
	 *            the filename
	 * @return the output
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static OutputStream getOutput(int domain, Object owner, String filename) throws IOException {
		File folder = folder(domain, owner);

		if (folder != null && folder.exists()) {
			File file = new File(folder, filename);
			// Overwrites an existing file of the same name.
			return new FileOutputStream(file);
		}

		return null;
	}

	/**
	 * Returns the filehandle to the filename. (null if error).
	 * 
	 * @param domain
	 *            the domain-id or {@link #noDomain}
	 * @param owner
	 *            the owner
	 * @param filename
	 *            the filename
	 * @return the file
	 */
	public static File getFile(int domain, Object owner, String filename) {
		File folder = folder(domain, owner);

		if (folder != null && folder.exists()) {
			File file = new File(folder, filename);
			return file;
		}

		return null;
	}

	/**
	 * Writes the input to the given filename.
	 * 
	 * @param domain
	 *            the domain-id or {@link #noDomain}
	 * @param owner
	 *            the owner
	 * @param filename
	 *            the filename
	 * @param input
	 *            the inputStream
	 * @return the file reference
	 */
	public static File write(int domain, Object owner, String filename, InputStream input) {
		// Copies the stream in 8 KB blocks. A read or write error gives null, as no folder does.
		// The input stream is left open.
		File folder = folder(domain, owner);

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
			} catch (IOException e) {
				return null;
			}

			return file;
		}

		return null;
	}

	/**
	 * Writes the input (bytes) to the given filename.
	 * 
	 * @param domain
	 *            the domain-id or {@link #noDomain}
	 * @param owner
	 *            the owner
	 * @param filename
	 *            the filename
	 * @param input
	 *            the bytes
	 * @return the file reference
	 */
	public static File write(int domain, Object owner, String filename, byte[] input) {
		// Overwrites any existing file; an error gives null.
		File folder = folder(domain, owner);

		if (folder != null && folder.exists()) {
			File file = new File(folder, filename);

			try {
				FileOutputStream output = new FileOutputStream(file);
				output.write(input);
				output.flush();
				output.close();
			} catch (IOException e) {
				return null;
			}

			return file;
		}

		return null;
	}

	/**
	 * Writes the input to the given filename, but only of the file does not
	 * exist already.
	 * 
	 * @param domain
	 *            the domain-id or {@link #noDomain}
	 * @param owner
	 *            the owner
	 * @param filename
	 *            the filename
	 * @param input
	 *            the input
	 * @return the file reference
	 */
	public static File initialize(int domain, Object owner, String filename, InputStream input) {
		// An existing file is returned untouched, and the input is not read.
		File folder = folder(domain, owner);

		if (folder != null && folder.exists()) {
			File file = new File(folder, filename);

			if (!file.exists())
				return write(domain, owner, filename, input);
			else
				return file;
		}

		return null;
	}

	/**
	 * Writes the input (bytes) to the given filename, but only of the file does
	 * not exist already.
	 * 
	 * @param domain
	 *            the domain-id or {@link #noDomain}
	 * @param owner
	 *            the owner
	 * @param filename
	 *            the filename
	 * @param input
	 *            the input
	 * @return the file reference
	 */
	public static File initialize(int domain, Object owner, String filename, byte[] input) {
		File folder = folder(domain, owner);

		if (folder != null && folder.exists()) {
			File file = new File(folder, filename);

			if (!file.exists())
				return write(domain, owner, filename, input);
			else
				return file;
		}

		return null;
	}

	/**
	 * Deletes all files in the domain folder.
	 * 
	 * @param domain
	 *            the domain-id or {@link #noDomain}
	 * @param owner
	 *            the owner
	 */
	public static void clearAll(int domain, Object owner) {
		// Deletes only plain files and empty subfolders directly inside the folder.
		File folder = folder(domain, owner);

		if (folder != null && folder.exists()) {

			File[] list = folder.listFiles();
			for (File f : list)
				f.delete();
		}
	}

	/**
	 * Removes a given filename from the domain folder.
	 * 
	 * @param domain
	 *            the domain-id or {@link #noDomain}
	 * @param owner
	 *            the owner
	 * @param filename
	 *            the filename
	 */
	public static void clear(int domain, Object owner, String filename) {
		File folder = folder(domain, owner);

		if (folder != null && folder.exists())
			new File(folder, filename).delete();
	}
}
