/*
 * Provides a sparse array keyed directly by a non-negative int index, growing on demand to the
 * next multiple of the initial size. size is one past the highest index that has received a
 * non-null value. It bounds clear, indexAt and iteration, while get and has check the whole array.
 */
package de.brariro.toolkits.utils.collections;

import de.brariro.toolkits.core.Assert;
import de.brariro.toolkits.core.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A simple vector for storing arbitrary values using a simple index value of arbitrary but limited
 * value. Values are kept in an array indexed directly by the index value.
 */
public final class SimpleVector<T> implements Iterable<T> {

	private T array[];

	private int defaultSize;

	private int size;
	
	public SimpleVector() {
		this(10);
	}

	public SimpleVector(int _size) {
		super();
		this.defaultSize = _size;
		array = (T[]) new Object[_size];
	}

	public void set(int index, T object) {
		// Negative indices are ignored without error.
		if (!(index < 0)) {
			if (index < array.length)
				array[index] = object;
			else if (index >= array.length) {
				// For example, with default size 10, index 25 gives a new length of 30.
				Object array2[] = new Object[(index / defaultSize + 1) * defaultSize];
				System.arraycopy(array, 0, array2, 0, array.length);
				array = (T[]) array2;
				array[index] = object;
			}
			// Storing null never lowers size, so nulling the last entry still leaves it counted.
			if (index>=size && object!=null)
				size = index + 1;
		}
	}

	public T get(int index) {
		return !(index < 0 || index >= array.length) ? array[index] : null;
	}

	public boolean has(int index) {
		return !(index < 0 || index >= array.length) ? array[index] != null : false;
	}

	public int size() {
		return size;
	}
	
	public boolean isEmpty() {
		return size==0;
	}
	
	public void clear() {
		for (int i=0; i<size; i++) {
			array[i]=null;
		}
		size = 0;
	}

	/**
	 * Compares by identity and searches only below size.
	 */
	public int indexAt(T object) {
		for (int i=0; i<size; i++) {
			if (array[i]==object)
				return i;
		}
		return -1;
	}
	
	@Override
	public Iterator<T> iterator() {
		// Walks every index below size and returns null for gaps.
		return new Iterator<T>() {
			int pos = -1;
			@Override
			public boolean hasNext() {
				return pos + 1 < size;
			}

			@Override
			public T next() {
				return get(++pos);
			}
		};
	}
	
	/**
	 * Benchmark: up to 10 random keys below 1000 are stored and read back 100000 times in a
	 * SimpleVector, then in a HashMap, with Utils.millies() called between the phases.
	 */
	public static void main(String[] args) {
		int num = 1000;
		int loop = 100000;

		Set<Integer> set = new HashSet<Integer>();
		for (int i = 0; i < 10; i++)
			set.add((int) (Math.random() * num));
		Utils.millies();

		for (int i = 0; i < loop; i++) {
			SimpleVector vector = new SimpleVector<Integer>();
			for (Integer value : set)
				vector.set(value, set);

			for (int j = 0; j < 10; j++)
				for (Integer value : set)
					Assert.isTrue(vector.get(value) == set);
		}

		Utils.millies();

		for (int i = 0; i < loop; i++) {
			HashMap map =  new HashMap(20);
			for (Integer value : set)
				map.put(value, set);

			for (int j = 0; j < 10; j++)
				for (Integer value : set)
					Assert.isTrue(map.get(value) == set);
		}
	}
}
