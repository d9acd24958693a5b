/*
 * Abstract UI toolkit base that keeps a list of controllers bound to UI controls and fans update,
 * enable, theme, hint, draw and focus requests out to them; concrete subclasses supply the actual
 * widgets, layout, colours, images, menus and dialogs through the abstract methods. Most
 * broadcasts filter controllers by owner identity, work on a snapshot copy of the list, and finish
 * with an optional reflow followed by a draw pass. Focus is tracked in static fields shared by
 * every toolkit instance. A small type registry maps control interfaces to implementation classes
 * that are built reflectively. An in-place dialog builds its controls lazily when expanded and
 * tears them down when collapsed, under a temporarily swapped default owner.
 */
package de.brariro.toolkits.ui.tlk;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.general.ICloseable;
import de.brariro.toolkits.pattern.registry.Registry;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.source.HintSource;
import de.brariro.toolkits.ui.handler.ICommandHandler;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.part.dialog.ITlkDialog;
import de.brariro.toolkits.ui.tlk.controls.ITlkButton;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkExpandable;
import de.brariro.toolkits.ui.tlk.controls.ITlkGroup;
import de.brariro.toolkits.ui.tlk.controls.ITlkLabel;
import de.brariro.toolkits.ui.tlk.controls.ITlkPanel;
import de.brariro.toolkits.ui.tlk.controls.ITlkSash;
import de.brariro.toolkits.ui.tlk.controls.ITlkTabFolder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * TLK is the abstract toolkit that creates UI controls and manages their controllers, independent of the concrete UI implementation.
 */
public abstract class TLK extends TLKConstants {

	/**
	 * Part the toolkit serves; the overloads without an owner argument pass it as the owner, and
	 * expandControl notifies it when controls change.
	 */
	protected ITlkPart editor;
	/**
	 * Controllers in insertion order, so every lookup returns the first match; after dispose this
	 * holds the shared immutable empty list, which doubles as the disposed marker.
	 */
	protected List<IController> controllers;
	/**
	 * Swapped by setDefaultOwner and changeOwner, which always hand back the previous value so it
	 * can be restored.
	 */
	protected Object defaultOwner = null;
	/**
	 * Static, so focus is one value shared across all toolkit instances: a focus gained in one
	 * toolkit replaces the focus recorded by any other.
	 */
	protected static IController focusController;
	protected static ITlkControl focusControl;
	protected boolean enabled = true;
	protected Object context;
	/**
	 * Maps a control interface to the implementation class that newControl instantiates; it starts
	 * empty and is filled only through register.
	 */
	protected Map<Class<? extends ITlkControl>, Class<? extends ITlkControl>> controlRegistration = new HashMap<Class<? extends ITlkControl>, Class<? extends ITlkControl>>();
	/**
	 * True only while updateTheme is running its passes, so controllers can ask hasThemeChanged
	 * during those calls.
	 */
	boolean themeChanged = false;

	/**
	 * Short factory for a hint source, built from a location, a source string and a parameter.
	 */
	public static HintSource HINT(int location, String source, String param) {
		return new HintSource(location, source, param);
	}

	/**
	 * Starts with an empty, mutable controller list; focus state is not reset here because it is
	 * static.
	 */
	public TLK(ITlkPart editor) {
		super();
		this.editor = editor;
		this.controllers = new ArrayList<IController>();
	}

	public abstract TLK newTLK(ITlkPart editor2);

	/**
	 * Disposes and drops every controller first, then installs the immutable empty list so
	 * isDisposed reports true; that list rejects any later addition.
	 */
	public void dispose() {
		removeAllController();
		this.controllers = Collections.EMPTY_LIST;
		this.defaultOwner = null;
	}

	/**
	 * Identity test against the shared empty list, so a toolkit that merely has no controllers
	 * still counts as live.
	 */
	public boolean isDisposed() {
		return this.controllers == Collections.EMPTY_LIST;
	}

	public abstract void dispose(Object comp);

	public abstract boolean isDisposed(Object comp);

	public ITlkPart getPart() {
		return editor;
	}

	public abstract Object getRootComposite();

	public abstract void setRootComposite(ITlkComposite root);

