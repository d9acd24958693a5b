/*
 * Holds byte data in numbered fragments that can be written to temporary storage and read back, as
 * the byte[] form of Pageable. Each fragment has an in-memory array and a count of bytes already
 * written to a file named by its id. pageFragment writes in-memory bytes through store, which adds
 * them to that file. It then reads the whole file back and attaches it as soft data, which size
 * and extend treat as a copy of the stored bytes. Character access goes through Base64 in both
 * directions.
 */
package de.brariro.toolkits.pattern.pageable;

import de.brariro.toolkits.core.Base64;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.utils.storage.TemporaryStorage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Pageable specialization that pages byte[] fragments.
 */
public final class BytesPageable extends Pageable<byte[]> {

//     --------constructors-----------------------------------------------------

	/** Construct */
	public BytesPageable() {
	}

	/** Construct */
	public BytesPageable(byte[] data) {
		super(1);
		if (data != null)
			set(0, data);
	}

	/** Construct */
	public BytesPageable(int fragments) {
		super(fragments);
	}
	/**
	 * @return clone including all data
	 */
	@Override
	public BytesPageable clone() {
		BytesPageable clone;
		synchronized (this) {
			// Same fragment count as this instance, or 0 when fragments is null.
			clone = new BytesPageable(fragments != null ? fragments.length : 0);
			clone.firstId = firstId;
			int[] ids = ids();
			for (int i = 0; i < ids.length; i++) {
				byte[] b = get(ids[i]);
				// Each array is cloned so the two instances share no byte arrays; a null entry
				// stays null.
				clone.set(ids[i], b != null ? b.clone() : null);
			}
		}
		return clone;
	}

//     --------new-----------------------------------------------------

