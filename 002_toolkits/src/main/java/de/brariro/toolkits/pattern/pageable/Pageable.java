/*
 * Holds a value split into numbered fragments, each kept in memory either strongly or through a
 * SoftReference, while subclasses decide how a fragment is written to and read back from
 * TemporaryStorage. A fragment id maps to the array offset id - firstId, and every lookup returns
 * 0, null or false for an id outside that range. Once a subclass store call reports more than zero
 * units written, the in-memory copy is held only softly or dropped, because pageFragment can
 * rebuild it. Between open() and close(), change() is accepted and bumps each fragment's Release
 * counter; close() pages out every strongly held fragment. The static factories give a
 * BytesPageable for byte arrays and null for anything else.
 */
package de.brariro.toolkits.pattern.pageable;

import de.brariro.toolkits.utils.storage.TemporaryStorage;

import java.lang.ref.SoftReference;

/**
 * Pageable class represents a collection of data fragments that are paged to a {@link TemporaryStorage} or held by a
 * memory soft reference.
 *
 * @param <E> the element type
 */
public abstract class Pageable<E> {

	/**
	 * Only the byte[] class yields an instance, built with size 0; every other class, including
	 * null, returns null.
	 */
	public static Pageable<?> create(Class<?> clazz) {
		if (byte[].class.equals(clazz))	return new BytesPageable(0);
		return null;
	}

	/**
	 * Same rule as the one-argument form, but size is passed on to the BytesPageable constructor.
	 */
	public static Pageable<?> create(Class<?> clazz, int size) {
		if (byte[].class.equals(clazz))	return new BytesPageable(size);
		return null;
	}

	/**
	 * Wraps an existing byte array; a null or non-array argument returns null.
	 */
	public static Pageable<?> create(Object o) {
		if (o instanceof byte[])	return new BytesPageable((byte[]) o);
		return null;
	}

	// ----------------------------------------------------------------
	// members --------------------------------------------------------
	// ----------------------------------------------------------------

	protected boolean open;
	/**
	 * Id of the fragment at offset 0; the fragment at array index i has id firstId + i.
	 */
	protected int firstId;
	/**
	 * One slot per fragment in ascending id order.
	 */
	protected Fragment<E>[] fragments;

	// ----------------------------------------------------------------
	// construction ---------------------------------------------------
	// ----------------------------------------------------------------

	/**
	 * Constructor of Pageable.
	 */
	@SuppressWarnings("unchecked")
	public Pageable() {
		// Guarantees a non-null, possibly empty, array right after construction.
		ensureFragments(0);
	}

	@SuppressWarnings("unchecked")
	public Pageable(int size) {
		// firstId still holds its default 0 here, so the created fragments get ids 0 to size - 1.
		ensureFragments(size);
	}

	// ----------------------------------------------------------------
	// management -----------------------------------------------------
	// ----------------------------------------------------------------

	@Override
	public abstract Pageable<?> clone();

	// ----------------------------------------------------------------
	// finalization and closing ---------------------------------------
	// ----------------------------------------------------------------

	@Override
	protected void finalize() {
		// Removes any paged copies from TemporaryStorage before the array is dropped.
		clear();
		this.fragments = null;
	}

	// ----------------------------------------------------------------
	// management -----------------------------------------------------
	// ----------------------------------------------------------------

	public int addFragment() {
		int id;
		if (fragments == null)
			id = 1;
		else {
			id = fragments.length + 1;
			if (id > 1) {
				int oldi = fragments.length - 1;
				Fragment<E> oldp = fragments[oldi];
				// Only a strongly held value is paged out; a soft fragment was already stored when
				// it became soft.
				E old = oldp != null && !oldp.isSoft() ? oldp.get() : null;
				if (old != null) {
					int stored = store(oldp, old);
					// If store wrote nothing, the strong value is kept, otherwise the data would
					// exist nowhere.
					if (stored > 0)
						oldp.set(false, null, oldp.stored + stored);
				}
			}
		}
		Fragment<E>[] array = new Fragment[fragments.length + 1];
		if (fragments != null)
			for (int i = 0; i < fragments.length; i++)
				array[i] = fragments[i];
		// Example: with firstId 0 and three fragments, id is 4, so the new fragment gets id 3 and
		// sits at index 3.
		int cid = firstId + id - 1;
		array[id - 1] = new Fragment<E>(cid);
		fragments = array;
		return cid;
	}

