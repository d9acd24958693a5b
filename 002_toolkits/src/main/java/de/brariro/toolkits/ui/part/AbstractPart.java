package de.brariro.toolkits.ui.part;

import de.brariro.toolkits.pattern.element.ElementLoadEvent;
import de.brariro.toolkits.pattern.element.ElementModifierEvent;
import de.brariro.toolkits.pattern.element.ElementSaveEvent;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.element.IElementModifier;
import de.brariro.toolkits.pattern.element.IElementUndoContext;
import de.brariro.toolkits.pattern.information.Information;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.threading.Actives;
import de.brariro.toolkits.pattern.threading.Progress;
import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.handler.ICommandHandler;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;
import de.brariro.toolkits.ui.tlk.TLK;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The super class part. A part is embedded in a part container by a session.
 * The {@link TLK} of the session offers all methods to create controls.
 * <p>
 * The part has to create its controls in method
 * {@link #createControls(ITlkPartSession)}. Before and after the creation
 * there exist life cycle methods to react on these life cycle stages.
 * </p>
 */
public abstract class AbstractPart extends Information implements ITlkPart, ITlkPartContainer {

	/**
	 * A default columns number.
	 */
	protected static final int DEFAULT_COLS = 3;

	/**
	 * The parent part container.
	 */
	protected ITlkPartContainer partContainer;

	/**
	 * The part style.
	 */
	protected int style;

	/**
	 * If this part is disposed.
	 */
	protected boolean disposed;

	/**
	 * This part session.
	 */
	protected ITlkPartSession session;

	/**
	 * This part container's {@link TLK TLK}.
	 */
	protected TLK tlk;

	/**
	 * This part container's top control composite.
	 */
	protected ITlkComposite composite;

	/**
	 * The bindings context.
	 */
	protected String[] bindingContext = new String[] { "de.brariro.toolkits.bindingcontext.default" };

	/**
	 * The data objects.
	 */
	private Object[] data;

	/**
	 * The modification progress.
	 */
	protected Progress modifying;

	/**
	 * The waiting for modification objects.
	 */
	protected List<Modification> modifications = new ArrayList<>();

	/**
	 * The done modification objects.
	 */
	protected List<Modification> done;

	/**
	 * The undone modification objects.
	 */
	protected List<Modification> undone;

	/**
	 * The active part.
	 */
	protected static ITlkPart activePart;

	/**
	 * The previous focus controller.
	 */
	protected IController previousFocusController;

	/**
	 * Constructor.
	 *
	 * @param partContainer
	 *            the container
	 * @param style
	 *            the style
	 */
	public AbstractPart(ITlkPartContainer partContainer, int style) {
		this();
		this.partContainer = partContainer;
		this.style = style;
	}

	/**
	 * Constructor.
	 *
	 * @param session
	 *            the session
	 * @param style
	 *            the style
	 */
	public AbstractPart(ITlkPartSession session, int style) {
		this();
		this.session = session;
		this.style = style;

	}

	/**
	 * Constructor.
	 *
	 */
	public AbstractPart() {

	}

	/**
	 * Open this container after creation.
	 *
	 * @return true, if successful
	 */
	protected boolean open() {

		// automatic part creation
		if (createOnOpen())
			if (!isCreated())
				create();

		// The part's information is copied into the session only where set, so a null never
		// overwrites a session value.
		if (session != null) {
			if (id != null)
				session.setId(id);

			if (label != null)
				session.setLabel(label);

			if (description != null)
				session.setDescription(description);

			if (iconId != null)
				session.setIconId(iconId);

			if (helpURL != null)
				session.setHelpURL(helpURL);
		}

		// Parts with an id are registered so they can be found by id; dispose removes the entry
		// again.
		if (getId() != null)
			parts.put(getId(), this);

		// Controls are only refreshed once the part is valid, i.e. created, not disposed and with
		// a session.
		if (isValid()) {
			updateControls();
			tlk.updateHints();
			tlk.reflow();
		}

		// Stored so that dispose can return the focus to the controller that had it before this
		// part opened.
		if (tlk != null) {
			previousFocusController = tlk.getFocusController();
			applyFocus();
		}
		return isCreated();

	}

	/**
	 * Gets the session.
	 *
	 * @return the session
	 */
	@Override
	public ITlkPartSession getSession() {
		return session;
	}

	/**
	 * Checks if is created.
	 *
	 * @return true, if is created
	 */
	protected boolean isCreated() {
		return tlk != null;
	}

	/**
	 * Checks if the part is created when opened.
	 *
	 * @return true, if created on open
	 */
	protected boolean createOnOpen() {
		return true;
	}

	/**
	 * Checks if is valid.
	 *
	 * @return true, if is valid
	 */
	@Override
	public boolean isValid() {
		return !disposed && session != null && tlk != null;
	}

	/**
	 * Creates the content at the composite.
	 *
	 * @return true, if successful
	 */
	protected boolean create() {

		// A part built with a container gets its session lazily from that container at creation
		// time.
		if (session == null && this.partContainer != null) {
			session = partContainer.createChildSession(this, style);
		}

		if (session != null && tlk == null) {

			// beforeCreation runs before the TLK is fetched, so overrides there must not use tlk.
			beforeCreation();
			tlk = session.getTlk();
			if (tlk != null)
				createControls(session);

			if (bindingContext != null)
				for (String context : bindingContext) {
					createBindings(context);
				}

			updateControls();
			// Throws if the session returned no TLK, since tlk is used without a null check here.
			tlk.reflow();
			afterCreation();
		}

		return isValid();
	}

	/**
	 * Disposes the part.
	 */
	@Override
	public void dispose() {

		if (!disposed) {
			// The disposed flag makes a second dispose call a no-op.
			removeListener(false);
			parts.remove(getId());
			if (session != null) {
				session.dispose();
				session = null;
			}
			disposed = true;
			if (previousFocusController != null) {
				previousFocusController.applyFocus(true);
			}
		}
	}

	/**
	 * Checks if is disposed.
	 *
	 * @return true, if is disposed
	 */
	@Override
	public boolean isDisposed() {
		// Reports disposal by the TLK state rather than the disposed flag; a part never created
		// counts as disposed.
		return tlk() != null ? tlk().isDisposed() : true;
	}

	/**
	 * Called before creation.
	 */
	protected void beforeCreation() {
	}

	/**
	 * Called after creation.
	 */
	protected void afterCreation() {
	}

	/**
	 * Checks if is parent valid.
	 *
	 * @param parent
	 *            the parent
	 * @return true, if parent is valid
	 */
	protected boolean isParentValid(Object parent) {
		return true;
	}

	/**
	 * Checks if is visible.
	 *
	 * @return true, if is visible
	 */
	protected boolean isVisible() {
		return true;
	}

	/**
	 * Installs listener to get same elements changed messages.
	 */
	protected void installListener() {
		// do nothing
	}

	/**
	 * Removes listener from get same elements changed messages.
	 *
	 * @param force
	 *            if forced to remove
	 */
	protected void removeListener(boolean force) {
		// do nothing
	}

	@Override
	public String getConfigurationCellType() {
		return null;
	}

	/**
	 * Gets the active configuration.
	 *
	 * @return the active configuration object
	 */
	@Override
	public IRegistryObject.Configuration getActiveConfiguration() {
		return null;
	}

	/**
	 * Gets the root layout composite.
	 */
	@Deprecated
	public ITlkComposite getRootContainer() {
		return null;
	}

	/**
	 *
	 * Gets the {@link TLK TLK} in this part.
	 *
	 * @return the table layout
	 */
	protected TLK tlk() {
		return tlk;
	}

	/**
	 * Gets the editor.
	 *
	 * @return the editor
	 */
	protected ITlkPart editor() {
		return this;
	}

	/**
	 * Gets the default column number for tables.
	 *
	 * @return the column number
	 */
	protected int cols() {
		return DEFAULT_COLS;
	}

	/**
	 * Creates the {@link TLK TLK} controls at the session's composite.
	 *
	 * @param session
	 *            the session
	 */
	protected void createControls(ITlkPartSession session) {

		composite = session.getComposite();
	}

	/**
	 * Sets the focus on a default widget or similar.
	 *
	 * @return true, if successful
	 */
	protected boolean applyFocus() {
		return tlk.applyFocus();
	}

	/**
	 * Gets the binding context array.
	 *
	 * @return the binding context
	 */
	@Override
	public String[] getBindingContext() {
		return bindingContext;
	}

	/**
	 * Sets the binding context array.
	 *
	 * @param bindingContext
	 *            the binding context
	 */
	@Override
	public void setBindingContext(String[] bindingContext) {
		this.bindingContext = bindingContext;
	}

	/**
	 * Creates bindings for this editor.
	 */
	private void createBindings(String context) {

		// One key binding is registered per context; the handler runs when the key sequence is
		// typed on the top composite.
		Elements.commands.createBindings(context, (name, keySequence, commandId, parameter, value) -> {

			composite.onKeySequence(keySequence, (key) -> {

				// ask with mode 5 whether the command is handled, then run it with mode 0
				if (tlk.getFocusController() != null && tlk.getFocusController().command(commandId, parameter, value, ICommandHandler.DOIT_IS_SUPPORTED, this) != null) {
					tlk.getFocusController().command(commandId, parameter, value, ICommandHandler.DOIT_HANDLE, this);
				} else if (this instanceof ICommandHandler && ((ICommandHandler) this).command(commandId, parameter, value, ICommandHandler.DOIT_IS_SUPPORTED, this) != null) {
					((ICommandHandler) this).command(commandId, parameter, value, ICommandHandler.DOIT_HANDLE, this);
				}
			});

		});
	}

	/**
	 * Is affected by an element event the content of this controller have to be
	 * updated.
	 *
	 * @param event
	 *            the event
	 * @return true, if is affected
	 */
	protected boolean isAffected(IElementEvent event) {

		if (!isValid())
			return false;

		// Load events only count once loading has finished; every other event, including null, is
		// treated as affecting.
		return event instanceof ElementLoadEvent ? ((ElementLoadEvent) event).isLoaded() : true;

	}

	/**
	 * Finally update controls in the UI thread.
	 */
	protected final void finallyUpdateControls() {
		// The update is deferred to the UI thread with a 200 value passed to runFinally.
		Actives.runFinally((progress) -> {
			updateControls(null);
		}, 200);
	}

	/**
	 * Update enable in the UI thread.
	 */
	protected final void finallyUpdateEnable() {
		Actives.runFinally((progress) -> {
			updateEnable();
		}, 200);
	}

	/**
	 * Updates the content of the controls.
	 */
	protected final void updateControls() {
		updateControls(null);
	}

	/**
	 * Updates the content of the controls.
	 *
	 * @param event
	 *            the element event, or null
	 */
	protected final void updateControls(IElementEvent event) {

		if (!isValid())
			return;

		if (!isAffected(event))
			return;

		updateControllers(event);
		updateStatus();
	}

	/**
	 * Update controllers.
	 *
	 * @param event
	 *            the event
	 */
	protected void updateControllers(IElementEvent event) {
		tlk().update(event);
	}

	/**
	 * Updates the status.
	 */
	protected void updateStatus() {

		// do nothing

	}

	/**
	 * Updates the enable state of the controls.
	 */
	protected void updateEnable() {
		tlk().updateEnable();
	}

	// *******************************************************
	// Implementation of {@link ITlkPartContainer}.
	// *******************************************************

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public void setIconId(String iconId) {
		this.iconId = iconId;
	}

	@Override
	public void setHelpURL(String helpURL) {
		this.helpURL = helpURL;
	}

	@Override
	public ITlkPartSession createChildSession(ITlkPart part, int style) {
		return session.createChildSession(part, style);
	}

	@Override
	public ITlkPartContainer getPartContainer() {
		return partContainer;
	}

	@Override
	public ITlkPart getContainer() {
		// Null when the container is not itself a part, e.g. a top-level container.
		return partContainer instanceof ITlkPart ? (ITlkPart) partContainer : null;
	}

	@Override
	public <T> T getContainer(Class<T> containerClass) {

		// A null class returns the direct container; otherwise the search climbs through parent
		// parts until a match is found.
		if (containerClass == null)
			return (T) partContainer;

		if (containerClass.isInstance(partContainer))
			return (T) partContainer;

		if (partContainer instanceof ITlkPart)
			return ((ITlkPart) partContainer).getContainer(containerClass);

		return null;
	}

	@Override
	public Object getData() {
		// getData with no key returns slot 0, or null if no data was ever set.
		return data != null ? data[0] : null;
	}

	@Override
	public Object getData(String key) {
		// Starts at 1 and steps by 2 to visit only keys; a null key would throw on key.equals.
		if (data != null)
			for (int i = 1; i < data.length; i += 2) {
				if (key.equals(data[i]))
					return data[i + 1];
			}
		return null;
	}

	@Override
	public void setData(Object data) {
		// An array created here has length 1, so later keyed pairs are appended behind slot 0 by
		// the growth path.
		if (this.data == null)
			this.data = new Object[1];
		this.data[0] = data;
	}

	@Override
	public void setData(String key, Object data) {

		if (this.data == null) {
			this.data = new Object[3];
			this.data[1] = key;
			this.data[2] = data;
		} else {
			// Keys sit at odd indices and values at the following even index; index 0 is reserved
			// for the unkeyed object set by setData(Object).
			for (int i = 1; i < this.data.length; i += 2) {
				if (key.equals(this.data[i])) {
					this.data[i + 1] = data;
					// Removing a key clears both the value and the key slot, so the pair can later
					// be reused by another key.
					if (data == null)
						this.data[i] = null;
					return;
				}
			}

			if (data != null) {
				// A freed key slot (null) is reused before the array grows, so repeated set and
				// remove of keys does not enlarge the array.
				for (int i = 1; i < this.data.length; i += 2) {
					if (this.data[i] == null) {
						this.data[i + 1] = data;
						this.data[i] = key;
						return;
					}
				}
				// The array grows by one key/value pair; e.g. length 3 (slot 0 plus one pair)
				// becomes 5 with the new key at 3 and value at 4.
				Object[] newData = new Object[this.data.length + 2];
				System.arraycopy(this.data, 0, newData, 0, this.data.length);
				newData[this.data.length] = key;
				newData[this.data.length + 1] = data;
				this.data = newData;
			}
		}
	}

	@Override
	public boolean aboutToChangeValue(IController controller, Object value) {
		return true;
	}

	@Override
	public void valueChanged(IController controller, boolean internal) {
		// do nothing
	}

	@Override
	public void validationChanged(IController controller, IValidationResult result) {
	}

	@Override
	public void hintChanged(IController controller, String text, String name) {
		// do nothing
	}

	@Override
	public void selectionChanged(IController controller) {

		finallyUpdateEnable();
	}

	@Override
	public void controlsChanged() {
		updateControls();
		tlk().reflow();
	}

	@Override
	public List<IElement> getElements() {
		return Collections.emptyList();
	}

	@Override
	public IElement getElement() {
		return null;
	}

	@Override
	public IElement getActiveElement() {
		return null;
	}

	/**
	 * Applies an element modification.
	 *
	 * @param id
	 *            the id
	 * @param label
	 *            the label
	 * @param description
	 *            the description
	 * @param iconId
	 *            the iconId
	 * @param undoAble
	 *            if the modification is undoable
	 * @param applyListener
	 *            the applied listener
	 * @param modifiers
	 *            the modifiers
	 */
	@Override
	public final void apply(String id, String label, String description, String iconId, boolean undoAble, ITlkPart.IApplyListener applyListener, IElementModifier... modifiers) {

		apply(new Modification(id, label, description, iconId, undoAble, applyListener, modifiers));

	}

	/**
	 * Applies an element modification. If the container is an
	 * {@link AbstractPart}, the modification is handed to its apply method,
	 * otherwise {@link #doModification(Modification)} is called.
	 * <p>
	 * The method are the same as
	 * {@link #apply(String, String, String, String, boolean, IApplyListener, IElementModifier...)}
	 * .
	 * </p>
	 * 
	 * @param modification
	 *            the element modification
	 */
	protected void apply(Modification modification) {
		synchronized (modifications) {

			// Nested parts forward to the outermost non-part container so one queue holds all
			// modifications; the local list toggles like done/undone.
			if (getContainer() instanceof AbstractPart) {
				if (modifications.contains(modification))
					modifications.remove(modification);
				else
					modifications.add(modification);

				((AbstractPart) getContainer()).apply(modification);
			} else {
				doModification(modification);
			}
		}
	}

	/**
	 * Modifies.
	 *
	 * @param modification
	 *            the modification
	 */
	protected void doModification(Modification modification) {

		// Only the call that finds the queue empty starts a worker; later calls just enqueue and
		// are picked up by the running loop.
		boolean start = modifications.isEmpty();
		modifications.add(modification);

		if (start) {
			modifying = new Progress("Modifying");
			modifying.start();
			Actives.run((progress) -> {
				// The worker drains the queue one item at a time and ends when it finds the queue
				// empty or the progress is cancelled.
				while (!progress.isCanceled()) {
					Modification nextMod = null;
					synchronized (modifications) {
						if (!modifications.isEmpty())
							nextMod = modifications.remove(0);
					}

					if (nextMod != null) {

						if (done == null)
							done = new ArrayList<>();

						if (undone == null)
							undone = new ArrayList<>();

						synchronized (done) {

							// A modification already in done is undone, one in undone is redone,
							// and any other one is done, so applying the same object again toggles
							// it.
							if (done.contains(nextMod)) {
								// undo
								boolean complete = true;
								for (IElementModifier modifier : nextMod.modifiers) {
									IElement element = modifier.getElement();
									IElementUndoContext undoContext = element != null ? element.getUndoContext() : null;
									if (undoContext != null)
										if (undoContext.canUndo(modifier)) {
											undoContext.undo(progress, modifier);
										} else
											complete = false;
									else
										complete = false;
									if (progress.isCanceled())
										break;
								}

								// Lists only change when every modifier succeeded; a partly
								// applied or cancelled run leaves the modification in its old
								// list.
								if (complete) {
									done.remove(nextMod);
									undone.add(nextMod);
								}
							} else if (undone.contains(nextMod)) {
								// redo
								boolean complete = true;
								for (IElementModifier modifier : nextMod.modifiers) {
									IElement element = modifier.getElement();
									IElementUndoContext undoContext = element != null ? element.getUndoContext() : null;
									if (undoContext != null)
										if (undoContext.canRedo(modifier))
											undoContext.redo(progress, modifier);
										else
											complete = false;
									else
										complete = false;
									if (progress.isCanceled())
										break;
								}

								if (complete) {
									done.add(nextMod);
									undone.remove(nextMod);
								}
							} else {

								// do
								boolean complete = true;
								for (IElementModifier modifier : nextMod.modifiers) {
									IElement element = modifier.getElement();
									IElementUndoContext undoContext = element != null ? element.getUndoContext() : null;
									if (undoContext != null)
										if (undoContext.canDo(modifier))
											undoContext.doIt(progress, modifier);
										else
											complete = false;
									else
										complete = false;
									if (progress.isCanceled())
										break;
								}

								if (complete) {
									done.add(nextMod);
								}

								// The listener is told after a first do even if not all modifiers
								// succeeded, but never after undo or redo.
								if (nextMod.applyListener != null)
									nextMod.applyListener.applied(nextMod.modifiers);
							}
						}

					} else {
						break;
					}
				}
				if (progress.isCanceled())
					synchronized (modifications) {
						modifications.clear();
					}
			}, modifying, true);
		}
	}

	@Override
	public void makeVisible(String elementId, boolean colored) {
	}

	@Override
	public void elementAboutToBeModified(ElementModifierEvent e) {
		// do nothing
	}

	@Override
	public void elementBound(IElement element) {
		// do nothing
	}

	@Override
	public void elementLoading(ElementLoadEvent event) {
		if (isValid())
			updateControls(event);
	}

	@Override
	public void elementLoaded(ElementLoadEvent event) {

		if (isValid())
			updateControls(event);
	}

	@Override
	public void elementSaving(ElementSaveEvent event) {

		if (isValid())
			updateControls(event);
	}

	@Override
	public void elementSaved(ElementSaveEvent event) {
		if (isValid())
			updateControls(event);
	}

	@Override
	public void elementModified(ElementModifierEvent event) {

		if (isValid())
			if (!filter(event))
				updateControls(event);
	}

	/**
	 * Filter for the update events.
	 * 
	 * @param event
	 *            the event
	 * @return true, if the event should not cause a update message
	 */
	protected boolean filter(ElementModifierEvent event) {
		// Applied and extended modification events do not trigger a control update.
		if (event != null)
			if (event.isTypeApplied() || event.isTypeExtended())
				return true;
		return false;
	}

	@Override
	public void elementResetted(IElement element) {
		// do nothing
	}

	@Override
	public void elementAboutToUnbind(IElement element, boolean force) {
		// do nothing
	}

	@Override
	public boolean isEditor(IElement element) {
		return false;
	}

	@Override
	public boolean isViewer() {
		return false;
	}

	@Override
	public void activationChanged(ITlkPart part, boolean active) {
		// Deactivation does not clear the static active part; it keeps the last activated one.
		if (active)
			AbstractPart.activePart = part;
	}

	// *******************************************************
	// Implementation of {@link Object}.
	// *******************************************************

	@Override
	public boolean equals(Object obj) {
		// Identity equality keeps list lookups such as contains and remove bound to the exact
		// instance.
		return this == obj;
	}

	/**
	 * The modification class.
	 *
	 */
	protected class Modification extends Information {

		boolean undoable;
		IApplyListener applyListener;
		IElementModifier[] modifiers;

		/**
		 * Creates the {@link Information}.
		 *
		 * @param id
		 * @param label
		 * @param description
		 * @param iconId
		 * @param undoAble
		 * @param applyListener
		 * @param modifiers
		 */
		Modification(String id, String label, String description, String iconId, boolean undoAble, IApplyListener applyListener, IElementModifier... modifiers) {
			super(id, label, description, iconId);
			this.undoable = undoAble;
			this.applyListener = applyListener;
			this.modifiers = modifiers;
		}

		@Override
		public boolean equals(Object obj) {
			// Identity equality lets two modifications with equal information be tracked
			// separately in the queue and undo lists.
			return this == obj;
		}
	}
}
