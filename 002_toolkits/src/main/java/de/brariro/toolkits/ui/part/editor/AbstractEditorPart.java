/*
 * Base for editor parts that edit one document, the base element, which is derived from the input
 * passed to open. open detaches the old listeners, stores the new input and resolves it to a
 * document, loading it with the subclass's cell type when it has no cell yet. It then reattaches
 * listeners, lets the subclass react to the input, and opens the part. Save, save-as and revert
 * act only on that document, each guarded by its matching can-check. Element events drive
 * enablement, control updates and session notifications, while controller callbacks schedule a
 * delayed status update.
 */
package de.brariro.toolkits.ui.part.editor;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ElementLoadEvent;
import de.brariro.toolkits.pattern.element.ElementModifierEvent;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.IDocument;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.threading.Actives;
import de.brariro.toolkits.pattern.threading.IExecutable;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.part.AbstractPartWithDialog;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * The Class AbstractEditorPart.
 * 
 */
public abstract class AbstractEditorPart extends AbstractPartWithDialog implements ITlkEditor {

    /**
     * Input as last passed to setInput. It starts as an empty array so that the first comparison
     * in setInput has something to compare against.
     */
    protected IElement[]         inputElements          = new IElement[0];

    /**
     * Document being edited. For a single bound cell input it is that cell's container document,
     * and for a single bound document input it is the input itself. It is null for any other
     * input, including zero or several elements.
     */
    protected IDocument          baseElement;
    /**
     * Extra elements this part observes besides the base element. The list is filled by
     * collectElementsToListen while the constructor runs.
     */
    protected java.util.List<IElement>            listenElements         = new ArrayList<IElement>();

    /**
     * True while this part is registered on listenElements. It stops installListener from adding
     * the part twice and lets removeListener(true) leave those registrations in place.
     */
    protected boolean            listenElementsInstalled;

    /**
     * The Constructor.
     * 
     * @param parent
     * @param style
     */
    public AbstractEditorPart(ITlkPartContainer parent, int style) {
        super(parent, style);
        // Called from the constructor, so an override runs before the subclass's own field
        // initialisers have run and should rely only on the list it is given.
        collectElementsToListen(listenElements);
    }

    /**
     * The Constructor.
     * 
     * @param session
     * @param style
     */
    public AbstractEditorPart(ITlkPartContainer.ITlkPartSession session, int style) {
        super(session, style);
        collectElementsToListen(listenElements);
    }

    /**
     * The Constructor.
     */
    public AbstractEditorPart() {
        collectElementsToListen(listenElements);
    }

    @Override
    public void open(String contextId, IElement... elements) {
        // restore=true detaches the current base element but keeps listenElements attached. This
        // happens before setInput replaces baseElement, so the old document stops notifying this
        // part; installListener then attaches the new one.
        removeListener(true);
        boolean inputChanged = setInput(contextId, elements);
        installListener();
        // Subclasses receive whether the input array differs from the previous one, so they can
        // tell a fresh input from a reopen of the same input.
        handleInput(inputChanged);
        super.open();
    }

    protected abstract String getCellType();

    protected void reOpen() {
    }

    @Override
    protected boolean createOnOpen() {
        return false;
    }

    @Override
    protected void beforeCreation() {
        super.beforeCreation();
    }

    @Override
    public boolean create() {
        return super.create();
    }

    @Override
    protected void installListener() {
        super.installListener();
        // The base document is attached only while it is bound, but removeListener detaches it
        // whether bound or not.
        if (baseElement != null && baseElement.isBound()) baseElement.addListener(this);
        if (!listenElementsInstalled) {
            for (IElement element : listenElements)
                element.addListener(this);
        }
        listenElementsInstalled = true;
    }

    @Override
    protected void removeListener(boolean restore) {
        super.removeListener(restore);
        if (baseElement != null) baseElement.removeListener(this);
        // With restore=true, as used by open, listenElements stay registered and the flag stays
        // true. Only a full removal with restore=false detaches them and clears the flag.
        if (listenElementsInstalled && !restore) {
            for (IElement element : listenElements)
                element.removeListener(this);
            listenElementsInstalled = false;
        }
    }

    /**
     * Can be overridden by this part to fill the given list with all elements which must be
     * observed for changes.
     * 
     * @param listenElements
     */
    protected void collectElementsToListen(java.util.List<IElement> listenElements) {

    }

    /**
     * Checks if has modification of listen elements.
     * 
     * @param evt
     * @return the i element
     */
    protected IElement hasModificationOfListenElements(IElementEvent evt) {
        // Returns the first listen element that is a document modified by the event. Elements that
        // aren't documents are never matched, and a null event yields null.
        for (IElement element : listenElements)
            if (evt != null && element instanceof IDocument && evt.hasModificationOf((IDocument) element)) return element;
        return null;
    }

