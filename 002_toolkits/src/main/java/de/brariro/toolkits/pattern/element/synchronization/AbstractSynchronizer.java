/*
 * Generic engine that makes a tree of targets mirror a tree of sources level by level: subclasses
 * list the children on each side, decide which pairs match, and create, remove and update targets.
 * dosynchronize pairs existing targets with sources, removes leftovers, adds targets for unpaired
 * sources, then syncs each pair, recurses when recursive allows, and calls post. The added and
 * removed flags are reset by each top-level synchronize call and collect changes from the whole
 * recursive pass.
 */
package de.brariro.toolkits.pattern.element.synchronization;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public abstract class AbstractSynchronizer<S, T> implements ISynchronizer<S, T> {

	protected boolean removeUnused = true;
	protected boolean recursive = false;
	protected List EMPTY = new ArrayList<>();
	/**
	 * Static sentinel parent marking a pass started from firstChild; subclasses compare against it
	 * to take children from firstChild instead of from a parent.
	 */
	protected static Object dummyRoot = new Object();
	protected Object firstChild;
	protected boolean added;
	protected boolean removed;
	/**
	 * A negative value, the default -1, means no cap on source children.
	 */
	protected int maxSources = -1;
	protected boolean exeededMaxSources;

	public AbstractSynchronizer() {
		super();
	}

	public AbstractSynchronizer(boolean recursive, boolean removeUnused) {
		super();
		this.recursive = recursive;
		this.removeUnused = removeUnused;
	}

	@Override
	public boolean synchronize() {
		return synchronize(null, null, false);
	}

	@Override
	public boolean synchronize(Object parent, Object target) {
		return synchronize(parent, target, false);
	}

	@Override
	public boolean synchronizeFromFirstChild(S firstChild, Object target) {
		this.firstChild = firstChild;
		return synchronize(dummyRoot, target, false);
	}

	public boolean synchronize(Object parent, Object target, boolean syncSource) {
		removed = false;
		added = false;
		return dosynchronize(parent, target, syncSource);
	}

	public boolean added() {
		return added;
	}

	public boolean removed() {
		return removed;
	}

	/**
	 * Source children are iterated several times, so the Iterable must yield the same items in the
	 * same order each time; targets holds, at each source index, the paired target or null.
	 * Example: sources [a, b] and targets [x, y, z], where x matches b and z matches a, give [z,
	 * x], and y is removed.
	 */
	private boolean dosynchronize(Object parent, Object target, boolean syncSource) {
		boolean result = false;
		if (syncSource)
			result |= sync((S) parent, (T) target, 0);
		Iterable<? extends S> sourceChildren = getSourceChildren(parent, target);

		Iterable<? extends T> targetChildren = getTargetChildren(parent, target);
		List targets = new ArrayList<>(); // connected targets
		for (S sourceChild : sourceChildren) {
			targets.add(null);
		}
		// Each target takes the first still-unpaired source it matches, so two sources never share
		// a target. Without removeUnused unmatched targets are kept instead of removed.
		for (T targetChild : targetChildren) {
			if (targetChild == null) {
				continue;
			}
			boolean doremove = true;
			int i = 0;
			for (S sourceChild : sourceChildren) {
				if (targets.get(i) == null && matches(sourceChild, targetChild, i)) {
					doremove = false;
					targets.set(i, targetChild);
					break;
				}
				i++;
			}
			if (doremove && removeUnused) {
				if (remove(targetChild)) {
					result = true;
					removed = true;
				}
			}
		}

		// Only sources still unpaired reach add; a null return leaves the slot empty, so that
		// source is skipped in the sync loop below.
		int i = 0;
		for (S sourceChild : sourceChildren) {
			T target2 = null;
			if (sourceChildren != null && targets.get(i) == null) {

				target2 = add(sourceChild, target, i);
				if (target2 != null) {
					added = true;
					result = true;
				}
				targets.set(i, target2);
			}
			i++;
		}
		i = 0;
		// The child and its paired target become parent and target of the nested pass; syncSource
		// is false there because the pair was just synced.
		for (S sourceChild : sourceChildren) {
			T childTarget = (T) targets.get(i);
			if (sourceChild != null && childTarget != null) {
				result |= sync(sourceChild, childTarget, i);
				if (recursive(sourceChild, childTarget))
					result |= dosynchronize(sourceChild, childTarget, false);
				result |= post(sourceChild, childTarget, i);
			}
			i++;
		}
		return result;
	}

	protected abstract boolean matches(S sourceChild, T targetChild, int i);

	protected abstract Iterable<? extends S> getSourceChildren(Object parent, Object target);

	protected boolean hasSourceChildren(Object parent, Object target) {
		return getSourceChildren(parent, target).iterator().hasNext();
	}

	protected abstract Iterable<? extends T> getTargetChildren(Object parent, Object target);

	protected boolean hasTargetChildren(Object parent, Object target) {
		return getTargetChildren(parent, target).iterator().hasNext();
	}

	protected abstract T add(S sourceChild, Object target, int index);

	protected abstract boolean remove(T targetChild);

	protected abstract boolean sync(S sourceChild, T targetChild, int i);

	protected boolean post(S sourceChild, T targetChild, int i) {
		return false;
	}

	public boolean isRemoveUnused() {
		return removeUnused;
	}

	public void setRemoveUnused(boolean removeUnused) {
		this.removeUnused = removeUnused;
	}

	public boolean isRecursive() {
		return recursive;
	}

	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}

	protected boolean recursive(S sourceChild, T targetChild) {
		return recursive;
	}

	public void setMaxSources(int max) {
		this.maxSources = max;

	}

}
