package de.brariro.toolkits.pattern.element.provider.file;

import de.brariro.toolkits.pattern.element.serializer.IUriStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URI;

/**
 * This is a special buffered InputStream implementing an {@link IUriStream}.
 * 
 *
 */
public class UriInputStream extends BufferedInputStream implements IUriStream {

	File file;

	/**
	 * Opens the given File; its location is provided as {@link URI}.
	 */
	public UriInputStream(File file) throws FileNotFoundException {
		// Throws FileNotFoundException when the file cannot be opened. Reads are buffered.
		super(new FileInputStream(file));
		this.file = file;
	}

	@Override
	public URI getLocation() {
		// The location is computed from the file on each call.
		return file.toURI();
	}

	@Override
	public String getCharSet() {
		return "";
	}
}
