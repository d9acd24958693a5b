package de.brariro.toolkits.ui.controller.abstrac;

import de.brariro.toolkits.core.Ranges;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.element.exploits.Markers;
import de.brariro.toolkits.pattern.information.IInformation;
import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.ui.dnd.IControllerDragListener;
import de.brariro.toolkits.ui.dnd.IControllerDropListener;
import de.brariro.toolkits.ui.handler.ICommandHandler;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.TLK;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An different TLK controller.
 */
public interface IController extends IInformation, ICommandHandler {

	/**
	 * These are the commands a controller can handle. The standard edit commands share ids with
	 * the workbench's own edit actions, and the rest use toolkit-specific ids.
	 */
	public enum Commands {
		/**
		 * Standard command implemented by TLK.
		 */
		Copy("org.eclipse.ui.edit.copy"),
		/**
		 * Standard command implemented by TLK.
		 */
		Cut("org.eclipse.ui.edit.cut"),
		/**
		 * Standard command implemented by TLK.
		 */
		Paste("org.eclipse.ui.edit.paste"),
		/**
		 * Standard command implemented by TLK.
		 */
		Delete("org.eclipse.ui.edit.delete"),
		/**
		 * Standard command implemented by TLK.
		 */
		SelectAll("org.eclipse.ui.edit.selectAll"),
		/**
		 * Standard command implemented by TLK.
		 */
		Rename("org.eclipse.ui.edit.rename"),
		/**
		 * Standard command implemented by TLK.
		 */
		FindReplace("org.eclipse.ui.edit.findReplace"),
		/**
		 * Standard command implemented by TLK.
		 */
		FindNext("org.eclipse.ui.edit.findNext"),
		/**
		 * Standard command implemented by TLK.
		 */
		FindPrevious("org.eclipse.ui.edit.findPrevious"),
		/**
		 * Operate command, see {@link IOperateCommands#Print} for details.
		 */
		Print("de.brariro.eclipse.toolkits.commands.control.print"),
		/**
		 * Internal command.
		 */
		MarkerDeleteAll("de.brariro.toolkits.commands.controller.markerDeleteAll"),
		/**
		 * Internal command.
		 */
		OverwriteModeToggle("de.brariro.toolkits.commands.controller.overwriteModeToggle"),
		/**
		 * Operate command, see {@link IOperateCommands#ShowNavigation} for details.
		 */
		ShowNavigation("de.brariro.eclipse.toolkits.commands.control.showNavigation"),
		/**
		 * Internal command.
		 */
		Up("de.brariro.toolkits.commands.controller.up"),
		/**
		 * Internal command.
		 */
		Down("de.brariro.toolkits.commands.controller.down"),
		/**
		 * Internal command.
		 */
		Edit("de.brariro.toolkits.commands.controller.edit"),
		/**
		 * Internal command.
		 */
		Execute("de.brariro.toolkits.commands.controller.execute"),
		/**
		 * Internal command.
		 */
		View("de.brariro.toolkits.commands.controller.view"),
		/**
		 * Internal command.
		 */
		Open("de.brariro.toolkits.commands.controller.open"),
		/**
		 * Internal command.
		 */
		AddNew("de.brariro.toolkits.commands.controller.add"),
		/**
		 * Internal command.
		 */
		InsertNew("de.brariro.toolkits.commands.controller.insert"),
		/**
		 * Internal command.
		 */
		Clone("de.brariro.toolkits.commands.controller.clone"),
		/**
		 * Internal command.
		 */
		Select("de.brariro.toolkits.commands.controller.select"),
		/**
		 * Internal command.
		 */
		Defaults("de.brariro.toolkits.commands.controller.defaults"),
		/**
		 * Internal command.
		 */
		ShowIn("de.brariro.toolkits.commands.controller.showIn"),
		/**
		 * Internal command.
		 */
		Into("de.brariro.toolkits.commands.controller.into"),
		/**
		 * Internal command.
		 */
		Out("de.brariro.toolkits.commands.controller.out");

		/**
		 * This is the platform command id that the constant maps to. Ids must be unique, because
		 * the lookup map keeps only the last constant for a duplicated id.
		 */
		public final String commandId;

		Commands(String commandId) {
			this.commandId = commandId;
		}

