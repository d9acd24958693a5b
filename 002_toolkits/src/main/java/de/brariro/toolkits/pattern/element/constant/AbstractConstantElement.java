/*
 * Base for read-only elements that report themselves as always bound and constant. Edit checks
 * such as canBeAdded return false, while binding, modifying, saving and resource-writing calls end
 * in Assert.notGettingHere(). Subclasses fill the protected container and children fields, where
 * NONE and EMPTY stand for no parent and no children. User hints live in a map created on the
 * first setHint, and getHintElement returns this element, so hint lookups stay here.
 */
package de.brariro.toolkits.pattern.element.constant;

import de.brariro.toolkits.core.Assert;
import de.brariro.toolkits.pattern.element.AbstractBeing;
import de.brariro.toolkits.pattern.element.ElementModifierEvent;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementProvider;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractConstantElement extends AbstractBeing<IElementProvider<Object>, Object> {

    /**
     * Subclasses set this when the element is added under a parent; NONE means root, which
     * getContainer turns into null.
     */
    protected transient IElement container = IElement.NONE;
    /**
     * One shared list for all elements, so subclasses replace it with their own list before
     * adding, as AbstractTypedElement.add does.
     */
    protected transient List<IElement> children = IElement.EMPTY;
    /**
     * Null until the first setHint; getHint and hasHint treat null as no hints, but getHints
     * returns null then.
     */
    private transient Map<String, String> hints;

    public AbstractConstantElement() {
	// A constant element has no provider, so null is passed up.
	super(null);
    }

    public boolean isBound() {
	return true;
    }

    public boolean isConstant() {
	return true;
    }

    public boolean isNone() {
	return false;
    }

    public boolean hasEditor() {
	return false;
    }

    public boolean hasViewer() {
	return false;
    }

    public boolean isDirty() {
	return false;
    }

    public boolean hasChildren() {
	return !children.isEmpty();
    }

    public List<IElement> getChildren() {
	// A copy, so callers changing the returned list do not alter this element's children.
	return new ArrayList<IElement>(children);
    }

    public IElement getContainer() {
	// NONE stands for no container, so this element is the root.
	return container != NONE ? container : null;
    }

    public boolean aboutToModify(ElementModifierEvent event) {
	// Constant elements take no modification; the false return only matters if the assertion does
	// not stop execution.
	Assert.notGettingHere();
	return false;
    }

    public boolean bind(IElement container) {
	Assert.notGettingHere();
	return false;
    }

    public boolean canBeAdded(IElement route) {
	return false;
    }

    public boolean canBeAddedAs(IElement edge, String name) {
	return false;
    }

    public boolean canBeOverwrittenAs(IElement edge, String name) {
	return false;
    }

    public boolean canBeRemoved(IElement route) {
	return false;
    }

    public void save(boolean async, LoadSaveListener loadSaveListener) {
	Assert.notGettingHere();
    }

    public void setResourceData(InputStream out, IProgress progress) {
	Assert.notGettingHere();
    }

    public void unBind(boolean modification) {
	Assert.notGettingHere();
    }

    public String uniqueChildName(String name) {
	Assert.notGettingHere();
	return null;
    }

    public boolean isResourceReadOnly() {
	Assert.notGettingHere();
	return false;
    }

    public boolean isResourceValid() {
	Assert.notGettingHere();
	return true;
    }

    public Object getResource() {
	return null;
    }

    public IElement getHintElement() {
	// Hints are kept by this element itself.
	return this;
    }

    /**
     * Clear the an user hint.
     * 
     * @param name
     */
    public void clearHint(String name) {
	Assert.isTrue(isBound());
	// hasResource() comes from subclasses, e.g. ConstantByteArrayElement reports false while its
	// bytes are null.
	Assert.isTrue(hasResource());
	if (hints != null) {
	    // The key stays in the map with a null value, so hasHint still reports true after
	    // clearing; clearing never creates the map.
	    hints.put(name, null);
	}
    }

    /**
     * Get an user hint.
     * 
     * @param name
     * @return the user hint
     */
    public String getHint(String name) {
	if (hints != null) {
	    return hints.get(name);
	} else
	    return null;
    }

    /**
     * Get the user hints.
     * 
     * @return the user hintss
     */
    public Map<String, String> getHints() {
	// The live map, not a copy, and null before any hint is set.
	return hints;
    }

    /**
     * Test if the user hint is available.
     * 
     * @param name
     * @return if it is available
     */
    public boolean hasHint(String name) {
	if (hints != null) {
	    return hints.containsKey(name);
	} else
	    return false;
    }

    /**
     * Set the user hint.
     * 
     * @param key
     * @param value
     */
    public void setHint(String key, String value) {
	if (hints == null) {
	    hints = new HashMap<String, String>();
	}
	hints.put(key, value);
    }

    /**
     * Set the user hints.
     * 
     * @param hints
     */
    public void setHints(java.util.Map<String, String> hints) {
	// Entries are copied one by one through setHint into this element's own map; a null argument
	// throws NullPointerException.
	for (String key : hints.keySet()) {
	    setHint(key, hints.get(key));
	}
    }

}
