/*
 * Base element for workspaces, projects, folders and documents that are backed by a resource from
 * a provider of type T. The cover holds the document's cell content. load() reads that content
 * from the resource stream through a serializer reader, either right away or as a background task
 * tracked by the loading progress. save() writes the cell back through a writer. Modification
 * events feed a dirty counter, and the element acts as its own undo context by handing each do,
 * undo and redo to the modifier. The resource and child operations here are overridable defaults:
 * with them the element reports no resource, so load returns at once and addChild never succeeds.
 * The cover and the two progress fields are changed under the instance lock, and load depends on
 * reset() running before the new cover is installed.
 */
package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.core.Assert;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.initializer.IElementInitializer;
import de.brariro.toolkits.pattern.element.producer.ICellProducer;
import de.brariro.toolkits.pattern.element.serializer.ICellSerializer;
import de.brariro.toolkits.pattern.element.serializer.ISerializerDescriptor;
import de.brariro.toolkits.pattern.ide.Ide;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.pattern.threading.Actives;
import de.brariro.toolkits.pattern.threading.IExecutable;
import de.brariro.toolkits.pattern.threading.INamedExecutable;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.pattern.threading.IProgressStatus;
import de.brariro.toolkits.pattern.threading.Progress;
import de.brariro.toolkits.utils.storage.TemporaryStorage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract basic implementation of a document
 * 
 * @param <T>
 *            Resource provider type
 * @param <R>
 *            Resource type
 */
public abstract class AbstractBeing<T extends IElementProvider<R>, R> extends Element implements IDocument, IElementUndoContext {

    /**
     * Notified when this element is bound or unbound, supplies the resource scheme and authority,
     * and in addChild looks up the element for a new resource; it is dropped on a disposing
     * unbind.
     */
    protected transient T provider;

    /**
     * Holds the current cell. Only setCover replaces it, unbinding the old cover and binding the
     * new one.
     */
    protected transient ICover cover;
    /**
     * Counts modifications: event types 1 and 4 add one and type 5 takes one away. reset and a
     * successful save set it back to zero, and isDirty reports any nonzero value.
     */
    private transient int dirty;

    /**
     * Progress of the running background load, or null. load's identity checks compare against it,
     * so reset or a newer load makes an older run drop its result.
     */
    transient ICellProducer.ProducerProgress loading;
    /**
     * Progress of the running background save, or null; a finishing save task clears it only if it
     * still holds that task's own progress.
     */
    transient Progress saving;

    /**
     * Created on the first addInitializer. It is asked in list order for a cell type, for initial
     * resource data, and to initialize the cells of a new cover.
     */
    private transient List<IElementInitializer> initializers;

    @SuppressWarnings("boxing")
    public AbstractBeing(T provider) {
        this.provider = provider;
    }

    @Override
    public boolean isBound() {
        // A being with a resource counts as bound only while that resource is valid.
        if (!super.isBound())
            return false;
        if (hasResource() && !isResourceValid())
            return false;
        return true;
    }

    @Override
    public boolean bind(IElement parent) {
        // Binding only happens from the unbound state. It first drops any copy that removeChild
        // cached under this element's toString() key, because getStream reads that cache only for
        // unbound elements.
        if (isUnBound()) {
            TemporaryStorage.clear(TemporaryStorage.UNDO, null, toString());
            if (provider != null) {
                provider.elementBound(this);
            }
            return super.bind(parent);
        }
        return false;
    }

    @Override
    protected void doUnBind(boolean dispose) {
        // The provider is told before a disposing unbind clears the reference; clearing it first
        // would skip the notification.
        if (provider != null)
            provider.elementUnBound(this);
        if (dispose)
            provider = null;
        super.doUnBind(dispose);
    }

    @Override
    public IElementUndoContext getUndoContext() {
        // The element is its own undo context. doIt, undo and redo pass straight to the modifier,
        // and every can* check below returns true.
        return this;
    }

    @Override
    public void doIt(IProgress progress, IElementModifier modifier) {
        modifier.doIt(progress);
    }

    @Override
    public boolean canDo(IElementModifier modifier) {
        return true;
    }

