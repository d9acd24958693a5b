/*
 * Maps resources to bound elements; the map is filled and emptied by elementBound and
 * elementUnBound as elements report binding. getElement answers from this cache and otherwise asks
 * the subclass to create one. String lookups go to a separate overload, which returns null here. A
 * second set records the elements being modified between elementModifying and elementModified.
 */
package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.pattern.registry.AbstractRegistryObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Element provider that caches bound elements by their resource. Subclasses must implement #createElement.
 *
 * @see #createElement(Object)
 */
public abstract class AbstractElementProvider<R> extends AbstractRegistryObject implements IElementProvider.IRegisteredElementProvider<R> {

    /**
     * Keyed by the resource of each bound element; only elements that are beings enter it.
     */
    protected Map<Object, IElement> elements;
    protected Set<IElement> modifying;

    public AbstractElementProvider() {
        elements = new HashMap<Object, IElement>();
        modifying = new HashSet<IElement>();
    }

    public String getScheme() {
        return null;
    }

    public String getAuthority() {
        return null;
    }

    /**
     * A String argument never reaches the cache. A cached resource returns its element without
     * creating a new one; otherwise createElement decides, and its result is not stored here.
     */
    public final IElement getElement(Object object) {
        if (object instanceof String) {
            return getElement((String) object);
        }
        if (elements.containsKey(object)) {
            return elements.get(object);
        }
        return createElement(object);
    }

    public IElement getElement(String object) {
        return null;
    }

    /**
     * Skips nulls and unbound elements, so the result may be shorter than the input array.
     */
    public List<IElement> getElements(Object[] objects) {
        List<IElement> result = new ArrayList<IElement>();
        for (Object object : objects) {
            IElement element = getElement(object);
            if (element != null && element.isBound()) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * Checks only for a cache entry and never creates an element.
     */
    public boolean isBound(Object object) {
        return elements.containsKey(object);
    }

    protected abstract IElement createElement(Object resource);

    public void elementBound(IElement element) {
        if (element != null && element.isBeing()) {
            elements.put(element.asBeing().getResource(), element);
        }
    }

    public void elementUnBound(IElement element) {
        if (element != null && element.isBeing()) {
            elements.remove(element.asBeing().getResource());
        }
    }

    /**
     * Only beings are tracked; unlike elementBound, the element must not be null here.
     */
    public void elementModifying(IElement element) {
        if (element.isBeing()) {
            modifying.add(element);
        }
    }

    public void elementModified(IElement element) {
        if (element.isBeing()) {
            modifying.remove(element);
        }
    }
}