		/**
		 * The lookup map is filled lazily on the first call and keyed by command id, so an id that
		 * no constant uses returns null. The fill is not synchronized, so concurrent first calls
		 * may both populate the map.
		 */
		public static Commands fromCommandId(String commandId) {
			if (map.isEmpty()) {
				for (Commands commands : Commands.values())
					map.put(commands.commandId, commands);
			}
			return map.get(commandId);
		}

		/**
		 * This map is declared after the enum constants, so it is initialized after them. That is
		 * why the constructor cannot register ids here and fromCommandId fills the map on demand.
		 */
		private static Map<String, Commands> map = new HashMap<String, Commands>();

	}

	/** Uninitialized owner. */
	Object OWNER_UNDEFINED = new Object();
	/** Editor owner. */
	Object OWNER_EDITOR = null;

	/**
	 * These are the function slots for setControl. Value 1 is unused, and the values are plain
	 * identifiers, not bit flags.
	 */
	int FUNCTION_MAIN = 0;
	int FUNCTION_NAVIGATION = 2;
	int FUNCTION_LABEL = 3;

	/**
	 * Each selection type is a distinct bit, so types can be OR-ed into a mask for
	 * hasSelection(int) and returned together by getSelectionTypes. For example, TEXT | ELEMENTS =
	 * 1 | 8 = 9.
	 */
	int SELECTION_TEXT = 1;
	int SELECTION_TEXT1D = 2;
	int SELECTION_TEXT2D = 4;
	int SELECTION_ELEMENTS = 8;
	int SELECTION_RANGE = 16;
	int SELECTION_IMAGE = 32;
	int SELECTION_OBJECTS = 64;

	String EMPTY_SELECTION_TEXT = "";
	String[] EMPTY_SELECTION_TEXT1D = new String[0];
	String[][] EMPTY_SELECTION_TEXT2D = new String[0][];
	/**
	 * These shared empty lists are immutable raw lists from Collections, so callers must not add
	 * to them.
	 */
	List<IElement> EMPTY_SELECTION_ELEMENTS = Collections.EMPTY_LIST;
	List<ICell> EMPTY_SELECTION_CELLS = Collections.EMPTY_LIST;
	Ranges EMPTY_SELECTION_RANGES = new Ranges();
	/**
	 * The empty image selection is null rather than a zero-length array, so callers must check for
	 * null before reading it.
	 */
	byte[] EMPTY_SELECTION_IMAGE = null;
	List<Object> EMPTY_SELECTION_OBJECTS = Collections.EMPTY_LIST;

	public void dispose();

	public TLK tlk();

	public void setToolkit(TLK tlk);

	public ITlkPart getPart();

	/**
	 * Returns the part itself when it already has the requested type, or when c is null. Otherwise
	 * it asks the part for a container of that type. It yields null when there is no part, and the
	 * cast is unchecked.
	 */
	public default <T extends ITlkPart> T getPart(Class<T> c) {
		ITlkPart part = getPart();
		if (c == null || c.isInstance(part))
			return (T) part;
		else
			return part != null ? part.getContainer(c) : null;
	}

	public Object getOwner();

	public IController setOwner(Object owner);

	public void connect(Object data);

	public boolean hasCell();

	public boolean hasSingleCell(Class<? extends ICell> cellType);

	public ICell getCell();

	public <T extends ICell> T getCell(Class<T> cellType);

	public boolean hasCells();

	public List<ICell> getCells();

	public <T extends ICell> List<T> getCells(Class<T> cellType);

	public boolean hasField();

	public Field getField();

	public IValidationResult getValidation();

	public IController add(IControllerExtention extension);

	public IControllerExtention getExtension(Class<?> extensionType);

	public boolean hasExtension(String name);

	public boolean isUndoable();

	public void setUndoable(boolean undoable);

	public boolean isExtensible();

	public void setExtensible(boolean extensible);

	/**
	 * Connects the given control type to this IController.
	 * <p>
	 * Specifies if it is a control
	 * <ul>
	 * <li>for the value manipulation {@link IController#FUNCTION_MAIN},
	 * <li>for the optional associated label {@link IController#FUNCTION_LABEL} or
	 * <li>for the additional optional navigation {@link IController#FUNCTION_NAVIGATION},
	 * </ul>
	 *
	 * @param modelControl main value manipulation control
	 * @param type the function type like {@link #FUNCTION_MAIN}, {@link #FUNCTION_LABEL}, {@link #FUNCTION_NAVIGATION}
	 * @see #getControl()
	 * @see #hasControl()
	 */
	public void setControl(ITlkControl modelControl, int type);

