/*
 * Carries the element a save refers to and whether the save was full; the element-only constructor
 * leaves fully false, and the boolean-only constructor leaves the element null.
 */
package de.brariro.toolkits.pattern.element;

public class ElementSaveEvent implements IElementEvent {

    protected IElement element;
    protected boolean fully;

    public ElementSaveEvent(IElement element, boolean fully) {
        this.element = element;
        this.fully = fully;
    }

    public ElementSaveEvent(IElement element) {
        this.element = element;
    }

    public ElementSaveEvent(boolean fully) {
        this(null, fully);
    }

    public boolean isFullySaved() {
        return fully;
    }

    @Override
    public IElement getElement() {
        return element;
    }

}