	@SuppressWarnings("unchecked")
	protected void ensureFragments(int size) {
		// Only grows the array, never shrinks it; existing fragments are kept and each new slot
		// gets id firstId + index.
		if (fragments == null || fragments.length < size) {
			Fragment<E>[] temp = new Fragment[size];
			if (fragments != null)
				for (int i = 0; i < fragments.length; i++)
					temp[i] = fragments[i];
			for (int i = fragments != null ? fragments.length : 0; i < temp.length; i++)
				temp[i] = new Fragment<E>(firstId + i);
			fragments = temp;
		}
	}

	public abstract int usage();

	public abstract int storage();

	/**
	 * Sizes come from the subclass size(Fragment), in the same order as ids().
	 */
	public final int[] sizes() {
		int[] sizes = new int[fragments != null ? fragments.length : 0];
		for (int i = 0; i < (fragments != null ? fragments.length : 0); i++)
			sizes[i] = size(fragments[i]);
		return sizes;
	}

	public int size() {
		int size = 0;
		if (fragments != null)
			for (int i = 0; i < fragments.length; i++)
				size += size(fragments[i]);
		return size;
	}

	/**
	 * Ids outside the current range count as size 0.
	 */
	public int size(int fragmentId) {
		int off = fragmentId - firstId;
		if (fragments != null && off >= 0 && off < fragments.length)
			return size(fragments[off]);
		return 0;
	}

	protected abstract int size(Fragment<E> fragment);

	public final int getFragmentCount() {
		return fragments != null ? fragments.length : 0;
	}

	public final int[] ids() {
		int[] ids = new int[fragments != null ? fragments.length : 0];
		for (int i = 0; i < (fragments != null ? fragments.length : 0); i++)
			ids[i] = fragments[i].id;
		return ids;
	}

	// releasing -----------------------------------------------------

	public final long getFragmentRelease(int fragmentId) {
		// Returns 0 (Release.NOT_RELEASED) while closed or for an unknown id.
		if (open && fragmentId >= firstId && fragmentId < firstId + fragments.length)
			return fragments[fragmentId - firstId].release;
		return 0;
	}

	@Deprecated
	public final long getRelease() {
		return 0;
	}

	@Deprecated
	public final void finalizeRelease() {
	}

	// access --------------------------------------------------------

	public Object[] get() {
		// Each value is fetched through get(int), so paged fragments are resolved by pageFragment
		// one by one.
		int[] ids = ids();
		Object[] values = new Object[ids.length];
		for (int i = 0; i < ids.length; i++)
			values[i] = get(ids[i]);
		return values;
	}

	public E getFirst() {
		return get(firstId);
	}

	/**
	 * The subclass pageFragment decides how a fragment's value is produced; unknown ids give null.
	 */
	public final E get(int fragmentId) {
		int off = fragmentId - firstId;
		if (fragments != null && off >= 0 && off < fragments.length)
			return pageFragment(fragments[off]);
		return null;
	}

	public void setFirst(E readable) {
		set(firstId, readable);
	}

	/**
	 * Clearing first drops any old page and resets release; if the new value was stored it is then
	 * held softly, otherwise strongly.
	 */
	public final boolean set(int fragmentId, E readable) {
		int off = fragmentId - firstId;
		if (fragments != null && off >= 0 && off < fragments.length) {
			Fragment<E> oldp = fragments[off];
			oldp.clear();
			int stored = store(oldp, readable);
			oldp.set(stored > 0, readable, stored);
			return true;
		}
		return false;
	}

	/**
	 * Enables change() and getFragmentRelease() until close() is called.
	 */
	public final void open() {
		this.open = true;
	}

