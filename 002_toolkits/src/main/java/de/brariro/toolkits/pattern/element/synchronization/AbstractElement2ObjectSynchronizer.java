/*
 * Base for synchronizing an element tree into objects of type T, drawing source children from each
 * element's getChildren filtered by the elementTypes value. Pairing and updating are left to
 * subclasses.
 */
package de.brariro.toolkits.pattern.element.synchronization;

import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.IElement;

public abstract class AbstractElement2ObjectSynchronizer<T> extends AbstractSynchronizer<IElement, T> {

	int elementTypes = 58;

	public AbstractElement2ObjectSynchronizer(boolean recursive, boolean removeUnused, int elementTypes) {
		super(recursive, removeUnused);
		this.elementTypes = elementTypes;
	}

	public AbstractElement2ObjectSynchronizer() {
		super();
	}

	public int getElementTypes() {
		return elementTypes;
	}

	public void setElementTypes(int types) {
		this.elementTypes = types;
	}

	@Override
	protected Iterable<IElement> getSourceChildren(Object parent, Object target) {
		if (parent == dummyRoot)
			return Elements.getElements(new IElement[] { (IElement) firstChild });
		if (parent instanceof IElement)
			return (Iterable<IElement>) ((IElement) parent).getChildren(elementTypes);
		return IElement.EMPTY;
	}

	/**
	 * Returning false makes every existing target unmatched, so with removeUnused each one is
	 * removed and add is called for every source unless a subclass overrides this.
	 */
	@Override
	protected boolean matches(IElement element, T object, int index) {
		return false;
	}

	@Override
	protected boolean sync(IElement element, T object, int index) {
		return false;
	}

}