	/**
	 * {@inheritDoc}
	 * 
	 * @see Pageable#usage()
	 */
	@Override
	public final int usage() {
		// Counts only bytes held in memory, soft or not; null slots and fragments without data add
		// 0, so fragments of 100 and 50 bytes plus an empty one give 150.
		int result = 0;
		if (fragments != null) {
			for (int i = 0; i < fragments.length; i++) {
				byte[] data = fragments[i] != null ? fragments[i].get() : null;
				if (data != null)
					result += data.length;
			}
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see Pageable#storage()
	 */
	@Override
	public final int storage() {
		// Sums the bytes written to temporary storage; every slot is expected to hold a fragment.
		int result = 0;
		if (fragments != null) {
			for (int i = 0; i < fragments.length; i++)
				result += fragments[i].stored;
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see Pageable#size(de.brariro.toolkits.pattern.pageable.Pageable.Fragment)
	 */
	@Override
	protected int size(Pageable<byte[]>.Fragment<byte[]> fragment) {
		if (fragment == null)
			return 0;
		byte[] data = fragment.get();
		// Soft data is not added, since pageFragment sets it to the stored bytes read back: stored
		// 4096 plus 100 non-soft bytes gives 4196, with soft data it gives 4096.
		return fragment.stored + (fragment.isSoft() || data == null ? 0 : data.length);
	}

//     --------paging-----------------------------------------------------

	/**
	 * {@inheritDoc}
	 * 
	 * @see Pageable#extend(java.lang.Object, int, int)
	 */
	@Override
	public final boolean extend(byte[] data, int offset, int length) {
		if (!open || fragments == null)
			return false;
		try {
			// Only the last fragment grows; an empty array makes lastIdx -1, and the exception is
			// caught below, returning false.
			int lastIdx = fragments.length - 1;
			Fragment<byte[]> fragment = fragments[lastIdx];
			// Soft data that mirrors stored bytes is dropped so only the new bytes form the
			// in-memory tail; otherwise 10 current bytes plus a length of 5 give a 15-byte array.
			byte[] currentData = fragment.isSoft() && fragment.stored > 0 ? null : fragment.get();
			final int currentLength = currentData != null ? currentData.length : 0;
			byte[] newData = new byte[currentLength + length];
			if (currentData != null)
				System.arraycopy(currentData, 0, newData, 0, currentLength);
			System.arraycopy(data, offset, newData, currentLength, length);
			fragment.set(false, newData, fragment.stored);
			fragment.release = Release.extend(fragment.release);
			return true;
		} catch (OutOfMemoryError e) {
			SystemLog.error("BytesPageable.extend:OutOfMemoryError", e);
		} catch (Throwable t) {
			SystemLog.error("BytesPageable.extend:Unknown Error", t);
		}
		return false;
	}

//     --------convert-----------------------------------------------------

	/**
	 * {@inheritDoc}
	 * 
	 * @see Pageable#getChars(int)
	 */
	@Override
	public char[] getChars(int position) {
		byte[] data = get(position);
		if (data != null)
			return Base64.encode(data);
		return null;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see Pageable#getBytes(int)
	 */
	@Override
	public byte[] getBytes(int position) {
		return get(position);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see Pageable#setChars(int, char[])
	 */
	@Override
	public void setChars(int markId, char[] data) {
		set(markId, Base64.decode(data));
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see Pageable#setBytes(int, byte[])
	 */
	@Override
	public void setBytes(int markId, byte[] data) {
		set(markId, data);
	}

//     --------storage-----------------------------------------------------

	/**
	 * {@inheritDoc}
	 * @see Pageable#pageFragment(de.brariro.toolkits.pattern.pageable.Pageable.Fragment)
	 */
	@Override
	protected byte[] pageFragment(Pageable<byte[]>.Fragment<byte[]> fragment) {
		byte[] data = fragment.get();
		byte[] tail = null;
		// With nothing stored yet, or with soft data present, the in-memory data is returned and
		// nothing is written.
		if (fragment.stored == 0 || (fragment.isSoft() && data != null))
			return data;
		if (data != null) {
			// On success the fragment drops its array and stored grows by the bytes written, so
			// 4096 plus 100 gives 4196; on failure the array becomes the tail.
			int c = store(fragment, data);
			if (c > 0)
				fragment.set(false, null, fragment.stored + c);
			else
				tail = data;
		}
		InputStream is = null;
		// Read after the write, so it includes the bytes just stored.
		int stored = fragment.stored;
		if (stored > 0)
			try {
				is = TemporaryStorage.getInput(TemporaryStorage.PAGES, null, getStoreName(fragment.id));
				if (is != null) {
					byte[] bytes = new byte[stored];
					int n = 0, r;
					// read may return fewer bytes than asked, so this loops until stored bytes
					// arrive or the stream ends.
					while (n < stored && (r = is.read(bytes, n, stored - n)) > 0)
						n += r;
					if (n != stored) {
						SystemLog.error("BytesPageable.unPageFragment:Could not read all stored data");
						return null;
					}
					if (tail == null) {
						fragment.set(true, bytes, stored);
						return bytes;
					}
					// Storing failed: the unsaved tail stays hard and is handed out behind the
					// stored bytes.
					byte[] all = new byte[stored + tail.length];
					System.arraycopy(bytes, 0, all, 0, stored);
					System.arraycopy(tail, 0, all, stored, tail.length);
					return all;
				} else
					SystemLog.error("BytesPageable.unPageFragment:Could not open tempory file");
			} catch (OutOfMemoryError e) {
				SystemLog.error("BytesPageable.pageFragment:OutOfMemoryError", e);
				// Out of memory is rethrown; other failures are logged and end in null.
				throw e;
			} catch (IOException e) {
				SystemLog.error("BytesPageable.pageFragment:IOException", e);
			} catch (Throwable t) {
				SystemLog.error("BytesPageable.pageFragment:Unknown Error", t);
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
					}
			}
		return null;
	}

	/**
	 * {@inheritDoc}
	 * @see Pageable#store(de.brariro.toolkits.pattern.pageable.Pageable.Fragment, java.lang.Object)
	 */
	@Override
	protected int store(Pageable<byte[]>.Fragment<byte[]> fragment, byte[] data) {
		OutputStream os = null;
		if (data != null)
			try {
				// The last argument is true only when bytes are already stored, which matches
				// pageFragment reading the stored plus written bytes from the start of the file.
				os = TemporaryStorage.getOutput(TemporaryStorage.PAGES, null, getStoreName(fragment.id), fragment.stored > 0);
				if (os != null) {
					os.write(data);
					// A result of 0 makes pageFragment keep the data in memory as the tail.
					return data.length;
				} else
					SystemLog.error("BytesPageable.unPageFragment:Could not open tempory file");
			} catch (IOException e) {
				SystemLog.error("BytesPageable.unPageFragment:IOException", e);
			} catch (Throwable t) {
				SystemLog.error("BytesPageable.unPageFragment:Unknown Error", t);
			} finally {
				if (os != null)
					try {
						os.close();
					} catch (IOException e) {
					}
			}
		return 0;
	}

}
