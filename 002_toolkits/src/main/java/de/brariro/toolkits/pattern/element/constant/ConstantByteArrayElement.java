/*
 * Constant element whose resource is an in-memory byte array, given directly or taken from a
 * string, and read back as a stream.
 */
package de.brariro.toolkits.pattern.element.constant;

import de.brariro.toolkits.pattern.threading.IProgress;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ConstantByteArrayElement extends AbstractTypedElement {

	protected transient byte[] bytes;

	public ConstantByteArrayElement(String name, int type, byte[] array) {
		super(name, type);
		this.name = name;
		this.bytes = array;
	}

	public ConstantByteArrayElement(String name, int type, String data) {
		super(name, type);
		this.name = name;
		if (data != null)
			this.bytes = data.getBytes();
	}

	public boolean hasResource() {
		if (bytes != null) {
			return true;
		}
		return false;
	}

	public byte[] getResource() {
		// The array itself, not a copy, so changes made by the caller show in later reads.
		return bytes;
	}

	/**
	 * @param bytes
	 */
	public void setResource(byte[] bytes) {
		this.bytes = bytes;
	}

	public String getResourceScheme() {
		return "ByteArray";
	}

	public InputStream getNoInitResourceData(final IProgress progress) {
		// Each call gives a fresh stream from position zero and ignores progress; with null bytes
		// the constructor throws NullPointerException.
		return new ByteArrayInputStream(bytes);
	}

}
