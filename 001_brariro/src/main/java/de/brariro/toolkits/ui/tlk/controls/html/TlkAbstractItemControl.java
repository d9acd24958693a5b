/*
 * Base for controls holding an ordered list of items, mirrored locally while the native side is
 * valid. The readers return empty results when it is not, and moveItem reorders the local list
 * before telling the channel.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.ui.tlk.controls.ITlkItem;
import de.brariro.toolkits.ui.tlk.controls.ITlkItemControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class TlkAbstractItemControl<T extends ITlkItem> extends TlkControl implements ITlkItemControl<T> {
	protected List<T> items = new ArrayList<T>();

	public TlkAbstractItemControl(Object parent, int style) {
		super(parent, style);
	}

	@Override
	public boolean isEmpty() {
		return isNativeValid() && items != null ? items.size() == 0 : true;
	}

	@Override
	public int getItemCount() {
		return isNativeValid() && items != null ? items.size() : 0;
	}

	@Override
	public List<T> getItems() {
		// Returns a copy, so callers may change the returned list without touching the control's
		// items.
		return isNativeValid() ? new ArrayList<T>(items) : Collections.emptyList();
	}

	@Override
	public T getItem(int index) {
		return isNativeValid() && items != null && index >= 0 && index < items.size() ? items.get(index) : null;
	}

	@Override
	public int indexOf(T item) {
		return isNativeValid() ? items.indexOf(item) : -1;
	}

	@Override
	public void clear() {
		if (isNativeValid()) {
			// Each item is disposed before the list is emptied; null entries are skipped.
			for (ITlkItem item : items)
				if (item != null)
					item.dispose();
			items.clear();
		}
	}

	@Override
	public void moveItem(T first, int index) {
		// Index may equal size to move an item to the end. The remove shifts later items, so the
		// item lands at that index in the shortened list, or at its end.
		if (first != null && items != null && index <= items.size() && index >= 0 && items.contains(first) && items.indexOf(first) != index) {
			// Example with [A, B, C]: moving A to 3 removes it to leave [B, C], clamps 3 to 2 and
			// yields [B, C, A]; moving C to 0 gives [C, A, B].
			items.remove(first);
			index = Math.min(index, items.size());
			items.add(index, first);
			chSend("MoveItem", new Object[] {
					first, index
			});
		}
	}

	@Override
	public boolean supportsMove() {
		return true;
	}

	/**
	 * Adding and removing only change the local list and send nothing; both are ignored while the
	 * native side is invalid.
	 */
	protected void addItem(T first) {
		if (isNativeValid())
			items.add(first);
	}

	protected void removeItem(T first) {
		if (isNativeValid())
			items.remove(first);
	}
}