    /**
     * Sets the input to edit.
     * 
     * @param contextId
     * @param inputElements
     * @return true, if successful
     */
    protected boolean setInput(String contextId, IElement... inputElements) {
        // The result is whatever Utils.equals reports as a difference between the new and previous
        // arrays; it is taken before the field is overwritten.
        boolean changed = !Utils.equals(inputElements, this.inputElements);
        this.inputElements = inputElements;
        // Cleared first, so any input outside the single-bound-cell-or-document case leaves it
        // null. In that case isDirty and every can-check return false.
        baseElement = null;
        if (this.inputElements.length == 1 && this.inputElements[0] != null && this.inputElements[0].isBound()) {
            if (this.inputElements[0].isCell()) baseElement = this.inputElements[0].getDocumentContainer();
            else if (this.inputElements[0].isDocument()) baseElement = this.inputElements[0].asDocument();
            // Loads with this editor's cell type only when the document has no cell and no load is
            // already running. This keeps a reopen of a loaded or loading document from starting a
            // second load; no listener is passed.
            if (baseElement != null && !baseElement.hasCell() && !baseElement.isLoading()) baseElement.load(getCellType(), true, null);
        }
        return changed;
    }

    /**
     * 
     * @param hasInputChanged
     */
    protected void handleInput(boolean hasInputChanged) {
    }

    /**
     * Single task instance passed to Actives.runFinally on every status update; its execute does
     * nothing in this class.
     */
    IExecutable delayedUpdateStatus = new IExecutable() {

        @Override
        public void execute(IProgress progress) {

        }
    };

    /*
     * (non-Javadoc)
     * @see de.brariro.toolkits.ui.part.AbstractPart#updateStatus()
     */
    @Override
    protected void updateStatus() {
        // Each controller callback below ends here. Instead of updating at once, it hands the same
        // task to Actives.runFinally with 250 as the delay argument.
        Actives.runFinally(delayedUpdateStatus, 250);
    }

    /**
     * Checks if is dirty.
     */
    @Override
    public boolean isDirty() {
        // Only a bound document or project can report dirty; a null, unbound or other base element
        // always counts as clean.
        if (baseElement != null && baseElement.isBound() && (baseElement.isDocument() || baseElement.isProject())) return baseElement.isDirty();
        else return false;
    }

    /**
     * Checks if base element can be saved.
     * 
     * @return true, if successful
     */
    @Override
    public boolean canSave() {
        // Unlike isDirty, projects are excluded, and the document also needs a loaded cell and a
        // resource that is not read-only.
        return baseElement != null && baseElement.isBound() && baseElement.isDocument() && baseElement.hasCell() && !baseElement.isResourceReadOnly();
    }

    /**
     * Checks if base element can be saved under another document.
     * 
     * @param target
     * @return true, if successful
     */
    @Override
    public boolean canSaveAs(IElement target) {
        // Only the target's read-only flag is checked, so a read-only base document can still be
        // saved under a bound target document.
        return baseElement != null && baseElement.isBound() && baseElement.isDocument() && baseElement.hasCell() && target != null && target.isBound() && target.isDocument() && !target.asDocument().isResourceReadOnly();
    }

    /**
     * Checks if base element can be reverted.
     * 
     * @return true, if successful
     */
    @Override
    public boolean canRevert() {
        // Needs only a bound document with a cell; read-only documents can be reverted.
        return baseElement != null && baseElement.isBound() && baseElement.isDocument() && baseElement.hasCell();
    }

    /**
     * Saves the base document.
     * 
     * @param listener
     * @return true, if successful
     */
    @Override
    public boolean save(IDocument.LoadSaveListener listener) {
        if (!canSave()) return false;
        baseElement.save(true, listener);
        return true;
    }

    /**
     * Saves the base document in an additional document, but not in associated resources files.
     * 
     * @param target
     * @param listener
     * @return true, if successful
     */
    @Override
    public boolean saveAs(IElement target, IDocument.LoadSaveListener listener) {
        if (!canSaveAs(target)) return false;
        // The cell is taken out of the base document's cover, the base document is reset, and the
        // cover gets the cell back without a serializer. The cover is then set into the target,
        // which is saved. Once that save calls back, the editor reopens on the target, so
        // baseElement switches to it before the caller's listener runs.
        ICover cover = baseElement.getCover();

        ICell cell = cover.extractCell();
        baseElement.reset();
        cover.setCell(cell);
        cover.setSerializer(null);
        target.asDocument().set(cover);
        target.asDocument().save(true, new IDocument.LoadSaveListener() {

            @Override
            public void handle(IDocument document) {
                // A null context id is passed; setInput makes the saved target the new base
                // element.
                open(null, document);
                if (listener != null) listener.handle(document);
            }
        });
        return true;
    }

