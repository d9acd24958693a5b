/*
 * Maps non-negative integer ids, taken from each item's __index(), to items stored in array slot
 * id % modulo. A slot holds null, one item, or a ModuloItem[] bucket for colliding ids, with the
 * used entries kept packed at the front. get stops at the first null in a bucket, which is why
 * remove shifts later entries down. The backing array starts at _size entries and grows in steps
 * of that size, up to modulo.
 */
package de.brariro.toolkits.utils.collections;

import de.brariro.toolkits.core.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Efficient data structure allowing to store and retrieve elements implementing {@link ModuloItem}
 * interface.
 * 
 * Internally an array of limited size is used, elements are put modulo this size.
 * This allows arbitrary integer values of index value; elements with colliding
 * positions share a slot.
 */
public final class ModuloVector<T extends ModuloVector.ModuloItem> {

	public interface ModuloItem {
		public int __index();
	}

	static final class Item implements ModuloItem{
		int index = 0;
		public Item(int i) {
			this.index = i;
		}

		@Override
		public int __index() {
			return index;
		}
	}

	/**
	 * Benchmark: 100 distinct random ids below 100000 are inserted 100000 times into a fresh
	 * ModuloVector, then a HashMap, then a plain array indexed by id % 100. Utils.millies() is
	 * called between the phases.
	 */
	public static void main(String[] args) {
		int num = 100000;

		Set<Integer> set = new HashSet<Integer>();
		Item[] items = new Item[100];
		for (int i = 0; i < items.length; i++) {
			int value = (int) (Math.random() * num);
			while(set.contains(value)) {
				value = (int) (Math.random() * num);
			}
			set.add(value);
			items[i] = new Item(value);
		}

		Utils.millies();

		for (int i = 0; i < 100000; i++) {
			ModuloVector vector = new ModuloVector<Item>(200, 200);
			for (Item item : items) {
				vector.add(item);
			}
		}

		Utils.millies();

		for (int i = 0; i < 100000; i++) {
			HashMap<Integer, Item> map =  new HashMap<Integer, Item>();
			for (Item item : items)
				map.put(item.__index(), item);
		}

		Utils.millies();

		for (int i = 0; i < 100000; i++) {
			Item[] vector =  new Item[100];
			for (Item item : items)
				vector[item.__index() % 100] = item;
		}
	}

	private Object array[];

	/**
	 * Initial length of the array; also the array's growth step and the starting length and growth
	 * step of each bucket.
	 */
	private int defaultSize;

	private int modulo;

	public ModuloVector(int _size, int modulo) {
		super();
		this.defaultSize = _size;
		array = new Object[_size];
		this.modulo = modulo;
	}

	public void add(T item) {
		if (item == null)
			return;
		int id = item.__index();
		// Ids past the current array length but below modulo trigger growth. For example, with
		// _size 200 and modulo 1000, id 1450 gives index 450 and a new length of min(3*200, 1000)
		// = 600.
		int index = id % modulo;
		if (id < 0)
			return;
		if (index >= array.length && modulo > array.length) {
			Object array2[] = new Object[Math.min(((index + 1) / defaultSize + 1) * defaultSize, modulo)];
			System.arraycopy(array, 0, array2, 0, array.length);
			array = array2;
		}

		if (array[index] == null)
			array[index] = item;
		else if (array[index] instanceof ModuloItem) {
			ModuloItem it = (ModuloItem) array[index];
			if (it.__index() == item.__index()) {
				array[index] = item;
				return;
			}

			ModuloItem[] array2 = new ModuloItem[defaultSize];
			array2[0] = it;
			array2[1] = item;
			array[index] = array2;
		} else if (array[index] instanceof ModuloItem[]) {
			ModuloItem[] array2 = (ModuloItem[]) array[index];
			// The first empty entry, or an entry with the same id, takes the item. A full bucket
			// is copied into a new one that is defaultSize entries longer.
			for (int i = 0; i < array2.length; i++) {
				if (array2[i] == null || array2[i].__index() == item.__index()) {
					array2[i] = item;
					return;
				}
			}
			ModuloItem array3[] = new ModuloItem[array2.length + defaultSize];
			System.arraycopy(array2, 0, array3, 0, array2.length);
			array3[array2.length] = item;
			array[index] = array3;
		}

	}

	/**
	 * Matches by identity, not by id, so a different instance with the same id stays. A single
	 * item in a slot is cleared only if it is that same instance.
	 */
	public void remove(T item) {
		if (item == null)
			return;
		int id = item.__index();
		int index = id % modulo;
		if (id < 0 || index >= array.length)
			return;
		if (array[index] == item)
			array[index] = null;
		else if (array[index] instanceof ModuloItem[]) {
			ModuloItem[] array2 = (ModuloItem[]) array[index];
			// Scanning ends at the first null, since used entries are packed at the front of the
			// bucket.
			for (int i = 0; i < array2.length; i++) {
				if (array2[i] == item) {
					array2[i] = null;
					// If index 1 is removed and no later entry is in use, the slot collapses back
					// to the single item at index 0.
					if (i == 1 && (array2.length == 2 || array2[2] == null))
						array[index] = array2[0];
					else if (i<array2.length-1 && array2[i+1] != null) {
						// Shifts later entries down one place to keep the bucket packed, e.g.
						// removing entry 0 of [a, b, c] leaves [b, c, null].
						System.arraycopy(array2, i+1, array2, i, array2.length-i-1);
						array2[array2.length-1] = null;
					}
					return;
				} else if (array2[i] == null)
					return;
			}
		}
	}

	/**
	 * Negative ids and slots beyond the array give null. A match requires the exact id, since ids
	 * 5 and 1005 share slot 5 when modulo is 1000.
	 */
	public T get(int id) {
		int index = id % modulo;
		if (id < 0 || index >= array.length)
			return null;
		else if (array[index] instanceof ModuloItem) {
			ModuloItem o = (ModuloItem) array[index];
			if (o.__index() == id)
				return (T) o;
			return null;
		} else if (array[index] instanceof ModuloItem[]) {
			ModuloItem[] array2 = (ModuloItem[]) array[index];
			for (int i = 0; i < array2.length; i++) {
				ModuloItem it = array2[i];
				if (it == null) {
					return null;
				} else if (it.__index() == id) {
					return (T) it;
				}
			}
			return null;
		} else
			return null;

	}
}