	public Object getContext() {
		return context;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enable) {
		this.enabled = enable;
	}
	
	public abstract boolean isVisible(Object comp);

	/**
	 * Returns a snapshot, so callers and the broadcast loops below can add or remove controllers
	 * while iterating without a concurrent modification error.
	 */
	public List<IController> getControllers() {
		return new ArrayList<IController>(this.controllers);
	}

	/**
	 * A controller already in the list, compared by equals, is neither added again nor re-bound;
	 * either way the argument is returned, so calls can be chained.
	 */
	public IController addController(IController controller) {
		if (!this.controllers.contains(controller)) {
			this.controllers.add(controller);
			controller.setToolkit(this);
		}
		return controller;
	}

	/**
	 * The controller is disposed even when it was never in this list.
	 */
	public void removeController(IController controller) {
		controller.dispose();
		this.controllers.remove(controller);
	}

	/**
	 * Owner is matched by identity, not equals, and removal goes through the iterator so the list
	 * can shrink during the loop.
	 */
	public void removeControllerOf(Object owner) {
		for (Iterator<IController> iterator = this.controllers.iterator(); iterator.hasNext();) {
			IController c = iterator.next();
			if (c.getOwner() == owner) {
				c.dispose();
				iterator.remove();
			}
		}
	}

	/**
	 * Disposes each controller and then clears it from the list, one at a time in insertion order.
	 */
	public void removeAllController() {
		for (Iterator<IController> iterator = this.controllers.iterator(); iterator.hasNext();) {
			IController c = iterator.next();
			c.dispose();
			iterator.remove();
		}
	}

	/**
	 * Only controllers that have a control are checked, and the subclass decides whether that
	 * control is disposed; controllers without a control always stay.
	 */
	public void removeDisposedController() {
		for (Iterator<IController> iterator = this.controllers.iterator(); iterator.hasNext();) {
			IController c = iterator.next();
			if (c.hasControl())
				if (isDisposed(c.getControl())) {
					c.dispose();
					iterator.remove();
				}
		}
	}

	/**
	 * Linear search in insertion order; the first controller whose id equals the argument wins,
	 * and null means none matched.
	 */
	public IController getController(String id) {
		for (Iterator<IController> iterator = this.controllers.iterator(); iterator.hasNext();) {
			IController c = iterator.next();
			if (c.getId().equals(id)) {
				return c;
			}
		}
		return null;
	}

