package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.pattern.threading.IProgress;

import java.util.List;

/**
 * This is the element modifier for element change. All operations which change
 * a managed object should be implemented by a modifier to be undoable etc.
 * 
 * 
 */

public interface IElementModifier {

	/**
	 * Type flags are distinct bits so a modifier type can combine several of them.
	 */
	final static int UNKNOWN = 0x00;
	final static int HIERARCHY = 0x01;
	final static int CELL = 0x02;
	final static int FIELD = 0x04;
	final static int NAME = 0x08;

	/**
	 * Hierarchy operation codes; these are ordinals, not bits.
	 */
	final static int ADD = 0;
	final static int REMOVE = 1;
	final static int INSERT = 2;
	final static int REORDER = 3;
	final static int REMOVE_ALL = 4;

	/**
	 * Phase codes for the running operation; see isWorking.
	 */
	final static int DOING = 0;
	final static int EXTENDING = 1;
	final static int UNDOING = 2;
	final static int REDOING = 3;

	/**
	 * State codes for the result of the last completed operation.
	 */
	final static int PREPARED = 0;
	final static int DONE = 1;
	final static int UNDONE = 2;
	final static int REDONE = 3;

	/**
	 * Element to be modified.
	 * 
	 * @return the element.
	 */
	IElement getElement();

	/**
	 * Returns the result element (i.e the added element).
	 * 
	 * @return the result element.
	 */
	IElement getResult();

	/**
	 * All result elements, for modifiers that produce more than one.
	 */
	List<IElement> getResults();

	/**
	 * Checks, if the emitter has a cell.
	 * 
	 * @return true if there is a cell (may be false for element modifiers)
	 */
	boolean hasCell();

	ICell getCell();

	/**
	 * Keeps only the cell results via Elements.getCells.
	 */
	default List<ICell> getCellResults() {
		return Elements.getCells(getResults());
	}

	/**
	 * Returns the type of the modifier, i.e. UNKNOWN, HIERARCHY or CELL.
	 * 
	 * @return the modifier type
	 */
	int getType();

	/**
	 * Checks, if this modifies a cell.
	 * 
	 * @return true if it is a cell modifier
	 */
	boolean isCellType();

	/**
	 * Checks, if this modifies a field.
	 * 
	 * @return true if it is a field modifier
	 */
	boolean isFieldType();

	/**
	 * Checks, if this modifies any hierarchy.
	 * 
	 * @return true if it is a hierarchy modifier
	 */
	boolean isHierarchyType();

	/**
	 * Checks, if this modifies a name.
	 * 
	 * @return true if it is a name modifier
	 */
	boolean isNameType();

	/**
	 * Extending of modifiers by another is allowed. This modifier could then
	 * include the others, they share calculations.
	 * 
	 * @return true if other modifiers can be added to this modifier.
	 */
	boolean isExtensible();

	/**
	 * Indicates, if the commit is canceled. Efficiency approach for batch ()
	 * commits or undo operations.
	 * 
	 * @return true if commiting has been canceled.
	 */
	boolean isCanceled();

	/**
	 * Indicates, if the commit is applied. Efficiency approach for batch ()
	 * commits or undo operations.
	 * 
	 * @return true if commiting has been applied.
	 */
	boolean isApplied();

	/**
	 * Indicates, if the commit is done. Efficiency approach for batch () commits
	 * or undo operations.
	 * 
	 * @return true if commiting has been done.
	 */
	boolean isDone();

	/**
	 * Indicates, if this entry was committed and is not undone or removed from
	 * commit stack.
	 * 
	 * @return true if commiting a valide entry for undo/redo/commit has been done.
	 */
	public boolean isRootDone();

	/**
	 * Indicates, if the commit is undone. Efficiency approach for batch ()
	 * commits or undo operations.
	 * 
	 * @return true if commiting has been undone.
	 */
	boolean isUndone();

	/**
	 * Indicates, if currently operated (Working, ie. DOING, UNDOING, or REDOING),
	 * but not finished.
	 * 
	 * @return true if currently operated.
	 */
	boolean isWorking();

	/**
	 * Flags that listeners should refresh after this modifier runs.
	 */
	boolean isUpdateSuggested();

	void setUpdateSuggested(boolean updateSuggested);

	IElementModifierListener getListener();

	void setListener(IElementModifierListener listener);

	/**
	 * Indicates, if other modifiers are already added.
	 * 
	 * @return true if there are other modifiers connected to this
	 *         element+attribute.
	 */
	boolean hasConsecutives();

	/**
	 * Adds an modifier to the consecutives. These are modifiers of the same
	 * element and attribute, but not the same modifier. Consecutive modifiers are
	 * to represent the actual state of the modifier.
	 * 
	 * @param modifier
	 *          the modifier to add
	 */
	void addConsecutive(IElementModifier modifier);

	/**
	 * Executes the modifier.
	 * 
	 * @param monitor
	 *          the monitor
	 */
	void doIt(IProgress monitor);

	/**
	 * The started flag tells the call whether the operation was already begun by the caller.
	 */
	void doIt(IProgress monitor, boolean started);

	/**
	 * Extends modifiers to a more complex by another is allowed. This modifier
	 * could then include the others, they share calculations.
	 * 
	 * @return true if other modifiers can be added to this modifier.
	 */
	boolean canExtend();

	/**
	 * Clears data hints, preparations and consecutives and progresses.
	 */
	void close();

	/**
	 * Undoes the modifier.
	 * 
	 * @param monitor
	 *          the monitor
	 */
	void undo(IProgress monitor);

	/**
	 * Variant of undo that takes the started flag, like doIt.
	 */
	void undo(IProgress monitor, boolean started);

	/**
	 * Checks, if was undone and now undoable again.
	 * 
	 * @return true if can undo it.
	 */
	boolean canUndo();

	/**
	 * Redoes the modifier.
	 * 
	 * @param monitor
	 *          the monitor
	 */
	void redo(IProgress monitor);

	/**
	 * 
	 * @param monitor
	 * @param started
	 */
	void redo(IProgress monitor, boolean started);

	/**
	 * Checks, if was redone.
	 * 
	 * @return true if can redo it.
	 */
	boolean canRedo();

}
