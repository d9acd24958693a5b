/*
 * Fills a combo box with the child cells of one class under the controller's cell, showing each
 * cell's name and storing its URI relative to that cell, and maps the chosen value back to a cell.
 * isAffected watches modifier events that change this cell's hierarchy, or the fields, cells or
 * names of cells rooted at it. On a match it sets a flag that makes the next needsUpdate call
 * report true once and then clears it.
 */
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.pattern.element.ElementModifierEvent;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.ui.part.ITlkPart;

import java.util.ArrayList;
import java.util.List;

public class CellComboController extends ComboController {
    protected Class<? extends ICell> clazz;
    /**
     * Set by isAffected and consumed by the next needsUpdate, so one matching event forces one
     * refresh even when the base check would report none.
     */
    private boolean cellsChanged;

    public CellComboController(final ITlkPart part, final Object control, final Class<? extends ICell> clazz) {
        super(part, control, "");
        this.clazz = clazz;
    }

    @Override
    public boolean needsUpdate(final IElementEvent event) {
        if (cellsChanged) {
            cellsChanged = false;
            return true;
        }
        return super.needsUpdate(event);
    }

    @Override
    public boolean isAffected(final IElementEvent event) {
        if (event instanceof ElementModifierEvent) {
            final ElementModifierEvent modifier = (ElementModifierEvent) event;
            if (modifier.hasHierarchyModifier()) {
                // Hierarchy changes count only on this cell itself, while field, cell and name
                // changes below count on any cell whose cell root is this cell. Events that have a
                // type applied fall through to the base check.
                if (!modifier.isTypeApplied() && modifier.getCell() == getCell()) {
                    cellsChanged = true;
                    return true;
                }
            }
            if (modifier.hasFieldModifier() || modifier.hasCellModifier()) {
                if (!modifier.isTypeApplied() && modifier.getCell() != null && modifier.getCell().getCellRoot() == getCell()) {
                    cellsChanged = true;
                    return true;
                }
            }
            if (modifier.hasNameModifier()) {
                if (!modifier.isTypeApplied() && modifier.getCell() != null && modifier.getCell().getCellRoot() == getCell()) {
                    cellsChanged = true;
                    return true;
                }
            }
        }
        return super.isAffected(event);
    }

    @Override
    public void populate() {
        super.populate();
        // Items are appended after whatever the base populate added; without a cell only those
        // remain.
        if (getValueBaseCell() != null) {
            for (final ICell cell : getValueBaseCell().getChildren(clazz)) {
                if (!filter(cell)) {
                    addItem(cell.getName(), cell.getUri(getValueBaseCell()));
                }
            }
        }
    }

    /**
     * Subclasses return true to leave a child out; by default every child of the class is listed.
     */
    protected boolean filter(final ICell c) {
        return false;
    }

    @Override
    protected boolean valueEquals(final Object v1, final Object v2) {
        if (super.valueEquals(v1, v2)) {
            return true;
        }
        return v1 == v2;
    }

    @Override
    public ICell getValueBaseCell() {
        return getCell();
    }

    @Override
    public List<ICell> getSelectedCells() {
        final List<ICell> cells = new ArrayList<ICell>();

        if (getValueBaseCell() != null) {
            // The stored value is the URI written by populate, resolved against the same base
            // cell; a value that no longer resolves gives an empty list.
            final ICell c = getValueBaseCell().get(getValueAsString(), ICell.class);
            if (c != null) {
                cells.add(c);
            }
        }

        return cells;
    }

}
