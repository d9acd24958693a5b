/*
 * Stores named files in per-domain folders under a settable base path, where a domain is an index
 * into a static list that addDomain() extends. Every accessor first resolves the folder through
 * folder(), which creates it if missing, and then opens, writes or deletes a file inside it. If
 * the folder still does not exist, the getters and writers return null and the clear methods do
 * nothing.
 */
package de.brariro.toolkits.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

public class PersistantStorage {

	/**
	 * Domain names are appended to this string with no separator, so base "./data" with domain
	 * "/logs" gives "./data/logs", while domain "logs" would give "./datalogs".
	 */
	public static String basePath = "./unamed";
	public static String noDomain = "";
	/**
	 * Index 0 is noDomain, added by the static block, so domain 0 maps to the base path itself.
	 */
	public static List<String> domains = new LinkedList<String>();

	static {
		domains.add(noDomain);
	}

	public static void setBasePath(String path) {
		basePath = path;
	}

	/**
	 * Returns the new index, e.g. 1 on the first call; adding the same name twice yields two
	 * indices for one folder.
	 */
	public static int addDomain(String domain) {
		domains.add(domain);
		return domains.size() - 1;
	}

	/**
	 * An out-of-range index falls back to the base path. mkdir() makes only the last path element,
	 * so when the parent is missing the folder stays absent and callers' exists() checks fail.
	 */
	public static File folder(int domain, Object project) {
		File file = null;
		if (domain >= 0 && domain < domains.size())
			file = new File(basePath + domains.get(domain));
		else
			file = new File(basePath + noDomain);
		if (file != null)
			file.mkdir();
		try {
			file = file.getCanonicalFile();
		} catch (IOException e) {
		}
		return file;
	}

	/**
	 * A file that cannot be opened gives null instead of an exception.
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
			}
		}
		return input;
	}

	/**
	 * Unlike getInput(), a failure to open propagates as an exception, and an existing file is
	 * truncated.
	 */
	public static OutputStream getOutput(int domain, Object project, String name) throws IOException {
		File folder = folder(domain, project);
		OutputStream output = null;
		if (folder != null && folder.exists()) {
			File file = new File(folder, name);
			output = new FileOutputStream(file);
		}
		return output;
	}

	public static File getFile(int domain, Object project, String name) {
		File file = null;
		File folder = folder(domain, project);
		if (folder != null && folder.exists()) {
			file = new File(folder, name);
		}
		return file;
	}

	/**
	 * Copies the stream to the file in 8192-byte chunks and returns the file, or null if the copy
	 * failed; the input is not closed here.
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
			} catch (IOException e) {
				file = null;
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
			} catch (IOException e) {
				file = null;
			}
		}
		return file;
	}

	/**
	 * Writes only when the file is absent, so existing content is kept and the input is left
	 * unread in that case.
	 */
	public static File initialize(int domain, Object project, String name, InputStream input) {
		File folder = folder(domain, project);
		File file = null;
		if (folder != null && folder.exists()) {
			file = new File(folder, name);
			if(file.exists())
				return file;
			else
				return write(domain, project, name, input);
		}
		return file;
	}
	public static File initialize(int domain, Object project, String name, byte[] data) {
		File folder = folder(domain, project);
		File file = null;
		if (folder != null && folder.exists()) {
			file = new File(folder, name);
			if(file.exists())
				return file;
			else
				return write(domain, project, name, data);}
		return file;
	}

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
