/*
 * Wraps a cell as a temporary element with an integer type code and binds itself to the cell's
 * cover when constructed. The type predicates compare the stored code for exact equality. The name
 * falls back to the cell's name when none was given. Every hint operation goes to a separate hint
 * element while that element reports bound, and otherwise to the inherited hint storage.
 */
package de.brariro.toolkits.pattern.element.temp;

import de.brariro.toolkits.pattern.element.Cover;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.IElement;

import java.util.Map;

@SuppressWarnings("rawtypes")
public class TemporaryCellElement extends AbstractTemporaryElement {

    protected transient String                 name;

    protected transient int                    type;

    protected transient ICell           cell;

    /**
     * Hint calls go here only while its isBound() is true. Replacing it through setHintElement
     * redirects later hint reads and writes but does not move hints already stored.
     */
    protected transient IElement hintElement  = IElement.NONE;

    public TemporaryCellElement(int type, ICell cell) {
        this(type, null, cell);
    }

    public TemporaryCellElement(int type, String name, ICell cell) {
        this(type, name, cell, IElement.NONE);
    }

    public TemporaryCellElement(int type, String name, ICell cell, IElement hintElement) {
        super();
        this.name = name;
        this.type = type;
        this.cell = cell;
        this.hintElement = hintElement;
        // The cell must be non-null here because hasCover is called on it. If the cell already has
        // a cover, this element is bound to that cover; otherwise a new Cover built around the
        // cell is bound.
        if (cell.hasCover())
            cell.getCover().bind(this);
        else
            new Cover(cell).bind(this);
    }

    @Override
    public String getName() {
        // A null name, as passed by the two-argument constructor, falls back to the cell's name,
        // which is read again on each call.
        return name != null ? name : cell.getName();
    }

    @Override
    public boolean isDocument() {
        // Codes are matched exactly, not as bit flags: type 2 makes only isDocument true, while a
        // combined value such as 3 makes none of the five predicates true.
        if (type == 2)
            return true;
        return false;
    }

    @Override
    public boolean isFolder() {
        if (type == 8)
            return true;
        return false;
    }

    @Override
    public boolean isProject() {
        if (type == 16)
            return true;
        return false;
    }

    @Override
    public boolean isWorkspace() {
        if (type == 32)
            return true;
        return false;
    }

    @Override
    public boolean isCell() {
        if (type == 1)
            return true;
        return false;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public boolean hasCell() {
        if (cell != null)
            return true;
        return false;
    }

    @Override
    public ICell getCell() {
        return cell;
    }

    @Override
    public ICover getCover() {
        // Asks the cell each time rather than keeping the cover that was bound in the constructor.
        return cell != null ? cell.getCover() : null;
    }

    @Override
    public boolean hasCover() {
        return true;
    }

    public IElement getHintElement() {
        return hintElement;
    }

    public void setHintElement(IElement hintElement) {
        this.hintElement = hintElement;
    }

    @Override
    public void clearHint(String key) {
        if (hintElement.isBound())
            hintElement.clearHint(key);
        else
            super.clearHint(key);
    }

    @Override
    public String getHint(String key) {
        if (hintElement.isBound())
            return hintElement.getHint(key);
        return super.getHint(key);
    }

    @Override
    public Map<String, String> getHints() {
        if (hintElement.isBound())
            return hintElement.getHints();
        return super.getHints();
    }

    @Override
    public boolean hasHint(String key) {
        if (hintElement.isBound())
            return hintElement.hasHint(key);
        return super.hasHint(key);
    }

    @Override
    public void setHint(String key, String value) {
        if (hintElement.isBound())
            hintElement.setHint(key, value);
        else
            super.setHint(key, value);
    }

    @Override
    public void setHints(Map<String, String> newHints) {
        if (hintElement.isBound())
            hintElement.setHints(newHints);
        else
            super.setHints(newHints);
    }

}
