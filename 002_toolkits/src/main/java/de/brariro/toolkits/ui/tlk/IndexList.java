/*
 * Holds a selection of integers as sorted, non-overlapping inclusive ranges, together with a count
 * and a focus value. It round-trips through a flat JSON array laid out as count, focus, from0,
 * to0, from1, to1 and so on. set and setRange replace the ranges wholesale, while add and remove
 * go through modify, which edits them one index at a time. count is kept separately, and forEach
 * stops once it has emitted that many values.
 */
package de.brariro.toolkits.ui.tlk;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.json.IJsonBase;
import de.brariro.toolkits.pattern.json.Json;

import java.util.ArrayList;
import java.util.List;

public class IndexList implements IJsonBase {

	public int[][] idxs;
	public int focus;
	public int count;

	public IndexList() {
	}

	public IndexList(Object data) {
		try {
			Object jidx = Json.get(data, "idxs");
			// An array of two or fewer entries leaves the empty default state, and any exception
			// while parsing is swallowed, keeping whatever fields were already assigned.
			if (Json.length(jidx) > 2) {
				count = Json.get(jidx, 0, 0);
				focus = Json.get(jidx, -1, 1);
				// Counts the pairs after the two header slots, and integer division drops an odd
				// trailing entry; for example, length 7 gives (7-2)/2 = 2 ranges.
				idxs = new int[((Json.length(jidx)) - 2) / 2][];
				for (int i = 0; i < idxs.length; i++) {
					idxs[i] = new int[] { Json.get(jidx, 0, 2 + i * 2), Json.get(jidx, 0, 2 + i * 2 + 1) };
				}
			}
		} catch (Throwable e) {
		}
	}

	@Override
	public Object toJson(Object base) {
		Object data = Json.newObject();
		// Sizes the array as two header slots plus two per range, so one range {3,5} with count 3
		// and focus 4 becomes [3,4,3,5].
		Object jidx = Json.newArray((idxs != null ? idxs.length * 2 : 0) + 2);
		Json.put(jidx, 0, count);
		Json.put(jidx, 1, focus);
		if (idxs != null) {
			for (int i = 0; i < idxs.length; i++) {
				Json.put(jidx, 2 + i * 2, idxs[i][0]);
				Json.put(jidx, 2 + i * 2 + 1, idxs[i][1]);
			}
		}
		Json.put(data, "idxs", jidx);
		return data;
	}

	@Override
	public boolean equals(Object thatIl) {
		if (!(thatIl instanceof IndexList))
			return false;
		IndexList il = (IndexList) thatIl;
		if (!Utils.equals(idxs, il.idxs))
			return false;
		if (!Utils.equals(focus, il.focus))
			return false;
		if (!Utils.equals(count, il.count))
			return false;
		return true;
	}

	/**
	 * Leaves focus unchanged.
	 */
	public void clear() {
		idxs = null;
		count = 0;
	}

	public boolean isEmpty() {
		if (count == 0)
			return true;
		return false;
	}

	// get
	public int getFirst() {
		if (count > 0 && idxs != null && idxs.length >= 1)
			return idxs[0][0];
		return -1;
	}

	public int getLast() {
		if (count > 0 && idxs != null && idxs.length >= 1)
			return idxs[idxs.length - 1][1];
		return -1;
	}

	// for each
	public interface Iterator {
		void handle(int pos, int value);
	}

	/*
	 * iterator -1 for ALL
	 */
	public void forEach(Iterator it) {
		forEach(it, -1);
	}

	/**
	 * pos numbers each emitted value and stops at count, or at max when max is positive. For
	 * example, ranges {2,4},{7,7} with count 4 give (0,2),(1,3),(2,4),(3,7), and max 2 stops after
	 * (1,3).
	 */
	public void forEach(Iterator it, int max) {
		long pos = 0;
		if (idxs != null)
			for (int[] range : idxs)
				for (int i = range[0]; i <= range[1] && pos < count; i++) {
					it.handle((int) pos++, i);
					if (max > 0 && pos >= max)
						return;
				}
	}

	public boolean contains(int ix) {
		if (idxs != null)
			for (int[] range : idxs)
				if (range != null)
					if (range[0] <= ix && range[1] >= ix)
						return true;
		return false;
	}

	// set selections
	public void set(int i) {
		idxs = new int[][] { { i, i } };
		count = 1;
	}

	public void setRange(int from, int to) {
		idxs = new int[][] { { from, to } };
		// count is only right when from <= to.
		count = to - from + 1;
	}

	public void add(int... ix) {
		modify(true, ix);
	}

	public void remove(int... ix) {
		modify(false, ix);
	}

	// adds or removes indices, keeping the sorted ranges
	public void modify(boolean add, int... ixArray) {
		// Keeps only well-formed ranges, and holds the same int arrays as idxs, so extending or
		// shrinking a range edits those arrays in place.
		List<int[]> nan = new ArrayList<int[]>();
		if (idxs != null)
			for (int[] range : idxs)
				if (range != null && range.length == 2 && range[1] >= range[0])
					nan.add(range);
		for (int ix : ixArray) {
			// ixn ends as the position of the last range whose start is <= ix, or -1 when ix lies
			// before every range.
			int ixn = -1;
			for (java.util.Iterator<int[]> i = nan.iterator(); i.hasNext();) {
				int[] info = i.next();
				if (ix >= info[0])
					ixn++;
				else
					break;
			}
			if (add) {
				if (ixn >= 0 && ix <= nan.get(ixn)[1]) {
					// already contained
					continue;
				} else if (ixn >= 0 && ix == nan.get(ixn)[1] + 1) {
					nan.get(ixn)[1] = ix;
					if (ixn + 1 < nan.size() && ix == nan.get(ixn + 1)[0] - 1) {
						nan.get(ixn)[1] = nan.get(ixn + 1)[1]; // merge
						nan.remove(ixn + 1);
					}
				} else if (ixn + 1 < nan.size() && ix == nan.get(ixn + 1)[0] - 1)
					nan.get(ixn + 1)[0] = ix;
				else
					nan.add(ixn + 1, new int[] { ix, ix });
				// count rises only for indices that were not already present, so duplicates in
				// ixArray are counted once.
				count++;
			} else {
				if (ixn == -1 || ix > nan.get(ixn)[1]) {
					// not contained
					continue;
				} else if (ixn >= 0 && ix == nan.get(ixn)[0]) {
					nan.get(ixn)[0] = ix + 1;
					if (ix == nan.get(ixn)[1])
						nan.remove(ixn);
				} else if (ixn >= 0 && ix == nan.get(ixn)[1]) {
					nan.get(ixn)[1] = ix - 1;
					if (ix == nan.get(ixn)[0])
						nan.remove(ixn);
				} else {
					nan.add(ixn + 1, new int[] { ix + 1, nan.get(ixn)[1] });
					nan.get(ixn)[1] = ix - 1;
				}
				count--;
			}
		}
		idxs = nan.toArray(new int[nan.size()][]);
	}

}
