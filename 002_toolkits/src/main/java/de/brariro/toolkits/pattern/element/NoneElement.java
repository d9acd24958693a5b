package de.brariro.toolkits.pattern.element;

import java.util.ArrayList;
import java.util.List;

/**
 * The element that is none (IElement.NONE): never bound, without container, children or hints, so
 * every can* test and every operation on it fails.
 */
final class NoneElement extends Element {

	@Override
	public boolean bind(IElement container) {
		// None stays unbound.
		return false;
	}

	@Override
	public IElement getHintElement() {
		return null;
	}

	@Override
	public IElementUndoContext getUndoContext() {
		return null;
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public List<IElement> getChildren() {
		// A fresh list, as getChildren(collector) removes from it.
		return new ArrayList<IElement>();
	}

	@Override
	public IElement addChild(IElement element, String name, int position) {
		// Null means nothing was added.
		return null;
	}

	@Override
	public IElement insertChild(IElement element, String name, int position, int index) {
		return null;
	}

	@Override
	public int removeChild(IElement element, int position, boolean byIndex) {
		// -1 means no child was removed.
		return -1;
	}

	@Override
	public int reorderChild(IElement element, int oldIndex, int newIndex) {
		return -1;
	}

	/**
	 * Renaming does nothing on none.
	 */
	@Override
	public void renameChild(IElement element, String newName) {
	}

}