    /**
     * Reverts all changes on the base document.
     * 
     * @param listener
     * @return true, if successful
     */
    @Override
    public boolean revert(IDocument.LoadSaveListener listener) {
        if (!canRevert()) return false;
        // The in-memory state is reset and the document is reloaded with this editor's cell type.
        // The caller's listener is handed to that load rather than called here.
        baseElement.reset();
        baseElement.load(getCellType(), true, listener);

        return true;
    }

    @Override
    public void valueChanged(IController controller, boolean last) {
        updateStatus();
    }

    @Override
    public boolean aboutToChangeValue(IController controller, Object toValue) {
        // Never vetoes a value change.
        return true;
    }

    @Override
    public void validationChanged(IController controller, IValidationResult result) {
        updateStatus();
    }

    @Override
    public void hintChanged(IController controller, String oldhint, String newhint) {
        updateStatus();
    }

    @Override
    public void selectionChanged(IController controller) {
        updateStatus();
    }

    protected void fireSelectionChanged(ITlkPart part) {
        // only for views!
    }

    protected void updateLayoutControls(IElementEvent event) {
        // Does nothing until a root layout controller exists or while the base element has no
        // loaded cell.
        if (rootLayoutController == null) return;

        if (baseElement != null && baseElement.isBound() && baseElement.hasCell()) {
            rootLayoutController.update(baseElement.getCell(), event, false);
        }
    }

    protected void updateLocalControls(IElementEvent event) {

    }

    @Override
    protected void updateControllers(IElementEvent event) {
        // Runs layout controls, then the subclass's local controls, then the toolkit update with
        // the base cell, or null when there is no base element.
        updateLayoutControls(event);
        updateLocalControls(event);
        tlk().update(baseElement != null ? baseElement.getCell() : null, event);
    }

    protected void updateGlobalEnablement() {
        // Controls are enabled only for a bound document or project that canBeModified; a null
        // base element disables everything. This runs after a reset and, when the part is valid,
        // after a load.
        tlk().setEnabled(baseElement != null && baseElement.isBound() && (baseElement.isDocument() || baseElement.isProject()) && baseElement.canBeModified());
    }

    @Override
    public java.util.List<IElement> getElements() {
        // Builds a new list on each call, holding the base element or nothing.
        ArrayList<IElement> elements = new ArrayList<IElement>();
        if (baseElement != null) elements.add(baseElement);
        return elements;
    }

    @Override
    public IElement getElement() {
        return baseElement;
    }

    @Override
    public IElement getActiveElement() {
        return baseElement;
    }

    @Override
    public void elementAboutToBeModified(ElementModifierEvent event) {
        super.elementAboutToBeModified(event);
        // The session is cast to an editor session, so a valid part hosted in any other session
        // type throws ClassCastException. The about-to-modify and modified events both send the
        // same session notification.
        if (isValid()) ((ITlkPartContainer.ITlkEditorSession) session).elementModified();
    }

    @Override
    public void elementModified(ElementModifierEvent event) {
        super.elementModified(event);
        if (isValid()) ((ITlkPartContainer.ITlkEditorSession) session).elementModified();
    }

    /*
     * (non-Javadoc)
     * @see
     * de.brariro.toolkits.ui.part.AbstractPartWithDialog#elementResetted(de.brariro.toolkits.pattern.element.IElement)
     */
    @Override
    public void elementResetted(IElement element) {
        super.elementResetted(element);
        updateGlobalEnablement();
    }

    /*
     * (non-Javadoc)
     * @see
     * de.brariro.toolkits.ui.part.AbstractPartWithDialog#elementLoaded(de.brariro.toolkits.pattern.element.ElementLoadEvent)
     */
    @Override
    public void elementLoaded(ElementLoadEvent event) {
        super.elementLoaded(event);
        if (isValid()) updateGlobalEnablement();
    }

    /*
     * (non-Javadoc)
     * @see de.brariro.toolkits.ui.part.AbstractPart#elementAboutToUnbind(de.brariro.toolkits.pattern.element.IElement,
     * boolean)
     */
    @Override
    public void elementAboutToUnbind(IElement element, boolean hard) {
        super.elementAboutToUnbind(element, hard);
        // Notifies the editor session through the same cast as the modification events, but only
        // while the part is valid.
        if (isValid()) ((ITlkPartContainer.ITlkEditorSession) session).elementUnbound();
    }

    /*
     * (non-Javadoc)
     * @see de.brariro.toolkits.ui.part.AbstractPart#isEditor(de.brariro.toolkits.pattern.element.IElement)
     */
    @Override
    public boolean isEditor(IElement element) {
        // Compares by identity, not equals.
        return element == baseElement;
    }

    @Override
    public boolean isViewer() {
        // Editors never report themselves as viewers.
        return false;
    }
}
