/*
 * Base for a modification applied to one element, carried through a lifecycle of doIt, then undo
 * and redo, and tracked by boolean state flags. Subclasses supply the actual work in doItConcrete,
 * undoConcrete and redoConcrete, and may queue follow-up modifiers through generateConsecutives;
 * these run inside the root's doIt and are undone and redone with it. Each phase reports an
 * integer event through notify, to the element while it is bound and to an optional listener.
 * Nested consecutives pass consecutive=true, so only the outermost call sends the closing event.
 */
package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.core.Assert;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractElementModifier implements IElementModifier {

    /**
     * The target element; the constructor rejects null, so later calls on it need no check.
     */
    protected IElement element;

    /**
     * Bit set read by the is*Type methods: bit 1 hierarchy, 2 cell, 4 field, 8 name; for example
     * type 6 reports cell and field. It starts at 0, so every is*Type returns false until a
     * subclass sets it.
     */
    protected int type;
    protected IElementModifierListener listener;
    protected IProgress progress;

    /**
     * working runs from the start of doIt until completion, and done marks completion. undone
     * switches between undo and redo. extensible keeps the modifier open after doIt so more
     * extension steps can follow until close.
     */
    protected boolean extensible, working, rootDone, done, undone, canceled, updateHint;
    /**
     * Follow-up modifiers, created lazily by addConsecutive; null and empty both mean none.
     */
    protected List<IElementModifier> consecutives;

    public AbstractElementModifier(IElement element) {
        Assert.isNotNull(element);
        this.element = element;
        this.type = 0;
        this.extensible = false;
        this.done = false;
        this.rootDone = false;
        this.undone = false;
        this.working = false;
        this.canceled = false;
        this.updateHint = true;
    }

    public IElement getElement() {
        return element;
    }

    public IElement getResult() {
        return null;
    }

    public List<IElement> getResults() {
        return IElement.EMPTY;
    }

    public int getType() {
        return type;
    }

    public boolean isCellType() {
        return (type & 2) != 0;
    }

    public boolean isFieldType() {
        return (type & 4) != 0;
    }

    public boolean isHierarchyType() {
        return (type & 1) != 0;
    }

    public boolean isNameType() {
        return (type & 8) != 0;
    }

    public boolean isExtensible() {
        return extensible;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Same test as isWorking: true only between the start of doIt and completion, which for an
     * extensible modifier lasts until close.
     */
    public boolean isApplied() {
        return working && !done;
    }

    public boolean isDone() {
        return done;
    }

    public boolean isRootDone() {
        return rootDone;
    }

    public boolean isUndone() {
        return undone;
    }

    public boolean isWorking() {
        return working && !done;
    }

    public boolean isUpdateSuggested() {
        return updateHint;
    }

    public void setUpdateSuggested(boolean value) {
        updateHint = value;
    }

    /**
     * One event object is built for both receivers; an unbound element is skipped, and so is a
     * null listener.
     */
    protected void notify(int event, boolean update) {
        ElementModifierEvent ev = new ElementModifierEvent(this, event, update);
        if (getElement().isBound()) {
            getElement().modified(ev);
        }
        if (listener != null) {
            listener.modifierNotification(ev);
        }
    }

    public IElementModifierListener getListener() {
        return listener;
    }

    public void setListener(IElementModifierListener modifierListener) {
        this.listener = modifierListener;
    }

    public boolean hasConsecutives() {
        return consecutives != null && !consecutives.isEmpty();
    }

    public void addConsecutive(IElementModifier consecutive) {
        if (consecutives == null) {
            consecutives = new ArrayList<IElementModifier>();
        }
        consecutives.add(consecutive);
    }

    protected void generateConsecutives(IElementModifier modifier) {
    }

    protected void doItConcrete() {
    }

    public void doIt(IProgress progress) {
        doIt(progress, false);
    }

    /**
     * Requires a fresh modifier, so each one is done at most once, and progress is held only for
     * this call. For a non-extensible modifier, rootDone is set before consecutives are generated,
     * so generateConsecutives sees the root part as finished. An extensible modifier leaves doIt
     * still working and without consecutives, and ends through close.
     */
    public void doIt(IProgress progress, boolean consecutive) {
        try {
            Assert.isFalse(isDone());
            Assert.isFalse(isWorking());
            Assert.isFalse(isUndone());
            this.progress = progress;
            working = true;
            notify(1, updateHint);
            doItConcrete();
            if (!isExtensible()) {
                rootDone = true;
                generateConsecutives(this);
                if (hasConsecutives()) {
                    // Consecutives run in insertion order with consecutive=true, so each
                    // suppresses its own event 3 and the root's event covers the whole chain.
                    for (IElementModifier modifier : consecutives) {
                        modifier.doIt(progress, true);
                    }
                }
            }
        } finally {
            this.progress = null;
            // Completion is recorded even if the concrete work threw, so the modifier cannot be
            // run again.
            if (!isExtensible()) {
                working = false;
                done = true;
                if (!consecutive) {
                    notify(3, updateHint);
                }
            }
        }
    }

    /**
     * Example: a fresh non-extensible modifier is not applied, so this returns true; once doIt
     * finishes, done makes it false. An extensible one stays true until close.
     */
    public boolean canExtend() {
        return (isExtensible() || !isApplied()) && !isDone();
    }

    /**
     * Subclasses call this after adding to the modification; event 2 goes out only while applied,
     * so extending before doIt notifies nobody.
     */
    protected void extended(boolean modifying) {
        Assert.isTrue(isExtensible() || !isApplied());
        Assert.isFalse(isDone());
        Assert.isTrue(isWorking() || !isApplied());
        Assert.isFalse(isUndone());
        if (isApplied()) {
            notify(2, modifying);
        }
    }

    /**
     * Finishes an extensible modifier that doIt left open; it does nothing when already done, so
     * repeated calls send event 3 once.
     */
    public void close() {
        if (!isDone()) {
            done = true;
            working = false;
            notify(3, updateHint);
        }
    }

    protected void undoConcrete() {
    }

    public void undo(IProgress progress) {
        undo(progress, false);
    }

    /**
     * A modifier still open is closed first, so undo always starts from the done state.
     * Consecutives are undone before undoConcrete, the reverse of doIt, where the root works
     * first. The finally block sets undone even on failure, and only the outermost call sends
     * event 5.
     */
    public void undo(IProgress progress, boolean consecutive) {
        try {
            Assert.isFalse(isUndone());
            this.progress = progress;
            if (!isDone())
                close();
            Assert.isTrue(isDone());
            Assert.isFalse(isWorking());
            if (hasConsecutives()) {
                for (IElementModifier modifier : consecutives) {
                    modifier.undo(progress, true);
                }
            }
            undoConcrete();
        } finally {
            undone = true;
            this.progress = null;
            if (!consecutive) {
                notify(5, updateHint);
            }
        }
    }

    /**
     * True only while not canceled and the element is still bound; canRedo applies the same rule.
     */
    public boolean canUndo() {
        return !canceled && element.isBound();
    }

    protected void redoConcrete() {
    }

    public void redo(IProgress progress) {
        redo(progress, false);
    }

    /**
     * Requires a done and undone modifier. The root is redone before its consecutives, the same
     * order as doIt; undone is cleared even on failure, and event 4 goes out only from the
     * outermost call.
     */
    public void redo(IProgress progress, boolean consecutive) {
        try {
            Assert.isTrue(isDone());
            Assert.isTrue(isUndone());
            Assert.isFalse(isWorking());
            this.progress = progress;
            redoConcrete();
            if (hasConsecutives()) {
                for (IElementModifier modifier : consecutives) {
                    modifier.redo(progress, true);
                }
            }
        } finally {
            undone = false;
            this.progress = null;
            if (!consecutive) {
                notify(4, updateHint);
            }
        }
    }

    public boolean canRedo() {
        return !canceled && element.isBound();
    }

    /**
     * Binding is checked before asking whether the element is a cell, so getCell returns null for
     * an unbound element.
     */
    public boolean hasCell() {
        return element != null && element.isBound() && element.isCell();
    }

    public ICell getCell() {
        return hasCell() ? element.asCell() : null;
    }

    /**
     * Reads the field's value from the cell, or returns null when either cell or field is null.
     */
    protected Object get(ICell cell, Field field, String property) {
        if (cell != null && field != null) {
            return cell.getValue(field);
        }
        return null;
    }

    /**
     * Writes only when both cell and field are present; otherwise the value is dropped without
     * error.
     */
    protected void set(ICell cell, Field field, String property, Object object) {
        if (cell != null && field != null) {
            cell.setValue(field, object);
        }
    }
}
