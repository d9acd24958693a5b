/*
 * Represents an element whose content lives in an external resource and is held in memory as a
 * cover wrapping a cell. Loading reads resource data through a serializer reader, either inline or
 * as a background executable tracked by a Progress. Saving writes the cell back the same way. The
 * loading and saving fields are shared under the element's monitor; reset cancels and clears them,
 * so a background load that finishes later sees a different progress and drops its result.
 * Registered initializers supply a fallback cell type, initial resource data and cell setup
 * whenever a cover is installed.
 */
package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.core.Assert;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.initializer.IElementInitializer;
import de.brariro.toolkits.pattern.element.serializer.ICellReader;
import de.brariro.toolkits.pattern.element.serializer.SerializerDescriptor;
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

/**
 * The Class AbstractCellResourceElement.
 */
public abstract class AbstractCellResourceElement extends Element {

	/**
	 * Reserved name: canBeRenamed refuses to rename any element to it.
	 */
	public static String CELL_FILE_NAME = ".cell";

	/**
	 * The provider of this element, must not be <code>null</code>.
	 */
	protected transient IElementProvider provider;

	/**
	 * The bound container.
	 */
	protected transient IElement container;

	/**
	 * The cover, must not be <code>null</code> to work within an active
	 * application.
	 *
	 */
	protected transient ICover cover;

	/**
	 * Net modification counter. modified adds one for event types 1 and 4 and subtracts one for
	 * type 5; for example two type-1 events and one type-5 event leave 1, so the element is still
	 * dirty. Reset and a successful save set it to zero.
	 */
	private transient int dirty;
	/**
	 * Progress of the running load or save, null when idle. Background tasks clear the field only
	 * if it still holds their own progress, so a progress started later is kept.
	 */
	transient Progress loading, saving;

	/**
	 * Created on the first addInitializer call and kept in insertion order; where initializers are
	 * asked for a value, the first non-null answer wins.
	 */
	private transient List<IElementInitializer> initializers;