	public boolean hasController(String id) {
		for (Iterator<IController> iterator = this.controllers.iterator(); iterator.hasNext();) {
			IController c = iterator.next();
			if (c.getId().equals(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only AbstractController instances take part, since the field is read through that type.
	 */
	public IController getController(Field field) {
		for (Iterator<IController> iterator = this.controllers.iterator(); iterator.hasNext();) {
			IController controller = iterator.next();
			if (controller instanceof AbstractController) {
				if (((AbstractController) controller).getField().equals(field))
					return controller;
			}
		}
		return null;
	}

	/**
	 * Cell is matched by identity; a null class accepts a controller of any type, otherwise the
	 * first matching controller that is an instance of the class is returned.
	 */
	public IController getController(ICell cell, Class<? extends IController> clazz) {
		for (Iterator<IController> iterator = this.controllers.iterator(); iterator.hasNext();) {
			IController controller = iterator.next();
			if (controller.getCell() == cell)
				if (clazz == null || clazz.isInstance(controller))
					return controller;
		}
		return null;
	}

	/**
	 * Returns the previous owner so the caller can put it back later.
	 */
	public Object setDefaultOwner(Object owner) {
		Object o = this.defaultOwner;
		this.defaultOwner = owner;
		return o;
	}

	/**
	 * Use with try-with-resources: closing the returned handle restores the owner that was current
	 * before this call, so nested changes unwind in reverse order.
	 */
	public ICloseable changeOwner(Object owner) {
		final Object defaultOwnerSave = setDefaultOwner(owner);
		return () -> setDefaultOwner(defaultOwnerSave);
	}

	/**
	 * Resolves the controller attached to a control through its keyed data; anything that is not a
	 * live ITlkControl, or that carries no IController under the key, yields null.
	 */
	public static IController controller(Object control) {
		if (control instanceof ITlkControl && !((ITlkControl) control).isDisposed()) {
			// A control may point to another control under the CONTROL key; the controller is then
			// read from that target instead of the original.
			if (((ITlkControl) control).getData("CONTROL") instanceof ITlkControl)
				control = ((ITlkControl) ((ITlkControl) control).getData("CONTROL"));
			if (((ITlkControl) control).getData("CONTROLLER") != null && ((ITlkControl) control).getData("CONTROLLER") instanceof IController) {
				return ((IController) ((ITlkControl) control).getData("CONTROLLER"));
			}
		}
		return null;
	}

	/*
	 ***********************************************************************************************************************************************************************************
	 * 
	 * UPDATE
	 * 
	 * The update of an UI is needed if the ui need to be redraw. Could be because of an change of an element/ or if the ui it self changes
	 * 
	 ***********************************************************************************************************************************************************************************
	 */

	public void update(IElement element) {
		update(element, null, this.editor);
	}

	public void update(IElement element, IElementEvent source) {
		update(element, source, this.editor);
	}

	/**
	 * Unbound or null elements are ignored, and only elements that are cells take part in the
	 * update.
	 */
	public void update(IElement element, IElementEvent source, Object owner) {
		if (element == null || !element.isBound())
			return;
		if (element.isCell()) {
			update(element.asCell(), source, owner);
		}
	}

	public void update(List<IElement> elements) {
		update(elements, null, this.editor);
	}

	public void update(List<IElement> elements, IElementEvent source) {
		update(elements, source, this.editor);
	}

	/**
	 * An empty list does nothing; a single element goes through the bound and cell checks above,
	 * while several are converted to cells and updated in one pass with drawing enabled.
	 */
	public void update(List<IElement> elements, IElementEvent source, Object owner) {
		if (elements.size() == 1) {
			update(elements.get(0), source, owner);
		} else if (elements.size() > 1)
			doUpdate(Elements.asCells(elements, false), source, owner, true, source == null);
	}

	public void update(ICell cell) {
		update(cell, null, this.editor);
	}

	public void update(ICell cell, IElementEvent source) {
		update(cell, source, this.editor);
	}

	public void update(ICell cell, IElementEvent source, Object owner) {
		update((Object) cell, source, owner, true);
	}

	/**
	 * Like the other overloads that lack a reflow flag, this reflows only when no source event is
	 * given.
	 */
	public void update(ICell cell, IElementEvent source, Object owner, boolean drawing) {
		doUpdate(cell, source, owner, drawing, source == null);
	}

	public void update(Object feature) {
		update(feature, null, this.editor);
	}

	public void update(Object feature, IElementEvent source) {
		update(feature, source, this.editor);
	}

	/**
	 * Drawing is on and reflow happens only for a null source; the next two overloads let the
	 * caller set these flags.
	 */
	public void update(Object feature, IElementEvent source, Object owner) {
		doUpdate(feature, source, owner, true, source == null);
	}

	public void update(Object feature, IElementEvent source, Object owner, boolean drawing) {
		doUpdate(feature, source, owner, drawing, source == null);
	}

	public void update(Object feature, IElementEvent source, Object owner, boolean drawing, boolean reflowing) {
		doUpdate(feature, source, owner, drawing, reflowing);
	}

	/**
	 * Only controllers of the given owner that report being affected by the event receive the
	 * feature; reflow then runs before drawing, and drawing covers every controller whatever its
	 * owner.
	 */
	protected void doUpdate(Object feature, IElementEvent source, Object owner, boolean drawing, boolean reflowing) {
		for (IController controller : getControllers())
			if (controller.getOwner() == owner) {
				if (controller.isAffected(source)) {
					controller.update(feature, source, false);
				}
			}
		// Layout is settled before the draw pass so controllers draw into their final positions.
		if (reflowing) {
	         reflow();
		}
		if (drawing) {
			drawAll();
		}
	}

	/**
	 * Same owner and affected test as doUpdate but stops at the first hit and changes nothing, so
	 * callers can check whether an update would touch anything.
	 */
	public boolean areAffected(IElementEvent source, Object owner) {
		for (IController controller : getControllers())
			if (controller.getOwner() == owner) {
				if (controller.isAffected(source)) {
					return true;
				}
			}
		return false;
	}

	public void draw() {
		draw(this.editor);
	}

	public void drawAll() {
		draw(null);
	}

	/**
	 * A null owner selects every controller; otherwise owners are compared by identity.
	 */
	public void draw(Object owner) {
		for (IController controller : getControllers())
			if (controller.getOwner() == owner || owner == null)
				controller.draw();
	}

	public void update() {
		update(null, this.editor);
	}

	public void update(IElementEvent source) {
		update(source, this.editor);
	}

	/**
	 * Event-only update with no feature, for the given owner; reflow defaults to happening only
	 * when the source is null.
	 */
	public void update(IElementEvent source, Object owner) {
		doUpdate(source, owner, true, source == null);
	}

	public void update(IElementEvent source, Object owner, boolean drawing) {
		doUpdate(source, owner, drawing, source == null);
	}

	public void update(IElementEvent source, Object owner, boolean drawing, boolean reflowing) {
		doUpdate(source, owner, drawing, reflowing);
	}

	/**
	 * Mirrors the feature variant: owner and affected filter, then optional reflow, then a draw
	 * pass over all controllers.
	 */
	protected void doUpdate(IElementEvent source, Object owner, boolean drawing, boolean reflowing) {
		for (IController controller : getControllers())
			if (controller.getOwner() == owner) {
				if (controller.isAffected(source)) {
					controller.update(source, false);
				}
			}
		if (reflowing) {
	         reflow();
		}
		if (drawing) {
			drawAll();
		}
	}

	public void updateEnable() {
		updateEnable(this.editor);
	}

	/**
	 * Two passes over one snapshot: every controller of the owner updates its enable state before
	 * any of them draws.
	 */
	public void updateEnable(Object owner) {
		List<IController> contr = getControllers();
		for (IController controller : contr) {
			if (controller.getOwner() == owner) {
				controller.updateEnable(false);
			}
		}
		for (IController controller : contr) {
			if (controller.getOwner() == owner) {
				controller.draw();
			}
		}
	}

	public abstract void redraw();

	/**
	 * All controllers, regardless of owner, update their theme before any of them draws; the flag
	 * is raised for the whole run.
	 */
	public void updateTheme() {
		this.themeChanged = true;
		try {
			List<IController> contr = getControllers();
			for (IController controller : contr) {
				controller.updateTheme(false);
			}
			for (IController controller : contr) {
				controller.draw();
			}
		} finally {
			// Cleared in finally so an exception from a controller does not leave the toolkit
			// reporting a theme change.
			this.themeChanged = false;
		}
	}

	public boolean hasThemeChanged() {
		return this.themeChanged;
	}

	/**
	 * Same two-pass order as updateTheme, update everything first and then draw, but without a
	 * flag and across every owner.
	 */
	public void updateHints() {
		List<IController> contr = getControllers();
		for (IController controller : contr) {
			controller.updateHints(false);
		}
		for (IController controller : contr) {
			controller.draw();
		}
	}

	public ITlkControl getFocusControl() {
		return focusControl;
	}

	public IController getFocusController() {
		return focusController;
	}

	/**
	 * Builds a location from the focused controller: with a field it is the fragment URI of the
	 * cell URI plus the field name, with only a cell it is the cell URI, and with no focused
	 * controller or cell it is null.
	 */
	public String getFocusLocation() {
		Field field = null;
		ICell cell = null;
		IController controller = getFocusController();
		if (controller != null) {
			field = controller.getField();
			cell = controller.getCell();
		}

		if (cell != null)
			return field != null ? IElement.getFragmentUri(cell.getCellUri(), field.getName()) : cell.getCellUri();
		else
			return null;
	}

	public abstract void setFocus(Object comp, boolean next);

	/**
	 * Overwrites the static focus pair unconditionally, so the most recent gain wins.
	 */
	public void handleFocusGained(IController controller, ITlkControl comp) {
		focusController = controller;
		focusControl = comp;
	}

	/**
	 * Clears focus only if the losing controller is the one recorded, so a late loss event
	 * arriving after another control gained focus does not wipe the newer focus.
	 */
	public void handleFocusLost(IController controller, ITlkControl comp) {
		if (focusController == controller) {
			focusController = null;
			focusControl = null;
		}
	}

	public abstract void setFocusIfNotContained(Object comp);

	/**
	 * Asks controllers in insertion order and stops at the first that accepts focus; false means
	 * none did.
	 */
	public boolean applyFocus() {
		List<IController> contr = getControllers();
		for (IController controller : contr) {
			if (controller.applyFocus(false)) {
				return true;
			}
		}
		return false;
	}

	public abstract Object addMenu(ITlkControl comp, ICommandHandler handler, String data, String id);

	public abstract Object addMenu(ITlkControl comp, ICommandHandler handler, String dataA, String dataB, String category);

	public abstract Object addMenu(ITlkControl comp, ICommandHandler handler, String data, String id, String category, String[] alternative);

	public abstract void openCommandMenu(ITlkControl comp, IController handler, String target);

	public abstract Object addToolbar(Object parent, String data);

	public abstract ITlkComposite addComposite(Object comp, IController controller, Object owner, Object parent, int place, String... data);

	public abstract ITlkComposite wrap(Object owner, IController controller, Object parent, Object parentItem, int place, IWrapListener wrapListener, String... data);

	public static interface IWrapListener {
		public void handle(ITlkLabel label, ITlkComposite composite);
	}

	public abstract ITlkComposite addScrolledComposite(Object comp, IController controller, Object owner, Object parent, int place, String... data);

	public abstract ITlkGroup addGroup(Object comp, IController controller, Object owner, Object parent, int place, String... data);

	public abstract ITlkPanel addPanel(Object comp, IController controller, Object owner, Object parent, int place, String... data);

	public abstract ITlkExpandable addExpandable(Object comp, IController controller, Object owner, Object parent, int place, String... data);

	public abstract ITlkTabFolder addTabFolder(Object comp, IController controller, Object owner, int place, String... data);

	public abstract ITlkComposite addCompositeCombo(Object comp, IController controller, Object owner, int place, String... data);

	public abstract void addSpace(Object comp, Object owner, int magic, int placeAt, int skipping);

	/**
	 * Convenience form that passes zero for all three numeric arguments.
	 */
	public void addSpace(Object comp, Object owner) {
		addSpace(comp, owner, 0, 0, 0);
	}

	public abstract <T extends IController> T addSash(Object comp, T controller, Object owner, int place);

	public abstract ITlkSash addSash(Object comp, Object owner, int place);

	public abstract ITlkLabel addLabel(Object comp, Object owner, int place, String... data);

	public abstract <T extends IController> T addLabel(Object comp, T controller, Object owner, int place, String... data);

	public abstract <T extends IController> T addText(Object comp, T controller, Object owner, int place, String... data);

	public abstract <T extends IController> T addTextBox(Object comp, T controller, Object owner, int place, String... data);

	public abstract <T extends IController> T addCombo(Object comp, T controller, Object owner, int place, String... data);

	public abstract <T extends IController> T addButton(Object comp, T controller, Object owner, int place, String... data);

	public abstract ITlkButton addButton(Object comp, Object owner, int place, String... data);

	public abstract <T extends IController> T addCheck(Object comp, T controller, Object owner, int place, String... data);

	public abstract <T extends IController> T addRadio(Object comp, T controller, Object owner, int place, String... data);

	public abstract <T extends IController> T addButtonSet(Object comp, T controller, Object owner, Object label, int place, String[] data, String[] images, String[] dataC,
			String... splitters);

	public abstract <T extends IController> T addCheckSet(Object comp, T controller, Object owner, Object label, int place, String[] data, String[] images, String[] dataC,
			String... splitters);

	public abstract <T extends IController> T addRadioSet(Object comp, T controller, Object owner, Object label, int place, String[] data, String[] images, String[] dataC,
			String... splitters);

	public abstract <T extends IController> T addDateTime(Object comp, T controller, Object owner, int place, String... data);

	public abstract <T extends IController> T addHyperlink(Object comp, T controlAssigner, Object owner, int place, String... data);

	public abstract <T extends IController> T addTree(Object comp, T controller, Object owner, int place, String data, String id, String[] columns);

	public abstract <T extends IController> T addTable(Object comp, T controller, Object owner, int place, String data, String id, String[] columns);
	
	public abstract <T extends IController> T addCanvas(Object comp, T controller, Object owner, int place, String... data);
	
	public abstract <T extends IController> T addImage(Object comp, T controller, Object owner, int place, String... data);

	public abstract <T extends IController> T addHtml(Object comp, T controller, Object owner, int place, String... data);

	public abstract <T extends IController> T addGraph(Object comp, T controller, Object owner, int place, String... data);

	public abstract <T extends IController> T addToolbar(Object comp, T controller, Object owner, int place, String id);

	public abstract <T extends IController> T addMenu(Object comp, T controller, Object owner, int place, String id);

	public abstract <T extends IController> T addControl(Object comp, ITlkControl control, T controller, Object owner, int place, String... data);

	public abstract void addControls(Object comp, ITlkControlProvider provider, Object owner, Object data, int place);

	/**
	 * When no implementation is registered or construction fails, the controller is returned
	 * unchanged with no control attached.
	 */
	public <T extends IController> T addControl(Object comp, Class<? extends ITlkControl> controlClazz, T controller, Object owner, int place, String... data) {
		ITlkControl tlkControl = newControl(controlClazz, comp, place);
		return tlkControl != null ? addControl(comp, tlkControl, controller, owner, place, data) : controller;
	}

	/**
	 * Failures of any kind, including a missing registration, a missing constructor or an
	 * exception thrown while constructing, all yield null instead of propagating.
	 */
	public ITlkControl newControl(Class<? extends ITlkControl> controlClazz, Object comp, int place) {
		try {
			Class clazz = this.controlRegistration.get(controlClazz);
			if (clazz == null)
				return null;
			// The implementation must have a public constructor taking (Object, int), because
			// getConstructor only finds public constructors; it receives the parent and the place.
			Constructor constructor = clazz.getConstructor(Object.class, int.class);
			if (constructor == null)
				return null;
			Object instance = constructor.newInstance(comp, place);
			return (ITlkControl) instance;
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * A later registration for the same control type replaces the earlier one.
	 */
	public void register(Class<? extends ITlkControl> controlType, Class<? extends ITlkControl> clazz) {
		this.controlRegistration.put(controlType, clazz);
	}

	public abstract void reflow();

	public abstract void overrideLayout(Class<?> clazz);

	public abstract Object ld(int place);

	public abstract Object ld(int place, boolean fillHorizontal, boolean fillVertical);

	public abstract Object ld(int place, boolean gridHeight, boolean fillHorizontal, boolean grabVertical, boolean grabHorizontal);

	public abstract Object ld(int place, int l, int r);

	public abstract Object ld(int place, int l, int r, int t, int b);

	public abstract int hc(int place);

	public abstract int wc(int place);

	public abstract Object lt(Object control, int place);

	public abstract Object getColor(Object color);

	public abstract int color2RgbInt(Object color);

	public abstract Object rgbInt2Color(int color);

	public abstract Object getFont(Object font);

	public abstract int fontHeight(Object fontData);

	public abstract int fontWidth(Object scrap);

	/**
	 * A string that the colour registry knows is resolved to its RGB int; any other value,
	 * including null or a non-string, returns the supplied default unchanged.
	 */
	public static int getSystemColorRgbInt(Object object, int swtDefaultColorId) {
		return object instanceof String && Registry.colors.containsId((String) object) ? Registry.colors.getRgbInt((String) object) : swtDefaultColorId;
	}

	/**
	 * Splits a packed 0xRRGGBB int into decimal components, for example 0x12AB34 becomes
	 * "18,171,52"; bits above the low 24 are ignored.
	 */
	public static String rgbInt2Tuples(int color) {
		StringBuilder sb = new StringBuilder();
		sb.append((color>>16)&0xFF).append(',').append((color>>8)&0xFF).append(',').append((color>>0)&0xFF);
		return sb.toString();
	}

	public abstract Object getImage(Object name);

	public abstract boolean isImage(Object name);

	public abstract byte[] packImage(Object image, int format);

	public abstract void updateCommandEnableStatus();

	public abstract boolean showControl(boolean state, ITlkControl layoutData);

	/**
	 * Applies the same state to each entry in order through the single-control overload.
	 */
	public boolean showControl(boolean state, ITlkControl... entries) {
		boolean result = true;
		for (ITlkControl hasLayoutData : entries) {
			result |= showControl(state, hasLayoutData);
		}
		return result;
	}

	/**
	 * A null controller passes a null control on to the abstract overload.
	 */
	public boolean showControl(boolean state, IController controller) {
		return showControl(state, controller != null ? controller.getControl() : null);
	}

	public boolean showControl(boolean state, IController... entries) {
		boolean result = true;
		for (IController hasLayoutData : entries) {
			result |= showControl(state, hasLayoutData);
		}
		return result;
	}

	/**
	 * Creates a hidden panel, lets the provider initialise its layout, and adds a button whose
	 * selection expands or collapses that panel through expandControl.
	 */
	public void addInPlaceDialog(Object comp, Object owner, ITlkControlProvider provider, Object data, Object label, String... cssref) {
		ITlkPanel panel = addPanel(comp, null, data, label, 4, cssref);
		showControl(false, panel);
		provider.initLayout(data, data);
		// The default owner is captured now, so the panel's controls are later built under the
		// owner that was current when the dialog was added, not when the button is pressed.
		Object old = this.defaultOwner;
		addButton(owner, Integer.valueOf(1), 1576960, "", "de-toem-toolkits-tlk-css-general-inplace-image", I18n.General_Edit_Inplace).onSelection(state -> {
			expandControl(state ? 1 : 0, panel, provider, old);
		});
	}

	// state: 1 expands, 0 collapses, -1 toggles
	public void expandControl(int state, ITlkComposite comp, ITlkControlProvider provider, Object owner) {
		// The default owner is switched for the whole body and restored when the block exits, even
		// on an exception.
		try (ICloseable closeable = changeOwner(owner)) {
			// Expanding only happens on an empty composite and collapsing only on a non-empty one,
			// so an expand request on a filled panel or a collapse request on an empty one does
			// nothing; with -1 the current content decides which branch runs.
			if ((state == 1 || state == -1) && comp.isEmpty()) {
				addControls(comp, provider, null, null, 0);
				showControl(true, comp);
				if (this.editor != null)
					this.editor.controlsChanged();
			} else if ((state == 0 || state == -1) && !comp.isEmpty()) {
				// Clearing the composite disposes its children, and the next step then drops the
				// controllers whose controls are now disposed so they no longer receive updates.
				comp.clear();
				removeDisposedController();
				showControl(false, comp);
				if (this.editor != null)
					this.editor.controlsChanged();
			}
		}
	}

	/**
	 * These platform flags are fixed constants: this toolkit reports the HTML target and none of
	 * the desktop systems.
	 */
	public static boolean isOsX() {
		return false;
	}

	public static boolean isWin32() {
		return false;
	}

	public static boolean isLinux() {
		return false;
	}

	public static boolean isHtml() {
		return true;
	}

	public abstract ITlkDialog openDialog(String title, ITlkPart editor, ITlkDialog.ITlkDialogListener contentListener);
	
	public abstract ITlkDialog openDialog(String title, ITlkPart editor, List<? extends IElement> elements, boolean reference, ITlkDialog.ITlkDialogListener contentListener);
	
	public abstract ITlkDialog openDialog(String title, ITlkPart editor, IElement element, ICell cell, int place, ITlkDialog.ITlkDialogListener contentListener);

	/**
	 * The untyped data overloads work on any component object, while the keyed pair stores values
	 * under a string key next to the untyped one.
	 */
	public abstract Object getData(Object comp);

	public abstract void setData(Object comp, Object object);

	public abstract Object getData(Object comp, String key);

	public abstract void setData(Object comp, String key, Object object);
}
