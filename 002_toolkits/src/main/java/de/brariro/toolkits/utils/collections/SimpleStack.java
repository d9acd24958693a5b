/*
 * Provides an array-backed buffer: push appends at one counter while pop and peek read at another,
 * so elements come back in the order they were pushed. The live range is array[pulled..pushed).
 * When push reaches the end, live elements are first moved to the front, and the array grows only
 * if nothing has been pulled.
 */
package de.brariro.toolkits.utils.collections;

public class SimpleStack<T> {

	private static final Object[] EMPTY = new Object[0];

	private Object array[];

	private int defaultSize;

	private int pushed;

	private int pulled;

	public SimpleStack() {
		this(10);
	}

	public SimpleStack(int size) {
		this.defaultSize = size;
		// Starts with no storage; the first push allocates defaultSize entries.
		array = EMPTY;
	}

	public void push(T object) {
		if (pushed < array.length) {
			array[pushed++] = object;
		} else if (pulled > 0) {
			if (pushed - pulled > 0) {
				System.arraycopy(array, pulled, array, 0, pushed - pulled);
			}
			pushed -= pulled;
			pulled = 0;
			array[pushed++] = object;
		} else {
			// Grows to the next multiple of defaultSize above pushed, e.g. 10 and then 20 with the
			// default size.
			Object array2[] = new Object[((pushed + 1) / defaultSize + 1) * defaultSize];
			System.arraycopy(array, 0, array2, 0, array.length);
			array = array2;
			array[pushed++] = object;
		}
	}

	public T pop() {
		if (pushed - pulled > 0)
			return (T) array[pulled++];
		else
			return null;
	}

	public T peek() {
		if (pushed - pulled > 0)
			return (T) array[pulled];
		else
			return null;
	}

	public int size() {
		return pushed - pulled;
	}

	public void clear() {
		pulled = 0;
		pushed = 0;
	}
	
	public boolean isEmpty() {
		return pushed == pulled;
	}

}