	// changes and close --------------------------------------------

	public abstract boolean extend(E readable, int index, int size);

	/**
	 * Rejected while closed. Unlike set(), a new value is paged only if the fragment was soft
	 * before, so a strongly held fragment stays strong with stored 0.
	 */
	public final boolean change(int fragmentId, E readable, boolean majorChange) {
		if (!open)
			return false;
		int off = fragmentId - firstId;
		if (fragments != null && off >= 0 && off < fragments.length) {
			Fragment<E> oldp = fragments[off];
			boolean soft = oldp.isSoft();
			oldp.clear();
			int stored = soft ? store(oldp, readable) : 0;
			oldp.set(stored > 0, readable, stored);
			// majorChange selects the major counter, otherwise the minor counter is bumped.
			oldp.release = majorChange ? Release.majorChange(oldp.release) : Release.minorChange(oldp.release);
			return true;
		}
		return false;
	}

	public final void close() {
		// Closing first makes any later change() call return false.
		open = false;
		if (fragments != null)
			for (int i = 0; i < fragments.length; i++) {
				Fragment<E> oldp = fragments[i];
				E old = oldp != null && !oldp.isSoft() ? oldp.get() : null;
				if (old != null) {
					int stored = store(oldp, old);
					if (stored > 0)
						oldp.set(false, null, oldp.stored + stored);
				}
			}
	}

	/**
	 * Takes an array index, not a fragment id; indexes out of range are ignored.
	 */
	protected void incrementRelease(int index) {
		if (index >= 0 && index < this.fragments.length)
			this.fragments[index].release++;
	}

	public abstract char[] getChars(int index);

	public abstract byte[] getBytes(int index);

	public abstract void setChars(int index, char[] chars);

	public abstract void setBytes(int index, byte[] bytes);

	// ----------------------------------------------------------------
	// fragments ------------------------------------------------------
	// ----------------------------------------------------------------

	final class Fragment<E> {

		/**
		 * Fixed at creation; equals firstId plus the fragment's array index.
		 */
		final int id;
		/**
		 * Either the value itself or a SoftReference to it.
		 */
		private Object data;
		/**
		 * Units reported by store; above 0 means a copy exists in TemporaryStorage.
		 */
		int stored;
		long release;

		Fragment(int index) {
			this.id = index;
		}

		@SuppressWarnings("unchecked")
		E get() {
			// A soft fragment can return null once the garbage collector has reclaimed its value.
			return (E) (data instanceof SoftReference ? ((SoftReference<E>) data).get() : data);
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		public void set(boolean storeSoft, E fragment, int stored) {
			// Soft wrapping only happens when requested and the value is non-null; a null value is
			// stored as plain null.
			this.data = storeSoft && fragment != null ? new SoftReference(fragment) : fragment;
			this.stored = stored;
		}

		@SuppressWarnings("rawtypes")
		public boolean isSoft() {
			return this.data instanceof SoftReference;
		}

		/**
		 * The storage entry is removed only when something was stored.
		 */
		public void clear() {
			if (stored > 0)
				TemporaryStorage.clear(TemporaryStorage.PAGES, null, getStoreName(id));
			this.data = null;
			this.stored = 0;
			this.release = Release.NOT_RELEASED;
		}

	}

	@SuppressWarnings("unchecked")
	protected abstract E pageFragment(Fragment<E> fragment);

	/**
	 * Returns how much was written; 0 means nothing was stored and the caller keeps the value
	 * strongly.
	 */
	protected abstract int store(Fragment<E> fragment, E readable);

	/**
	 * Key under which Fragment.clear removes the paged data in TemporaryStorage.PAGES.
	 */
	protected final String getStoreName(int index) {
		return toString() + "-" + index + firstId;
	}

	/**
	 * Null slots are skipped.
	 */
	protected final void clear() {
		if (fragments != null)
			for (int i = 0; i < fragments.length; i++) {
				Fragment<E> p = fragments[i];
				if (p != null)
					p.clear();
			}
	}

}