    @Override
    public void undo(IProgress progress, IElementModifier modifier) {
        modifier.undo(progress);
    }

    @Override
    public boolean canUndo(IElementModifier modifier) {
        return true;
    }

    @Override
    public void redo(IProgress progress, IElementModifier modifier) {
        modifier.redo(progress);
    }

    @Override
    public boolean canRedo(IElementModifier modifier) {
        return true;
    }

    @Override
    public boolean hasChildren() {
        // Only a document with a cell has children, and they come from that cell.
        return isDocument() && hasCell();
    }

    @Override
    public List<IElement> getChildren() {
        if (isDocument() && hasCell())
            return Elements.getElements(getCell());
        // A fresh empty list, never null, for folders, projects, workspaces and documents without
        // a cell.
        return new ArrayList<IElement>();
    }

    @Override
    public boolean canBeAdded(IElement element) {
        // After super and a valid, writable resource: projects and folders accept documents and
        // folders, a workspace accepts projects, and a document accepts one cell only while it has
        // none. Any other kind accepts everything.
        if (!super.canBeAdded(element))
            return false;
        if (hasResource() && !isResourceValid())
            return false;
        if (hasResource() && isResourceReadOnly())
            return false;
        if (isProject() || isFolder()) {
            if (element.isDocument() || element.isFolder()) {
                return true;
            } else
                return false;
        } else if (isWorkspace()) {
            if (element.isProject()) {
                return true;
            } else
                return false;
        } else if (isDocument()) {
            if (element.isCell() && !hasCell()) {
                return true;
            } else
                return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean canBeRemoved(IElement element) {
        if (!super.canBeRemoved(element))
            return false;
        if (hasResource() && !isResourceValid())
            return false;
        if (hasResource() && isResourceReadOnly())
            return false;
        // Both this parent and the removed element are checked, and an element that is not a being
        // is always rejected.
        if (!element.isBeing())
            return false;
        IBeing being = element.asBeing();
        if (being.hasResource() && !being.isResourceValid())
            return false;
        if (being.hasResource() && being.isResourceReadOnly())
            return false;
        return true;
    }

    @Override
    public boolean canBeModified() {
        if (!super.canBeModified())
            return false;
        if (hasResource() && !isResourceValid())
            return false;
        if (hasResource() && isResourceReadOnly())
            return false;
        return true;
    }

    @Override
    public boolean canBeRenamed(IElement element) {
        if (!super.canBeRenamed(element))
            return false;
        if (hasResource() && !isResourceValid())
            return false;
        if (hasResource() && isResourceReadOnly())
            return false;
        return true;
    }

    @Override
    public IElement addChild(IElement element, String name, int childType) {
        // Returns null when the element cannot be added, when this is not a folder, project or
        // workspace, or when addNewResource gives no resource. With the default hook that last
        // case always applies.
        if (!canBeAdded(element))
            return null;

        if (name == null) {
            name = element.getName();
        }

        if (!(isFolder() || isProject() || isWorkspace())) {
            return null;
        }

        // child types 2 and 3 bind the given element itself
        if (childType == 2 || childType == 3) {
            Assert.isTrue(getClass().isInstance(element));
            Assert.isTrue(!element.isBound());
        }

        // The resource is created before anything is bound, so a null result leaves every element
        // untouched.
        Object r = addNewResource(element, name); // may be null
        if (r == null) {
            return null;
        } else if (childType == 2 || childType == 3) {
            // The element is bound under this parent before it gets the resource, and must count
            // as bound afterwards.
            element.bind(this);
            ((AbstractBeing<T, R>) element).setResource(r);
            Assert.isTrue(element.isBound());
            return element;
        } else {
            // For other child types the provider returns the element for the new resource, and
            // that element must already be bound.
            IElement element2 = provider.getElement(r);
            Assert.isTrue(element2.isBound());
            return element2;
        }
    }

    @Override
    public IElement insertChild(IElement element, String name, int index, int childType) {
        // The name and index are ignored: the child is appended under the element's own name.
        if (isWorkspace() || isFolder() || isProject()) {
            return addChild(element, null, childType);
        }
        return null;
    }

    @Override
    public int removeChild(IElement element, int childType, boolean keepInCache) {
        // Returns -1 when the element cannot be removed; otherwise it returns the element's index.
        if (!canBeRemoved(element))
            return -1;

        // When this element has no cell, keepInCache stores the removed element's stream under its
        // toString() key. Once that element is unbound, getStream serves this copy, and bind
        // clears it again. The element must be an IDocument here.
        if (keepInCache && !hasCell()) {
            InputStream is = ((IDocument) element).getStream(null);
            try {
                TemporaryStorage.write(TemporaryStorage.UNDO, null, element.toString(), is);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        // The index is read before the resource is removed.
        int index = indexOf(element);

        // For a document nothing is removed; only the index is returned.
        if (isFolder() || isProject() || isWorkspace()) {
            removeResource(element.asBeing());
        }
        return index;
    }

    @Override
    public int reorderChild(IElement element, int childType, int index) {
        // Reordering is not supported and always reports -1.
        return -1;
    }

    @Override
    public void renameChild(IElement element, String name) {
        if (!canBeRenamed(element, name))
            return;
        // Documents, folders and projects are renamed through their resource. Inside a document,
        // the document's own cell is renamed instead.
        if (element.isDocument() || element.isFolder() || element.isProject()) {
            renameResource(element.asBeing(), name);
        } else if (isDocument()) {
            getCell().setName(name);
        }
    }

    // --------------------------------------------------------------------------------
    // Provider Implementations
    // --------------------------------------------------------------------------------

    public InputStream getNoInitResourceData(IProgress progressIndicator) {
        // By default there is no subclass data, so getResourceStream falls through to the
        // initializers.
        return null;
    }

    /**
     * Add a new resource for the given element.
     * 
     * @param parent
     * @param name
     * @return The new resource object or null
     */
    protected Object addNewResource(IElement parent, String name) {
        // Hook for addChild. This default creates nothing, so addChild returns null.
        return null;
    }

    /**
     * Remove the resource of the given being.
     * 
     * @param being
     */
    protected void removeResource(IBeing being) {
    }

    /**
     * Rename the resource of the given being.
     * 
     * @param being
     * @param name
     */
    protected void renameResource(IBeing being, String name) {
    }

    // --------------------------------------------------------------------------------
    // Cell
    // --------------------------------------------------------------------------------

    @Override
    public boolean hasCover() {
        return cover != null;
    }

    @Override
    public ICover getCover() {
        return cover;
    }

    @Override
    public boolean hasCell() {
        return cover != null && cover.getCell() != null;
    }

    @Override
    public ICell getCell() {
        return cover != null ? cover.getCell() : null;
    }

    @Override
    public String getCellType() {
        // Looks first at the cell's type, then at the type the cover declares, and then asks each
        // initializer in order, taking the first non-null answer. It gives null when none applies.
        if (hasCell())
            return getCell().getType();
        else if (hasCover())
            return getCover().getCellType();
        else if (initializers != null) {
            for (IElementInitializer initialzer : initializers) {
                String type = initialzer.getCellType(this);
                if (type != null)
                    return type;
            }
            return null;
        }
        return null;
    }

    /**
     * Passing the current cover does nothing. The old cover is unbound before the swap, and null
     * simply clears the content. Initializers run only when overwrite or notify is set, and any
     * null entry in the list is skipped.
     */
    protected synchronized void setCover(ICover newCover, boolean overwrite, boolean notify) {
        if (cover == newCover)
            return;

        if (cover != null)
            cover.unBind();

        cover = newCover;

        if (cover != null) {

            if (initializers != null) {
                if (overwrite | notify) {
                    boolean changed = false;
                    for (IElementInitializer i : initializers) {
                        changed |= i != null && i.initializeCells(this, cover, overwrite, notify);
                    }
                }
            }
            // The cover is bound to this element only after the initializers have filled it.
            cover.bind(this);
        }
    }

    // --------------------------------------------------------------------------------
    // Resource
    // --------------------------------------------------------------------------------

    @Override
    public boolean hasResource() {
        // Resource hooks: by default there is no resource, which makes load return at once and
        // skips every resource validity and read-only check.
        return false;
    }

    public void setResource(Object resource) {
    }

    @Override
    public boolean isResourceOutOfSync() {
        return false;
    }

    @Override
    public void syncResource() {
    }

    @Override
    public boolean isResourceReadOnly() {
        return false;
    }

    protected boolean hasResourceData() {
        return false;
    }

    @Override
    public String getResourceScheme() {
        // Without a provider the scheme is "" while the authority is null.
        return provider != null ? provider.getScheme() : "";
    }

    @Override
    public String getResourceAuthority() {
        return provider != null ? provider.getAuthority() : null;
    }

    @SuppressWarnings("boxing")
    @Override
    public final InputStream getResourceStream(IProgress progressIndicator) {
        // Subclass data comes first. After that, the first initializer that returns non-null data
        // wins, and the result can still be null.
        InputStream tempStream;
        tempStream = getNoInitResourceData(progressIndicator);
        if (tempStream == null && initializers != null) {
            for (IElementInitializer i : initializers) {
                tempStream = i.getInitialResourceData(this);
                if (tempStream != null) {
                    break;
                }
            }
        }
        return tempStream;
    }

    @Override
    public void clearResourceData(IProgress progressIndicator) {
    }

    protected void setResourceData(InputStream is, IProgress progressIndicator) {
    }

    // --------------------------------------------------------------------------------
    // Reading/Writing
    // --------------------------------------------------------------------------------

    @Override
    public InputStream getStream(IProgress progressIndicator) {

        // Unsaved edits win: a dirty cell is serialized first, then the resource is read, then any
        // cell is serialized. An unbound element then gets its removeChild cache copy. The method
        // never returns null.
        InputStream stream = null;
        if (hasCell() && isDirty()) {
            stream = getCellStream(progressIndicator);
        }

        if (stream == null && isBound() && hasResource()) {
            stream = getResourceStream(progressIndicator);
        }

        if (stream == null && hasCell()) {
            stream = getCellStream(progressIndicator);
        }

        if (stream == null && !isBound()) {
            stream = null;
            try {
                stream = TemporaryStorage.getInput(TemporaryStorage.UNDO, null, toString());
            } catch (IOException e) {
            }
        }

        // If every source fails, it returns a stream over the bytes of ".".
        return stream != null ? stream : new ByteArrayInputStream(".".getBytes());
    }

    @Override
    public InputStream getCellStream(IProgress progressIndicator) {
        ICover cover = getCover();
        ISerializerDescriptor writer = getWriter();
        if (writer == null)
            return null;
        // Returns null when no writer fits, which save reports as a warning.
        return new CellInputStream(progressIndicator, writer, cover, getCell());
    }

    @Override
    public synchronized IProgressStatus getLoadProgress() {
        return loading;
    }

    @Override
    public synchronized boolean isLoading() {
        // A canceled progress no longer counts as loading; isSaving works the same way.
        return loading != null && !loading.isCanceled();
    }

    @Override
    public synchronized IProgressStatus getSaveProgress() {
        return saving;
    }

    @Override
    public synchronized boolean isSaving() {
        return saving != null && !saving.isCanceled();
    }

    @Override
    public synchronized void reset() {
        // Running operations are canceled and cleared, so a running load fails its identity check;
        // setCover(null) unbinds the old cover.
        if (loading != null)
            loading.cancel();
        // reset also zeroes the dirty counter, clears undo history and fires the reset event.
        loading = null;
        if (saving != null)
            saving.cancel();
        saving = null;
        setCover(null, false, false);
        dirty = 0;
        cover = null;
        clearUndoHistory();
        fireElementResetted();
    }

    @Override
    public synchronized void set(ICover cover) {
        // Replaces the content entirely. Initializers run with overwrite and notify both set, and
        // loaded is then reported with 0.
        reset();
        setCover(cover, true, true);
        fireElementLoaded(0);
    }

    @Override
    public synchronized IDocument load(String cellType, boolean background, LoadSaveListener listener) {

        if (!hasResource()) {
            // Without a resource nothing is reset and the current content stays.
            return this;
        }

        // The type is taken before reset(), because reset drops the cover and getCellType could
        // then answer only from the initializers.
        final String ct = cellType != null ? cellType : getCellType();

        reset();

        if (background) {
            final String label = I18n.General_Serializer_Load + " " + getName();
            // Each producer callback reports loading progress. The first cover a producer
            // delivers, if none is set yet, is installed on the main thread with overwrite off.
            loading = new ICellProducer.ProducerProgress(label, (producer, newCover, loaded) -> {
                if (getCover() == null && newCover != null) {
                    Actives.runInMain(new IExecutable() {

                        @Override
                        public void execute(IProgress p) {
                            setCover(newCover, false, true);
                        }
                    });
                }
                fireElementLoading(loaded);
            });

            // The progress is started and stored before the task is scheduled, so the task's
            // identity checks can match it.
            loading.start();
            Actives.run(new INamedExecutable() {
                @Override
                public String getLabel() {
                    return label;
                }

                @Override
                public void execute(IProgress progressMonitor) {
                    long start = Utils.millies();
                    try (InputStream is = getResourceStream(progressMonitor);) {
                        loadCellData(ct, progressMonitor, is);
                    } catch (Throwable e) {
                        SystemLog.error(e);
                    } finally {
                        if (listener != null) {
                            listener.handle(AbstractBeing.this);
                        }
                        synchronized (AbstractBeing.this) {
                            // loading is cleared only if it still holds this task's progress;
                            // after a reset or a newer load the field belongs to another run. The
                            // cast requires the monitor to be a Progress.
                            if (progressMonitor == loading) {
                                loading = null;
                            }
                            ((Progress) progressMonitor).end();
                        }
                        SystemLog.info(label, Utils.millies() - start);
                    }
                }

                @Override
                public int getPriority() {
                    return 0;
                }
            }, loading, true);

        } else {
            // The foreground path passes a null progress, which matches getLoadProgress() because
            // reset left loading null.
            try (InputStream is = getResourceStream(null);) {
                loadCellData(ct, null, is);
            } catch (Throwable e) {
                SystemLog.error(e);
            } finally {
                if (listener != null) {
                    listener.handle(AbstractBeing.this);
                }
            }
        }

        return this;
    }

    protected final void loadCellData(String cellType, IProgress progress, InputStream is) {

        // Uses the reader's cover when the requested type is empty or equal to the cover's type.
        // For example, when "x" is asked for and the reader yields a cover of type "y", that cover
        // is discarded and an empty "x" cell is built instead.
        if (is != null) {
            ICellSerializer.ICellReader reader = createReader(cellType, is, false);
            if (reader != null) {
                setHint("reader.used", reader.getUri());
                ICover cover = reader.run(progress);
                // After reading, a result for a progress that is no longer current is dropped,
                // which is how a reset or a newer load cancels this one.
                if (progress != getLoadProgress())
                    return;
                setHint("reader.used", reader.getUri());
                if (cover != null) {
                    if (Utils.isEmpty(cellType) || Utils.equals(cellType, cover.getCellType())) {
                        setCover(cover, false, true);
                        fireElementLoaded(0);
                        return;
                    }
                }
            }
        }

        ICover cover = null;
        ICell cell = null;

        // The fallback cell comes from the cell registry for the type, or is a plain Cell. It is
        // installed with overwrite on so the initializers can fill it.
        cell = Elements.cells.newInstance(cellType);
        if (cell == null)
            cell = new Cell();

        cover = new Cover();
        cover.setCell(cell);

        if (progress != getLoadProgress() || (progress != null && progress.isCanceled()))
            return;

        setCover(cover, true, true);
        fireElementLoaded(0);
        return;
    }

    @Override
    public ICellSerializer.ICellReader createReader(String cellType, InputStream is, boolean autodetect) {

        // Unless autodetecting, it records which serializer id was tried. The serializer is then
        // picked by the "reader.atempt" hint, the name and the cell type.
        if (!autodetect)
            setHint("reader.atempted", getHint("reader.atempt"));

        return Elements.serializers.newInstance(getHint("reader.atempt"), getName(), null, cellType, null, is);
    }

    @Override
    public ISerializerDescriptor getWriter() {
        // Prefers the serializer whose id is in the hint, if it is registered, and otherwise takes
        // any writer applicable to the cell type.
        String id = getHint("reader.atempt");
        if (!Utils.isEmpty(id) && Elements.serializers.containsId(id)) {
            return Elements.serializers.get(id);
        }
        return Elements.serializers.getApplicableWriter(null, null, getCellType());
    }

    @Override
    public void save(boolean background, final LoadSaveListener listener) {
        // Preconditions: bound, with a cell and a resource, and the cover must hold the document's
        // own cell.
        Assert.isTrue(isBound());
        Assert.isTrue(hasCell() && hasResource());
        Assert.isTrue(getCell() == getCover().getCell());

        if (background) {
            final String label = "Save " + getName();
            saving = new Progress(label);
            saving.start();
            Actives.run(new INamedExecutable() {
                @Override
                public String getLabel() {
                    return label;
                }

                @Override
                public void execute(IProgress progressMonitor) {
                    long start = Utils.millies();
                    // The cell's properties are copied into the cover before serializing. Only a
                    // successful write resets dirty, fires saved and calls the listener, unlike
                    // load, which always calls it.
                    getCover().setProperties(getCell());
                    boolean success = false;
                    try (InputStream is = getCellStream(saving);) {
                        if (is != null) {
                            setResourceData(is, saving);
                            success = true;
                        } else {
                            Ide.openWarning(I18n.General_Serializer_NoWriterFound + getName(), I18n.General_Serializer_NoWriterFound_Description);
                        }
                    } catch (Throwable t) {
                        SystemLog.error(t);
                    } finally {
                        if (success) {
                            dirty = 0;
                            fireElementSaved();
                            if (listener != null) {
                                listener.handle(AbstractBeing.this);
                            }
                        }
                        synchronized (AbstractBeing.this) {
                            // Same identity rule as for loading: a save that has been replaced
                            // leaves the newer progress in place.
                            if (progressMonitor == saving) {
                                saving = null;
                            }
                            ((Progress) progressMonitor).end();
                        }
                        SystemLog.info(label, Utils.millies() - start);
                    }
                }

                @Override
                public int getPriority() {
                    return 0;
                }
            }, saving, true);
        } else {
            getCover().setProperties(getCell());
            boolean success = false;
            // The synchronous path passes the current saving field, which is null unless a
            // background save is running.
            try (InputStream is = getCellStream(saving);) {
                if (is != null) {
                    setResourceData(is, saving);
                    success = true;
                } else {
                    Ide.openWarning(I18n.General_Serializer_NoWriterFound + getName(), I18n.General_Serializer_NoWriterFound_Description);
                }
            } catch (Throwable t) {
                SystemLog.error(t);
            } finally {
                if (success) {
                    dirty = 0;
                    fireElementSaved();
                    if (listener != null) {
                        listener.handle(AbstractBeing.this);
                    }
                }
            }
        }
    }

    @Override
    public boolean isDirty() {
        // Requires a bound element with a resource, and is false whenever there is no cell.
        Assert.isTrue(isBound());
        Assert.isTrue(hasResource());
        if (hasCell())
            return dirty != 0;
        return false;
    }

    @Override
    public IDocument addInitializer(IElementInitializer initializer) {
        // Adding the same initializer again is ignored. Returning this allows chained calls.
        if (initializers == null)
            initializers = new ArrayList<IElementInitializer>();
        if (!initializers.contains(initializer))
            initializers.add(initializer);
        return this;
    }

    @Override
    public void modified(ElementModifierEvent event) {
        Assert.isTrue(isBound());
        // Only documents and projects count modifications, and other event types leave the counter
        // as it is. For example, two type 1 events and one type 5 event leave dirty at 1, so
        // isDirty is true.
        if (isDocument() || isProject()) {
            // track the modification count by event type
            switch (event.getEventType()) {
            case 1:
                dirty++;
                break;
            case 4:
                dirty++;
                break;
            case 5:
                dirty--;
                break;
            }
        }
        super.modified(event);
    }

    /**
     * Called from reset; this default has no history to clear.
     */
    public void clearUndoHistory() {
    }

}
