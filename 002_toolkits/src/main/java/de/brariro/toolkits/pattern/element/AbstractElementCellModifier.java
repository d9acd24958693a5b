/*
 * Base for modifiers that act on a cell: the constructor asserts the element is a cell and keeps
 * it for getCell.
 */
package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.core.Assert;

public abstract class AbstractElementCellModifier extends AbstractElementModifier {

    protected ICell cell;

    protected AbstractElementCellModifier(IElement element) {
        super(element);
        Assert.isTrue(element.isCell());
        cell = element.asCell();
    }

    @Override
    public ICell getCell() {
        return cell;
    }
}