	/**
	 * Convenience wrapper that registers the control in the label slot and returns this controller
	 * so calls can be chained.
	 */
	public default IController initLabel(ITlkControl control) {
		setControl(control, IController.FUNCTION_LABEL);
		return this;
	}

	public ITlkControl getControl(); // Main

	public boolean hasControl();

	public ITlkControl getFocusControl();

	public boolean applyFocus(boolean ensureVisibility);

	/**
	 * Sets the tooltip information. If <code>null</code> a default tooltip will be set.
	 *
	 * @param tooltip the tooltip or <code>null</code>
	 */
	public void setTooltip(String tooltip);

	/**
	 * Sets background color
	 * 
	 * @param color the background color or <code>null</code> for default
	 */
	public void setBackground(Object color);

	/**
	 * Sets foreground color
	 * 
	 * @param color the foreground color or <code>null</code> for default
	 */
	public void setForeground(Object color);

	/**
	 * Sets font
	 * 
	 * @param font the text font or <code>null</code> for default
	 */
	public void setFont(Object font);

	/**
	 * Sets the value and updates control.
	 * 
	 * @param value
	 */
	public void setValue(Object value);

	/**
	 * Sets the value and updates control.
	 * 
	 * @param value
	 * @param changed
	 */
	public void setValue(Object value, boolean changed);

	/**
	 * Sets the value and updates control.
	 * 
	 * @param value the new value
	 * @param changed the changed flag
	 * @param convert the conversion flag
	 * @param validation the validation flag
	 * @param events the event flag
	 */
	public void setValue(Object value, boolean changed, boolean convert, boolean validation, boolean events);

	public void setEnabled(boolean enabled, boolean apply);

	public boolean hasValue();

	public Object getValue();

	public boolean isEnabled();

	public Markers getMarkers();

	public int getValueAsInt();

	public boolean getValueAsBoolean();

	public String getValueAsString();

	public String[] getValueAsStrings();

	public byte[] getValueAsByteArray();

	public ICell getValueAsCell(Object ID);

	public ICell getValueAsCell();

	public IElement getValueBaseElement();

	public ICell getValueBaseCell();

	public boolean aboutToChangeValue(Object value);

	public void changed(boolean modified);

	public boolean isAffected(IElementEvent event);

	public boolean needsUpdate(IElementEvent event);

	public void setUpdateRequired();

	public void update(boolean event);

	public void update(IElementEvent event, boolean force);

	public void update(Object value, IElementEvent event, boolean force);

	public void updateControl(boolean force);

	public void updateControl(IElementEvent event, boolean force);

	public void updateTheme(boolean force);

	public void updateEnable(boolean force);

	public void updateHints(boolean force);

	public void draw();

	public boolean isUpdating();

	/**
	 * Installs drop support before drag support, both with the same style and no custom listener,
	 * and returns this controller for chaining.
	 */
	public default IController initDnDSupport(int style) {
		initDropSupport(style, null);
		initDragSupport(style, null);
		return this;
	}

	public IController initDragSupport(int style, IControllerDragListener listener);

	public IController initDropSupport(int style, IControllerDropListener listener);

	public int getSelectionTypes();

	public boolean hasSelection();

	public boolean hasSelection(int selectionTypeFlags);

	public String getSelectedText();

	public String[] getSelectedText1D();

	public String[][] getSelectedText2D();

	public List<? extends IElement> getSelectedElements();

	public List<ICell> getSelectedCells();

	public Ranges getSelectedRanges();

	public byte[] getSelectedImage();

	public List<Object> getSelectedObjects();

	public ITlkControlProvider getSelectionControls();

	public boolean isTarget(String key);

	public void receiveFocus(String key);

	public void execute(String command, Object parameter);

	@Deprecated
	public boolean hasHoverValue();

	@Deprecated
	public Object getHoverValue();

	@Deprecated
	public ITlkControlProvider getHoverControls();

}
