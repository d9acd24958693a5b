package de.brariro.toolkits.pattern.element;

/**
 * The implementation of the {@link IElementModifier} to modify the name of an {@link IElement}.
 * 
 * 
 * @see ElementModifierEvent
 */
public class ElementNameModifier extends AbstractElementModifier {

    /**
     * Constructor of the name modifier. The child absolutely needs an modifier free name.
     * 
     * @param element
     *            The {@link IElement} parent that contains the child.
     * @param child
     *            The {@link IElement} child to modifier its name.
     * @param name
     *            The new modifier free name.
     */
    public ElementNameModifier(IElement element, IElement child, String name) {
        super(element);
        this.child = child;
        // Type code 8 marks name modifiers.
        this.type = 8;
        this.newName = name;
        // The old name is taken at construction, so undo restores the name the child had then.
        this.oldName = child.getName();
    }

    @Override
    protected void doItConcrete() {
        super.doItConcrete();
        // The rename is skipped silently when either side is unbound or the parent is not an
        // Element.
        if (element instanceof Element && element.isBound() && child.isBound())
            ((Element) element).renameChild(child, newName);
    }

    @Override
    protected void redoConcrete() {
        super.redoConcrete();
        if (element instanceof Element && element.isBound() && child.isBound())
            ((Element) element).renameChild(child, newName);
    }

    @Override
    protected void undoConcrete() {
        super.undoConcrete();
        if (element instanceof Element && element.isBound() && child.isBound())
            ((Element) element).renameChild(child, oldName);
    }

    ;

    /*************************************************************************
     *
     * Protected
     *
     ************************************************************************/

    protected IElement child;
    protected String oldName;
    protected String newName;

}
