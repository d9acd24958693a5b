/*
 * Element that stands for a document without a provider or resource: the resource is null and
 * never valid. Its name is the given one or, when that is null, the name of its cell. Every hint
 * read and write goes to hintElement while that element is bound and otherwise falls back to hints
 * kept on this object.
 */
package de.brariro.toolkits.pattern.element;

import java.util.Map;

public class CellDocument extends AbstractBeing<IElementProvider<Object>, Object> {

    /**
     * Transient, so Java serialization leaves these fields out.
     */
    protected transient String name;
    protected transient ICell cell;
    protected transient IElement hintElement;

    /**
     * Passes null to the superclass, so no provider is attached. hintElement must not be null,
     * because every hint method calls isBound on it.
     */
    public CellDocument(String name, ICover cover, IElement hintElement) {
        super(null);
        this.name = name;
        this.cover = cover;
        this.hintElement = hintElement;
    }

    @Override
    public String getName() {
        return name != null ? name : cell.getName();
    }

    @Override
    public boolean isDocument() {
        return true;
    }

    @Override
    public Object getResource() {
        return null;
    }

    @Override
    public boolean isResourceValid() {
        return false;
    }

    /**
     * Returns this object rather than hintElement; callers see the document itself, which then
     * forwards hint calls.
     */
    @Override
    public IElement getHintElement() {
        return this;
    }

    public void setHintElement(IElement element) {
        this.hintElement = element;
    }

    @Override
    public void clearHint(String key) {
        // Binding is checked on every call, so a hint element that becomes unbound makes later
        // calls use the local hints.
        if (hintElement.isBound()) {
            hintElement.clearHint(key);
        } else {
            super.clearHint(key);
        }
    }

    @Override
    public String getHint(String key) {
        if (hintElement.isBound()) {
            return hintElement.getHint(key);
        } else
            return super.getHint(key);
    }

    @Override
    public Map<String, String> getHints() {
        if (hintElement.isBound()) {
            return hintElement.getHints();
        } else
            return super.getHints();
    }

    @Override
    public boolean hasHint(String key) {
        if (hintElement.isBound()) {
            return hintElement.hasHint(key);
        } else
            return super.hasHint(key);
    }

    @Override
    public void setHint(String key, String value) {
        if (hintElement.isBound()) {
            hintElement.setHint(key, value);
        } else {
            super.setHint(key, value);
        }
    }

    @Override
    public void setHints(Map<String, String> hints) {
        if (hintElement.isBound()) {
            hintElement.setHints(hints);
        } else {
            super.setHints(hints);
        }
    }
}
