package de.brariro.toolkits.ui.part.editor;

import de.brariro.toolkits.pattern.element.IDocument;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.ui.part.ITlkPart;

/**
 * 
 * The Interface ITlkEditor.
 * 
 */
public interface ITlkEditor extends ITlkPart {

    /**
     * Opens the editor with the given input.
     * 
     * @param contextId
     * @param inputElements
     */
    public void open(String contextId, IElement... inputElements);

    /**
     * Creates the editor widgets, if this does not on open state.
     * 
     * @return true, if successful
     */
    public boolean create();

    /**
     * Checks if its required content document is dirty.
     * 
     * @return true, if is dirty
     */
    public boolean isDirty();

    /**
     * Checks if its required content document can be saved.
     * 
     * @return true, if successful
     */
    public boolean canSave();

    /**
     * Checks if its required base content document can be saved under another document.
     * 
     * @param target
     * @return true, if successful
     */
    public boolean canSaveAs(IElement target);

    /**
     * Checks if its required content document can be reverted.
     * 
     * @return true, if successful
     */
    public boolean canRevert();

    /**
     * Saves the base document.
     * 
     * @param listener
     * @return true, if successful
     */
    public boolean save(IDocument.LoadSaveListener listener);

    /**
     * Saves the file in an additional document, but not in associated resources files.
     * 
     * @param target
     * @param listener
     * @return true, if successful
     */
    public boolean saveAs(IElement target, IDocument.LoadSaveListener listener);

    /**
     * Reverts the file.
     * 
     * @param listener
     * @return true, if successful
     */
    public boolean revert(IDocument.LoadSaveListener listener);

}