	/**
	 * Instantiates a new abstract element with no container and content.
	 *
	 * @param provider
	 *            the provider, but not <code>null</code>
	 */
	public AbstractCellResourceElement(IElementProvider provider) {
		super();
		Assert.isNotNull(provider);
		this.provider = provider;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isBound() {
		// Bound only through a chain of bound containers that ends at a container for which isNone
		// holds.
		return container != null && (container.isNone() || container.isBound()) ? true : false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void unBind(boolean modification) {
		Assert.isTrue(isBound());
		getProvider().unBind(this);
		container = null;
		super.unBind(modification);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void bind(IElement container) {
		Assert.isTrue(!isBound());
		Assert.isTrue(container.isNone() || container.isBound());
		// Discards any data stashed under this element's key by removeChild with keepData.
		TemporaryStorage.clear(3, null, toString());
		this.container = container;
		// The container is assigned first, so isBound already holds when the provider registers
		// this element.
		getProvider().bind(this);
		super.bind(container);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasCover() {
		return cover != null ? true : false;
	}

	/**
	 * {@inheritDoc}
	 */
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
		// Initializers are consulted only when the inherited type is empty; if every initializer
		// returns null, the result is null rather than empty.
		String cellType = super.getCellType();
		if (cellType.isEmpty() && initializers != null) {
			for (IElementInitializer initializer : initializers) {
				cellType = initializer.getCellType(this);
				if (cellType != null)
					break;
			}
		}
		return cellType;
	}

	@Override
	public synchronized IProgressStatus getLoadProgress() {
		return loading;
	}

	@Override
	public synchronized boolean isLoading() {
		// A cancelled progress that is still referenced does not count as loading.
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

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void reset() {
		// Order matters: running work is cancelled before the cover is unbound, and the reset
		// event fires only after the counter and undo history are cleared.
		Assert.isTrue(isBound());
		Assert.isTrue(hasResource());
		// Cancelling and clearing loading makes a running load fail its identity check in
		// loadCellData, so its result is discarded.
		if (loading != null)
			loading.cancel();
		loading = null;
		if (saving != null)
			saving.cancel();
		saving = null;
		setCover(null, false, false);
		dirty = 0;
		cover = null;
		clearUndoHistory();
		fireElementResetted();
		super.reset();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void set(ICover cover) {
		// The cover is installed with both initialize and synchronize set, so every initializer
		// prepares it before it is bound.
		reset();
		setCover(cover, true, true);
		fireElementLoaded(false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized IElement load(boolean async, LoadSaveListener listener) {
		Assert.isTrue(hasResource());
		// Reset cancels any running load or save first, so only this call's progress is current.
		reset();
		if (async) {
			String label = "Load " + getName();
			loading = new Progress(label);
			loading.start();
			Actives.run(new INamedExecutable() {

				@Override
				public String getLabel() {
					return label;
				}

				@Override
				public void execute(IProgress progress) {
					try (InputStream data = getResourceData(progress)) {
						loadCellData(progress, data);
					} catch (Throwable e) {
						SystemLog.log(e);
					} finally {
						// The listener runs before the loading field is cleared, so it may still
						// see isLoading return true.
						if (listener != null)
							listener.handle(AbstractCellResourceElement.this);
						// Synchronized with reset and the progress getters; the identity check
						// stops this task from clearing a progress started by a later reset or
						// load.
						synchronized (AbstractCellResourceElement.this) {
							if (progress == loading)
								loading = null;
							((Progress) progress).end();
						}
					}
				}

				@Override
				public int getPriority() {
					return 0;
				}
			}, loading, true);
		} else {
			// Inline path: progress is null and reset has left loading null, so the identity
			// checks in loadCellData pass (null equals null).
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

	protected final void loadCellData(IProgress progress, InputStream data) {

		if (data != null) {
			try {
				SerializerDescriptor serializer = getReader(data);
				ICellReader reader = serializer != null ? serializer.newReader(data) : null;
				// An empty stream skips the reader and falls through to a new default cell.
				if (reader != null && data.available() > 0) {
					String configuration = getHint("CONFIGURATION");
					// periodically flush partial results while reading, if the reader supports it
					ICancelable scheduled = !reader.supports(4096, null) ? null
							: Actives.scheduleInMain(new IExecutable() {

								@Override
								public void execute(IProgress progress2) {
									// Partial results are flushed only while this load is still
									// the current one; locking the reader keeps a flush from
									// overlapping the cancel after reading.
									if (progress == getLoadProgress()) {
										synchronized (reader) {
											int changed = reader.hasChanged();
											if (changed > 0) {
												ICover flushCover = reader.flush();
												// Only the first flush installs a cover, without
												// initializing it; later flushes just report the
												// changed count.
												if (getCover() == null && flushCover != null)
													setCover(flushCover, false, true);
												fireElementLoading(changed);
											}
										}
									}
								}
							}, 500, 500);
					ICover loadedCover;
					try {
						loadedCover = reader.read(progress, configuration);
					} finally {
						// Cancelling under the reader lock waits for a flush already in progress,
						// so no flush runs after read returns.
						synchronized (reader) {
							if (scheduled != null)
								scheduled.cancel();
						}
					}
					// A load superseded by reset or a newer load leaves the cover untouched.
					if (progress != getLoadProgress())
						return;
					if (loadedCover != null) {
						// If a partial flush already installed a cover, the fully read cover is
						// not installed; only the loaded event fires.
						if (getCover() == null)
							setCover(loadedCover, false, true);
						fireElementLoaded(false);
						return;
					}
				}
			} catch (IOException e) {
				// A read error installs no cell, so a later save cannot overwrite the data.
				SystemLog.log(e);
				return;
			}
		}
		// Reached when there is no data, no reader, an empty stream or no cover read. The cell
		// type picks a registered cell class, else a plain Cell is used.
		ICell newCell = null;
		newCell = Elements.cells.create(getCellType());
		if (newCell == null)
			newCell = new Cell();
		ICover newCover = new Cover();
		newCover.setCell(newCell);
		// The default cover is installed with initialize true, unlike read covers, and only if
		// this load is still current and not cancelled.
		if (progress == getLoadProgress() && (progress == null || !progress.isCanceled())) {
			setCover(newCover, true, true);
			fireElementLoaded(false);
		}
	}

	@Override
	public SerializerDescriptor getReader(InputStream data) {
		// A SERIALIZER hint naming a registered serializer overrides detection; otherwise a reader
		// is chosen by probing the data.
		String serializer = getHint("SERIALIZER");
		if (!Utils.isEmpty(serializer) && Elements.serializers.has(serializer))
			return Elements.serializers.get(serializer);
		return Elements.serializers.getApplicableReader(null, null, null, data);
	}

	@Override
	public SerializerDescriptor getWriter() {
		String serializer = getHint("SERIALIZER");
		if (!Utils.isEmpty(serializer) && Elements.serializers.has(serializer))
			return Elements.serializers.get(serializer);
		// Without a usable hint, the writer is chosen by the element's cell type.
		return Elements.serializers.getApplicableWriter(null, null, getCellType());
	}

	/**
	 * The old cover is unbound before the new one is stored, and initializers run on the new cover
	 * before it is bound to this element; with both flags false no initializer runs.
	 */
	protected synchronized void setCover(ICover cover, boolean initialize, boolean synchronize) {
		if (this.cover != null)
			this.cover.unBind();
		this.cover = cover;
		if (this.cover != null) {
			if (initializers != null && (initialize | synchronize)) {
				for (IElementInitializer initializer : initializers)
					if (initializer != null)
						initializer.initializeCells(this, cover, initialize, synchronize);
			}
			this.cover.bind(this);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void save(boolean async, LoadSaveListener listener) {

		Assert.isTrue(isBound());
		Assert.isTrue(hasCell() && hasResource());
		// The cell being saved must be the one held by the current cover.
		Assert.isTrue(getCell() == getCover().getCell());

		if (async) {
			String label = "Save " + getName();
			saving = new Progress(label);
			saving.start();
			Actives.run(new INamedExecutable() {

				@Override
				public String getLabel() {
					return label;
				}

				@Override
				public void execute(IProgress progress) {

					// Cover properties are refreshed from the cell before the cell data is
					// serialized.
					getCover().setProperties(getCell());
					boolean success = false;
					try (InputStream data = getCellData(saving)) {
						if (data != null)
							setResourceData(data, saving);
						success = true;
					} catch (Throwable e) {
						SystemLog.log(e);
					} finally {
						// Dirty is cleared and the saved event fires only when the write
						// succeeded; listeners are notified either way.
						if (success) {
							dirty = 0;
							fireElementSaved();
						}
						if (listener != null)
							listener.handle(AbstractCellResourceElement.this);
						synchronized (AbstractCellResourceElement.this) {
							if (progress == saving)
								saving = null;
							((Progress) progress).end();
						}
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
			try (InputStream data = getCellData(saving)) {
				if (data != null)
					setResourceData(data, saving);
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

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isDirty() {
		Assert.isTrue(isBound());
		Assert.isTrue(hasResource());
		// Without a cell the element is never dirty, whatever the counter holds.
		return hasCell() ? dirty != 0 ? true : false : false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void modified(ElementModifierEvent event) {
		Assert.isTrue(isBound());

		// Only documents and projects track modifications; other kinds pass the event on
		// unchanged.
		if (isDocument() || isProject())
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
			default:
				break;
			}
		super.modified(event);
	}

	/**
	 * Resource hooks below default to no-ops or null.
	 */
	@Override
	public boolean hasResource() {
		return true;
	}

	public void setResource(Object resource) {
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public IElementProvider getProvider() {
		return provider;
	}

	@Override
	public final InputStream getResourceData(IProgress progress) {
		Assert.isTrue(isBound());
		// Subclass data comes first; initializers supply initial data only when there is none.
		InputStream data = getNoInitResourceData(progress);
		if (data == null && initializers != null) {
			for (IElementInitializer initializer : initializers) {
				data = initializer.getInitialResourceData(this);
				if (data != null)
					break;
			}
		}
		return data;
	}

	public InputStream getNoInitResourceData(IProgress progress) {
		return null;
	}

	/**
	 * Return new resource object or null if not supported.
	 *
	 */
	protected Object addNewResource(IElement child, String childname) {
		return null;
	}

	protected void removeResource(IElement child) {
	}

	protected void renameResource(IElement child, String newName) {
	}

	@Override
	public IElement addInitializer(IElementInitializer initializer) {
		// Duplicates are detected with contains, so an initializer equal to one already added is
		// skipped.
		if (initializers == null)
			initializers = new ArrayList<>();
		if (!initializers.contains(initializer))
			initializers.add(initializer);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IElement addChild(IElement child, String name, int action) {
		Assert.isTrue(isBound());

		if (name == null)
			name = child.getName();

		// Containers create a backing resource for the child; any other element kind defers to the
		// inherited child handling.
		if (isFolder() || isProject() || isWorkspace()) {
			if (isResourceReadOnly() || !isResourceValid())
				return NONE;
			// Actions 2 and 3 attach the given child itself, which must be an unbound instance of
			// this element's class.
			if (action == 2 || action == 3) {
				Assert.isTrue(getClass().isInstance(child));
				Assert.isTrue(!child.isBound());
			}
			// If the resource cannot be created, NONE is returned and the child stays unbound.
			Object newResource = addNewResource(child, name);
			if (newResource == null)
				return NONE;
			if (action == 2 || action == 3) {
				child.bind(this);
				((AbstractCellResourceElement) child).setResource(newResource);
				Assert.isTrue(child.isBound());
				return child;
			} else {
				// For other actions the provider resolves the new resource to its element, which
				// must already be bound.
				IElement result = provider.getElement(newResource);
				Assert.isTrue(result.isBound());
				return result;
			}
		}
		return super.addChild(child, name, action);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IElement insertChild(IElement child, String name, int index, int action) {
		// For containers the index and name are dropped, so addChild falls back to the child's own
		// name.
		if (isWorkspace() || isFolder() || isProject())
			return addChild(child, null, action);
		return super.insertChild(child, name, index, action);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int removeChild(IElement child, int action, boolean keepData) {
		// Without a loaded cell, the child's raw data is stashed in temporary storage under the
		// child's key; bind clears it again.
		if (keepData && !child.hasCell()) {
			InputStream input = child.getData(null);
			if (input != null)
				try {
					TemporaryStorage.write(3, null, child.toString(), input);
				} finally {
					try {
						input.close();
					} catch (IOException e) {
					}
				}
		}
		// Inherited removal runs first; the backing resource is removed only for children that are
		// not cells.
		int index = super.removeChild(child, action, keepData);
		if (!child.isCell())
			removeResource(child);
		return index;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void rename(IElement child, String name) {
		Assert.isTrue(isBound());
		if (name == null)
			name = child.getName();
		// Resource-backed children are renamed through renameResource; a read-only or invalid
		// resource makes the rename a silent no-op.
		if (child.isDocument() || child.isFolder() || child.isProject()) {
			if (child.isResourceReadOnly() || !child.isResourceValid())
				return;
			renameResource(child, name);
		} else {
			super.rename(child, name);
		}
	}

	@Override
	public boolean canBeRenamed(IElement element, String name) {
		if (name.equals(CELL_FILE_NAME))
			return false;
		return super.canBeRenamed(element, name);
	}

}
