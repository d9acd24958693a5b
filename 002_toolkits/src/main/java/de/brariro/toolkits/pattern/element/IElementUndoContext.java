package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.pattern.threading.IProgress;

/**
 * This is the undo context of the element hierarchy. <br>
 * It manages the undo stacks and define undoable operations.
 * 
 * 
 */
public interface IElementUndoContext {

	/**
	 * Each operation runs the modifier through the context so it lands on the undo stack; ask the
	 * matching can* method first.
	 */
	void doIt(IProgress monitor, IElementModifier modifier);

	boolean canDo(IElementModifier modifier);

	void undo(IProgress monitor, IElementModifier modifier);

	boolean canUndo(IElementModifier modifier);

	void redo(IProgress monitor, IElementModifier modifier);

	boolean canRedo(IElementModifier modifier);

}
