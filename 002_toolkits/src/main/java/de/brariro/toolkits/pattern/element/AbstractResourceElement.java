/*
 * An element backed by a storage resource: it binds into a container through its provider, loads
 * its cell from the resource's data through a reader, and writes cell data back to the resource on
 * save. Loading and saving can run as background tasks tracked by the loading and saving Progress
 * fields. A load compares its progress with the current loading field, so a reset or newer load
 * makes an older result be discarded. Covers are installed through setCover, which runs the
 * registered initializers, and a dirty counter fed by modifier events tells whether unsaved
 * changes exist.
 */
package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.core.Assert;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.initializer.IElementInitializer;
import de.brariro.toolkits.pattern.element.serializer.ICellReader;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.pattern.threading.Actives;
import de.brariro.toolkits.pattern.threading.ICancelable;
import de.brariro.toolkits.pattern.threading.IExecutable;
import de.brariro.toolkits.pattern.threading.INamedExecutable;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.pattern.threading.IProgressStatus;
import de.brariro.toolkits.pattern.threading.Progress;
import de.brariro.toolkits.storage.TemporaryStorage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractResourceElement extends Element {

    /**
     * Reserved name for the cell data; canBeRenamed refuses it as a new name.
     */
    public static String CELL_FILE_NAME = ".cell";

    protected transient AbstractElementProvider provider;
    protected transient IElement container;
    protected transient ICover cover;
    /**
     * Change counter: rises on modifier event types 1 and 4 and falls on type 5, for documents and
     * projects only; reset and a successful save set it to 0. Example: events 1, 1, 5 leave 1, so
     * isDirty returns true.
     */
    private transient int dirty;
    /**
     * Progress of the current background load, or null; its identity is what the load task and
     * loadCellData compare against to tell whether their load is still current.
     */
    transient Progress loading;
    transient Progress saving;

    /**
     * Created on the first addInitializer, kept free of duplicates and asked in insertion order;
     * the first non-null answer wins.
     */
    private transient List<IElementInitializer> initializers;

    public AbstractResourceElement(AbstractElementProvider provider) {
        super();

        // A provider is required because binding, unbinding and addChild all go through it.
        Assert.isNotNull(provider);
        this.provider = provider;
    }

    // Bindings
    @Override
    public boolean isBound() {
        // Binding holds only if the whole container chain is bound, ending at the none element.
        return container != null && (container.isNone() || container.isBound());
    }

    @Override
    public void unBind(boolean remove_data) {
        Assert.isTrue(isBound());

        // The provider is told first, while the element still reports itself bound, and only then
        // is the container dropped.
        this.getProvider().unBind(this);
        this.container = null;
        super.unBind(remove_data);
    }

    @Override
    public void bind(IElement container) {
        Assert.isTrue(!isBound());
        Assert.isTrue(container.isNone() || container.isBound());

        // Discards anything stored under this element's string key, such as data stashed by
        // removeChild with bypass.
        TemporaryStorage.clear(3, null, toString());

        // The container is set before the provider is told, so the element already reports bound
        // when the provider sees it.
        this.container = container;
        this.getProvider().bind(this);
        super.bind(container);
    }

    @Override
    public boolean hasCover() {
        return this.cover != null;
    }

    @Override
    public ICover getCover() {
        return this.cover;
    }

    @Override
    public boolean hasCell() {
        return this.cover != null && this.cover.getCell() != null;
    }

    @Override
    public ICell getCell() {
        return this.cover != null ? this.cover.getCell() : null;
    }

    @Override
    public String getCellType() {
        // Falls back to the initializers only when the inherited type is empty. If every
        // initializer returns null, the result is null rather than the empty string.
        String result = super.getCellType();
        if (result.isEmpty() && initializers != null)
            for (IElementInitializer initializer : initializers) {
                result = initializer.getCellType(this);
                if (result != null)
                    break;
            }
        return result;
    }

    // Threading
    @Override
    public synchronized IProgressStatus getLoadProgress() {
        return this.loading;
    }

    @Override
    public synchronized boolean isLoading() {
        // A canceled load still present in the field counts as not loading.
        return this.loading != null && !this.loading.isCanceled();
    }

    @Override
    public synchronized IProgressStatus getSaveProgress() {
        return this.saving;
    }

    @Override
    public synchronized boolean isSaving() {
        return this.saving != null && !this.saving.isCanceled();
    }

    @Override
    public synchronized void reset() {
        // Both a bound element and a resource are preconditions, so reset cannot run on a detached
        // element.
        Assert.isTrue(isBound());
        Assert.isTrue(hasResource());

        // Loading is canceled and cleared, so a running load fails its identity check and its
        // result is discarded.
        if (this.loading != null)
            this.loading.cancel();
        this.loading = null;
        if (this.saving != null)
            this.saving.cancel();

        this.saving = null;

        // Unbinds the current cover; no initializer runs because the new cover is null.
        setCover(null, false, false);
        this.dirty = 0;
        this.cover = null;

        clearUndoHistory();
        fireElementResetted();
        super.reset();
    }

    @Override
    public synchronized void set(ICover cover) {
        // Clears everything first, then installs the given cover with both initialization and
        // configuration before announcing the load.
        reset();
        setCover(cover, true, true);
        fireElementLoaded(false);
    }

    @Override
    public synchronized IElement load(boolean as_thread, final IElement.LoadSaveListener listener) {
        Assert.isTrue(hasResource());

        // Cancels any earlier load, so its task sees a different loading field and drops its
        // result.
        reset();
        if (as_thread) {
            final String label = "Load " + getName();
            // The new Progress is both stored in the field and handed to Actives.run, and the task
            // compares the progress it receives with this field.
            this.loading = new Progress(label);
            this.loading.start();
            Actives.run(new INamedExecutable() {

                @Override
                public String getLabel() {
                    return label;
                }

                @Override
                public int getPriority() {
                    return 0;
                }

                @Override
                public void execute(final IProgress progress) {
                    // The stream is closed by try-with-resources; any failure is only logged and
                    // the listener is still called.
                    try (InputStream data = getResourceData(progress)) {
                        loadCellData(progress, data);
                    } catch (Throwable e) {
                        SystemLog.log(e);
                    } finally {
                        if (listener != null)
                            listener.handle(AbstractResourceElement.this);
                        synchronized (AbstractResourceElement.this) {
                            // The field is cleared only if it still holds this load's progress, so
                            // a newer load started meanwhile keeps its own.
                            if (progress == AbstractResourceElement.this.loading)
                                AbstractResourceElement.this.loading = null;
                            Progress uiProgress = (Progress) progress;
                            uiProgress.end();
                        }
                    }
                }
            }, this.loading, true);

        } else {
            // With a null progress, loadCellData's identity check passes only while the loading
            // field is null, which the preceding reset guarantees.
            try (InputStream data = getResourceData(null)) {
                loadCellData(null, data);
            } catch (Throwable e) {
                SystemLog.log(e);
            } finally {
                if (listener != null)
                    listener.handle(this);
            }
        }
        return this;
    }

    /**
     * Reads a cover from the data when a reader exists and the stream has bytes; otherwise, or
     * when the reader yields no cover, installs a default empty cell. Each install is skipped if
     * the load is no longer current.
     */
    protected final void loadCellData(final IProgress progress, InputStream data) {
        // Load from cell if any
        ICellReader reader = null;
        if (data != null)
            try {
                reader = createReader(data);
                // An empty stream skips the reader entirely and ends in the default cell.
                if (reader != null && data.available() > 0) {
                    String configuration = getHint("CONFIGURATION");
                    final ICellReader reader2 = reader;
                    // Periodically flush partial results while reading, if the reader supports it
                    final ICancelable scheduling = reader.supports(4096, null) ?

                            Actives.scheduleInMain(new IExecutable() {

                                @Override
                                public void execute(IProgress dummy) {
                                    // Flushes only for the current load, holding the reader's lock
                                    // so a flush never overlaps the cancel in the finally block
                                    // below.
                                    if (progress == AbstractResourceElement.this.getLoadProgress()) {
                                        synchronized (reader2) {
                                            int changes = reader2.hasChanged();
                                            if (changes > 0) {
                                                ICover cover = reader2.flush();
                                                // The first flush installs the cover without
                                                // initialization but with configuration; later
                                                // flushes only announce the change count.
                                                if (AbstractResourceElement.this.getCover() == null)
                                                    AbstractResourceElement.this.setCover(cover, false, true);
                                                AbstractResourceElement.this.fireElementLoading(changes);
                                            }
                                        }
                                    }
                                }
                            }, 500, 500)

                            : null;
                    ICover cover;
                    try {
                        cover = reader.read(progress, configuration);
                    } finally {
                        // Canceling under the reader's lock waits for any flush in progress to
                        // finish.
                        synchronized (reader2) {
                            if (scheduling != null)
                                scheduling.cancel();
                        }
                    }

                    // A reset or new load during reading makes this result stale, so it is dropped
                    // without installing anything.
                    if (progress != getLoadProgress())
                        return;

                    if (cover != null) {
                        // A cover already installed by a partial flush is kept.
                        if (getCover() == null)
                            setCover(cover, false, true);
                        fireElementLoaded(false);
                        return;
                    }
                }
            } catch (IOException e) {
                // A read error installs no cell, so a later save cannot overwrite the data.
                SystemLog.log(e);
                // Returning here skips the default cell below.
                return;
            }

        // Default empty cell
        ICell cell = null;
        // The cell registry is asked for the element's cell type, and a plain Cell is used when it
        // has none.
        cell = Elements.cells.create(getCellType());
        if (cell == null)
            cell = new Cell();
        ICover cover = new Cover();
        cover.setCell(cell);
        // A null progress (the synchronous path) skips the cancel check; a threaded load must be
        // current and not canceled.
        if (progress == getLoadProgress() && (progress == null || !progress.isCanceled())) {
            setCover(cover, true, true);
            fireElementLoaded(false);
        }
    }

    /**
     * Uses the serializer named by the SERIALIZER hint when it is registered; otherwise the
     * registry builds a reader from the data alone.
     */
    protected ICellReader createReader(InputStream data) {
        String serializer = getHint("SERIALIZER");
        if (!Utils.isEmpty(serializer) && Elements.serializers.has(serializer)) {
            ICellReader reader = Elements.serializers.get(serializer).newReader(data);
            return reader;
        } else {
            ICellReader reader = Elements.serializers.createReader(null, null, null, data);
            return reader;
        }
    }

    /**
     * Unbinds the old cover, stores the new one, lets initializers prepare it when init or
     * configure is set, and binds it last, so initializers work on an unbound cover.
     */
    protected synchronized void setCover(ICover cover, boolean init, boolean configure) {
        if (this.cover != null)
            this.cover.unBind();

        this.cover = cover;
        if (this.cover != null) {
            if (initializers != null && (init | configure)) {
                for (IElementInitializer initializer : initializers) {
                    if (initializer != null)
                        initializer.initializeCells(this, cover, init, configure);
                }
            }
            this.cover.bind(this);
        }
    }

    @Override
    public void save(boolean as_thread, final IElement.LoadSaveListener listener) {
        Assert.isTrue(isBound());
        // Saving needs a loaded cell, and the cell must be the one held by the current cover.
        Assert.isTrue(hasCell() && hasResource());
        Assert.isTrue(getCell() == getCover().getCell());

        if (as_thread) {
            final String label = "Save " + getName();
            this.saving = new Progress(label);
            this.saving.start();
            Actives.run(new INamedExecutable() {

                @Override
                public String getLabel() {
                    return label;
                }

                @Override
                public int getPriority() {
                    return 0;
                }

                @Override
                public void execute(IProgress progress) {
                    // Cover properties are refreshed from the cell before the cell data is
                    // serialized.
                    getCover().setProperties(getCell());
                    boolean success = false;
                    try (InputStream data = getCellData(AbstractResourceElement.this.saving)) {
                        setResourceData(data, AbstractResourceElement.this.saving);
                        success = true;
                    } catch (Throwable e) {
                        SystemLog.log(e);
                    } finally {
                        // The counter is cleared and the saved event fires only when writing
                        // succeeded.
                        if (success) {
                            // Only a completed write clears the counter, so after a failed save
                            // isDirty stays true.
                            dirty = 0;
                            fireElementSaved();
                        }
                        if (listener != null)
                            listener.handle(AbstractResourceElement.this);
                        synchronized (AbstractResourceElement.this) {
                            // Same identity rule as for loading: a newer save's progress is left
                            // in place.
                            if (progress == AbstractResourceElement.this.saving)
                                AbstractResourceElement.this.saving = null;
                            Progress uiProgress = (Progress) progress;
                            uiProgress.end();
                        }
                    }
                }

            }, this.saving, true);
        } else {
            getCover().setProperties(getCell());
            boolean success = false;
            try (InputStream data = getCellData(this.saving)) {
                setResourceData(data, this.saving);
                success = true;
            } catch (Throwable e) {
                SystemLog.log(e);
            } finally {
                if (success) {
                    dirty = 0;
                    fireElementSaved();
                }
                if (listener != null)
                    listener.handle(this);
            }
        }
    }

    @Override
    public boolean isDirty() {
        Assert.isTrue(isBound());
        Assert.isTrue(hasResource());

        // Without a loaded cell the element is never dirty, whatever the counter holds.
        if (hasCell())
            return this.dirty != 0;
        else
            return false;

    }

    @Override
    public void modified(ElementModifierEvent event) {
        Assert.isTrue(isBound());
        // Other element kinds pass events on without counting; event types other than 1, 4 and 5
        // leave the counter unchanged. Example: events 1, 4, 5 leave it at 1.
        if (isDocument() || isProject()) {
            switch (event.getEventType()) {
                case 1:
                    this.dirty++;
                    break;
                case 5:
                    this.dirty--;
                    break;
                case 4:
                    this.dirty++;
                    break;
            }
        }
        super.modified(event);
    }

    // Data and Resource
    @Override
    public boolean hasResource() {
        // Every element of this class reports a resource; reset, load and save assert this.
        return true;
    }

    /**
     * Hook called by addChild on a freshly bound child in modes 2 and 3; it does nothing here.
     */
    public void setResource(Object resource) {

    }

    @Override
    public IElementProvider getProvider() {
        return this.provider;
    }

    /**
     * Tries the subclass hook first, then the initializers in order; null if none supplies data,
     * which makes loadCellData create the default cell.
     */
    @Override
    public final InputStream getResourceData(IProgress progress) {
        Assert.isTrue(isBound());
        InputStream result = getNoInitResourceData(progress);
        if (result == null && initializers != null)
            for (IElementInitializer initializer : initializers) {
                result = initializer.getInitialResourceData(this);
                if (result != null)
                    break;
            }
        return result;
    }

    /**
     * Returns null here, so only initializers supply data unless a subclass overrides it.
     */
    public InputStream getNoInitResourceData(IProgress progress) {
        return null;
    }

    /**
     * Returning null makes addChild on a container return NONE.
     */
    protected Object addNewResource(IElement child, String childname) {
        return null;
    }

    protected void removeResource(IElement child) {

    }

    protected void renameResource(IElement child, String name) {

    }

    /**
     * A duplicate, by equals, is ignored; returns this for chaining.
     */
    @Override
    public IElement addInitializer(IElementInitializer initializer) {
        if (initializers == null)
            initializers = new ArrayList<IElementInitializer>();
        if (!initializers.contains(initializer))
            initializers.add(initializer);
        return this;
    }

    @Override
    public IElement addChild(IElement child, String childname, int mode) {
        Assert.isTrue(isBound());

        if (childname == null)
            childname = child.getName();

        // Only folders, projects and workspaces create resources for children; other elements use
        // the inherited behaviour.
        if (!(isFolder() || isProject() || isWorkspace()))
            return super.addChild(child, childname, mode);
        else {
            // A read-only or invalid resource yields NONE instead of an error.
            if (isResourceReadOnly())
                return NONE;
            if (!isResourceValid())
                return NONE;

            // Modes 2 and 3 attach the given child itself, which must be of this same class and
            // unbound; other modes ask the provider for the element of the created resource.
            if (mode == 2 || mode == 3) {
                Assert.isTrue(this.getClass().isInstance(child));
                Assert.isTrue(!child.isBound());
            }
            Object resource = addNewResource(child, childname);
            if (resource != null) {
                if (mode == 2 || mode == 3) {
                    // The child is bound before it receives its resource.
                    child.bind(this);
                    ((AbstractResourceElement) child).setResource(resource);
                    Assert.isTrue(child.isBound());
                    return child;
                } else {
                    IElement result = this.provider.getElement(resource);
                    Assert.isTrue(result.isBound());
                    return result;
                }
            } else
                return NONE;
        }
    }

    @Override
    public IElement insertChild(IElement child, String childname, int targetIndex, int mode) {
        // Containers ignore targetIndex and the given name; addChild receives null and uses the
        // child's own name.
        if (isWorkspace() || isFolder() || isProject())
            return addChild(child, null, mode);
        else
            return super.insertChild(child, childname, targetIndex, mode);
    }

    @Override
    public int removeChild(IElement child, int index, boolean bypass) {

        // With bypass and no cell loaded, the child's data is stashed in temporary storage under
        // the child's key. bind() clears it.
        if (bypass && !child.hasCell()) {
            InputStream data = child.getData(null);
            if (data != null)
                try {
                    TemporaryStorage.write(3, null, child.toString(), data);
                } finally {
                    try {
                        // A failure to close the stash stream is ignored.
                        data.close();
                    } catch (IOException e) {
                    }
                }
        }
        int result = super.removeChild(child, index, bypass);
        // Runs after the inherited removal, and only for children that are not cells.
        if (!child.isCell())
            removeResource(child);
        return result;

    }

    @Override
    public void rename(IElement child, String name) {
        Assert.isTrue(isBound());

        if (name == null)
            name = child.getName();

        // Only document, folder and project children are renamed through their resource; a
        // read-only or invalid resource makes the rename silently do nothing.
        if (child.isDocument() || child.isFolder() || child.isProject()) {
            if (child.isResourceReadOnly())
                return;
            if (!child.isResourceValid())
                return;

            renameResource(child, name);
        } else
            super.rename(child, name);
    }

    @Override
    public boolean canBeRenamed(IElement element, String name) {
        // The name must not be null here; the reserved cell file name is always refused.
        if (name.equals(CELL_FILE_NAME))
            return false;
        return super.canBeRenamed(element, name);

    }

}
