package de.brariro.toolkits.ui.controller.abstrac;

import de.brariro.toolkits.core.Assert;
import de.brariro.toolkits.core.Ranges;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.ElementFieldModifier;
import de.brariro.toolkits.pattern.element.ElementHierarchyModifier;
import de.brariro.toolkits.pattern.element.ElementLoadEvent;
import de.brariro.toolkits.pattern.element.ElementNameModifier;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.element.IElementModifier;
import de.brariro.toolkits.pattern.element.disclosure.IDisclosure;
import de.brariro.toolkits.pattern.element.exploits.Markers;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.element.instancer.ISourcedInstancer;
import de.brariro.toolkits.pattern.ide.Ide;
import de.brariro.toolkits.pattern.information.GroupedInformations;
import de.brariro.toolkits.pattern.information.IGroupedInformation;
import de.brariro.toolkits.pattern.information.IInformationGroup;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.pattern.validation.ValidationResult;
import de.brariro.toolkits.ui.controller.base.CellTableController;
import de.brariro.toolkits.ui.controller.source.FieldSource;
import de.brariro.toolkits.ui.controller.source.HintSource;
import de.brariro.toolkits.ui.controller.source.ValueSource;
import de.brariro.toolkits.ui.dnd.IControllerDragListener;
import de.brariro.toolkits.ui.dnd.IControllerDropListener;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.part.dialog.Dialogs;
import de.brariro.toolkits.ui.part.dialog.ITlkDialog;
import de.brariro.toolkits.ui.part.dialog.InstancerDialog;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;
import de.brariro.toolkits.ui.tlk.TLK;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkLabel;
import de.brariro.toolkits.ui.tlk.controls.ITlkObject;
import de.brariro.toolkits.ui.util.NameUtil;
import de.brariro.toolkits.utils.text.CsvText;
import de.brariro.toolkits.utils.text.HtmlText;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Class AbstractController.
 *
 * @param <T> the generic type
 */
public abstract class AbstractController<T extends ITlkControl>  implements IController, IControllerDragListener, IControllerDropListener {

	/** The Constant LOCKED_PREFIX. */
	protected final static String LOCKED_PREFIX = "🔒 ";
	
	/** The tlk. */
	protected TLK tlk;
	
	/** The part. */
	protected ITlkPart part;
	
	/** The source. */
	protected IControllerSource source;
	
	/** The owner. */
	protected Object owner;
	
	/** The control. */
	protected T control;
	
	/** The extensions. */
	protected List<IControllerExtention> extensions;
	
	/** The is extensible. */
	private boolean isExtensible;
	
	/** The undoable flag. */
	protected boolean undoable;
	
	/** The value. */
	protected Object value=null;
	
	/** The converted. */
	protected Object converted=null;
	
	/** The enabled. */
	protected boolean enabled = true;

	/** The markers. */
	protected Markers markers;

	/** The need update. */
	protected boolean needUpdate=true;
	
	/** The need hints. */
	protected boolean needHints=true;
	
	/** The updating flag. */
	protected boolean updating;

	/** The need to be drawn. */
	protected boolean needToBeDrawn=false;

	/** The current drag. */
	protected static String currentDrag;
	
	/** The current drag operations. */
	protected static int currentDragOperations;
	
	/** The current drag data. */
	protected static DndData currentDragData;
	
	/** The Constant APPLY_OPTIONS_FILTER. */
	protected final static int APPLY_OPTIONS_FILTER=1<<0;

	/**
	 * The listener interface for fetching options.
	 *
	 * @param <S> the generic type
	 */
	protected interface FetchOptionListener<S> {
		
		/**
		 * Search options.
		 *
		 * @param filter the filter
		 * @return the iterable
		 */
		Iterable<S> searchOptions(String filter);
	}

	/**
	 * The listener interface for creating options.
	 *
	 * @param <S> the generic type
	 */
	protected interface CreateOptionListener<S> {
		
		/**
		 * Apply options.
		 *
		 * @param o the found object
		 * @return the option
		 */
		ITlkControl.Options.Option applyOptions(S o);
	}


	/**
	 * Instantiates a new abstract controller.
	 *
	 * @param part the part
	 * @param spec the spec
	 */
	public AbstractController(ITlkPart part,Object spec) {
		this.part=part;
		// The spec selects the source: an IControllerSource is adopted as is, "#name" becomes a
		// hint source for name, any other string becomes a value source with that id, and a Field
		// becomes a field source. Anything else, including null, falls back to a value source
		// named "unnamed", so source is never null after construction.
		if(spec instanceof IControllerSource) { 
			this.source=(IControllerSource)spec;
			// An adopted source must point back to this controller, because the other source types
			// receive it through their constructor.
			source.setController(this);
		} else if(spec instanceof String && ((String)spec).startsWith("#")) {
			this.source=new HintSource(this,1,((String)spec).substring(1));
		} else if(spec instanceof String) {
			this.source=new ValueSource(this,(String)spec);
		} else if(spec instanceof Field) {
			this.source=new FieldSource(this,(Field)spec);
		} else {
			this.source=new ValueSource(this,"unnamed");
		}
		this.undoable=true;
		this.isExtensible=false;
		Assert.isNotNull(source);
	}

	/**
	 * The toolkit releases the control before tlk is cleared, because it is needed for that.
	 * Afterwards most getters return null or defaults, while isTarget and setCellValues(ICell,Map)
	 * would dereference the null source.
	 */
	public void dispose() {
		part=null;
		if(source!=null) source.dispose();
		source=null;
		owner=null;
		if(extensions!=null) extensions.clear();
		if(control!=null && tlk!=null) tlk.dispose(control);
		control=null;
		source=null;
		tlk=null;
	}

	@Deprecated
	public Object getShell() {
		return null;
	}

	public final String getId() {
		return source!=null ? source.getId() : "";
	}

	/**
	 * Returns the name of the controller.
	 * @return the name or null
	 */
	public String getLabel() {
		return source!=null ? source.getLabel() : null;
	}

	/**
	 * Returns the description of the controller.
	 *
	 * @return the description or null
	 */
	public String getDescription() {
		return source!=null ? source.getDescription() : null;
	}

	/**
	 * Returns the icon id of the controller.
	 * @return the icon id or null
	 */
	public String getIconId() {
		return source!=null ? source.getIconId() : null;
	}

	/**
	 * Returns the URL to the help text.
	 *
	 * @return the help url
	 */
	public String getHelpURL() {
		return source!=null ? source.getHelpURL() : null;
	}

	/**
	 * Sets the toolkit.
	 *
	 * @param tlk the new toolkit
	 */
	public final void setToolkit(TLK tlk) {
		this.tlk=tlk;
	}

	/**
	 * Returns the toolkit
	 * @return the toolkit
	 */
	public TLK tlk() {
		return this.tlk;
	}

	/**
	 * Returns the part.
	 *
	 * @return the part
	 */
	public ITlkPart getPart() {
		return part;
	}

	/**
	 * Returns the parent part for dialogs.
	 *
	 * @return the parent part
	 */
	public ITlkPart getDialogParentEditor() {
		return getPart();
	}

	/**
	 * Returns the owner
	 * @return the owner
	 */
	public Object getOwner() {
		// With no explicit owner, the part is treated as the owner.
		return owner!=null ? owner : part;
	}

	/**
	 * Sets the owner
	 * @param owner the owner
	 * @return the controller
	 */
	public IController setOwner(Object owner) {
		this.owner=owner;
		return this;
	}

	/**
	 * Checks if the source has a single cell.
	 * @return true, if the source has a single cell
	 */
	public boolean hasCell() {
		return source!=null ? source.hasSingleCell() : false;
	}

	/**
	 * Checks if the source has a single cell of the given type.
	 * @param cellType the cell type
	 * @return true, if the source has a single cell of the given type
	 */
	public boolean hasSingleCell(Class<? extends ICell> cellType) {
		return source!= null ? source.hasSingleCell(cellType) : false;
	} 

	/**
	 * Returns the cell of the source.
	 * @return the cell or null
	 */
	public ICell getCell() {
		return source!= null ? source.getCell() : null;
	}
	
	/**
	 * Returns the cell of the source with the given type.
	 * @param cellType the cell type
	 * @return the cell or null
	 */
	public <S extends ICell> S getCell(Class<S> cellType) {
		return source!= null ? source.getCell(cellType) : null;
	}
	
	/**
	 * Checks if the source has cells.
	 * @return true, if the source has cells
	 */
	public boolean hasCells() {
		return source!=null ? source.hasCells() : false;
	}

	/**
	 * Returns the cells of the source.
	 * @return the cells or null
	 */
	public List<ICell> getCells() {
		return source!= null ? source.getCells() : null;
	}

	/**
	 * Returns the cells of the source with the given type.
	 * @param cellType the cell type
	 * @return the cells
	 */
	public <S extends ICell> List<S> getCells(Class<S> cellType) {
		return source!= null ? Elements.getCells(source.getCells(),cellType) : Collections.EMPTY_LIST;
	}

	/**
	 * Checks if the source has a field.
	 * @return true, if the source has a field
	 */
	public boolean hasField() {
		return source!=null ? source.hasField() : false;
	}

	/**
	 * Returns the field
	 * @return the field
	 */
	public Field getField() {
		return source!=null ? source.getField() : null;
	}

	/**
	 * Checks if undoable.
	 * @return the undoable
	 */
	public boolean isUndoable() {
		return undoable;
	}

	/**
	 * Sets the undoable.
	 * @param undoable the new undoable
	 */
	public void setUndoable(boolean undoable) {
		this.undoable=undoable;
	}

	/**
	 * Is extensible.
	 * @return true, if is extensible
	 */
	public boolean isExtensible() {
		return isExtensible;
	}

	/**
	 * Sets the extensible.
	 * @param extensible the new extensible
	 */
	public void setExtensible(boolean extensible) {
		this.isExtensible=extensible;
	}

	@Override
	public boolean isTarget(String target) {
		// This assumes source is not null, unlike the other delegating getters.
		return source.isRelatedTo(target);
	}

	/**
	 * Returns the style of the control.
	 * @return the style
	 */
	protected int getStyle() {
		// -1 is returned when there is no valid control.
		return (int)access(-1L,(control)->control.getStyle());
	}

	/**
	 * Checks if is content valid.
	 * @return true, if is content valid
	 */
	protected boolean isControlValid() {
		return this.control instanceof ITlkControl;
	}

	/**
	 * Checks if is content valid.
	 *
	 * @param <O> the generic type
	 * @param object the object
	 * @return true, if is content valid
	 */
	protected <O extends ITlkObject> boolean isControlValid(O object) {
		return object instanceof ITlkControl;
	}

	/**
	 * Phase 0 binds the control only once; later calls with a different control are ignored.
	 * needUpdate is set for every phase.
	 */
	public void setControl(ITlkControl control,int phase) {
		this.needUpdate=true;
		if(phase==0) {
			if(this.control!=null) return;
			this.control=(T)control;
			setContextMenus();
			// Focus events from the focus control are routed to focusGained and focusLost, which
			// notify the toolkit and the extensions.
			if(getFocusControl()!=null) access(getFocusControl(),(c)-> {
					c.onFocusChanged((ctrl, hasFocus)-> {
						if(hasFocus) focusGained(ctrl);
						else focusLost(ctrl);
					});
			});
		}
		// Phase 3 fills in a label, tooltip and help only when the control is a label that is
		// still empty, so an explicit label is never overwritten.
		if(phase==3) {
			access(control,(c)-> { 
				if(c instanceof ITlkLabel && Utils.isEmpty(((ITlkLabel)c).getLabel())) {
					String label=getLabel();
					if(!Utils.isEmpty(label)) {
						// The general suffix is appended only once, even if the source label
						// already ends with it.
						if(!label.endsWith(I18n.General__)) label+=I18n.General__;
						((ITlkLabel)c).setLabel(label);
					}
					if(!Utils.isEmpty(getDescription())) c.setTooltip(getDescription(),0);
					if(!Utils.isEmpty(getHelpURL())) c.setHelp(getHelpURL(),0);
				}
			});
		}
	}

	/**
	 * Check control.
	 *
	 * @return true, if successful
	 */
	@Deprecated
	public boolean checkControl() {
		return checkControl(0);
	}

	/**
	 * Check control.
	 * @param kind the kind
	 * @return true, if successful
	 */
	@Deprecated
	public boolean checkControl(int kind) {
		// This throws if control is set but tlk is null. Kinds other than 0 always give false.
		if(kind==0) return control!=null && !tlk.isDisposed(control);
		return false;
	}

	/**
	 * Returns the control.
	 * @return the control
	 */
	public T getControl() {
		return control;
	}

	/**
	 * Checks for control.
	 * @return true, if successful
	 */
	public boolean hasControl() {
		return control!=null;
	}

	/**
	 * Tooltip.
	 * @param text the text
	 */
	public void setTooltip(String text) {
		access((control)->control.setTooltip(text,0));
	}

	/**
	 * Apply tooltip.
	 * @param head the head
	 * @param level the level
	 * @param body the body
	 * @param delay the delay
	 */
	protected void applyTooltip(String head,int level, String body,int delay) {
		access((control)->applyTooltip(control,head,level,body,delay));
	}

	/**
	 * Apply tooltip.
	 * @param control the control
	 * @param head the head
	 * @param level the level
	 * @param body the body
	 * @param delay the delay
	 */
	protected void applyTooltip(ITlkControl control, String head,int level, String body,int delay) {
		// Level 4 maps to error, 2 to warning and 1 to info. Any other level gets no style class.
		// The level and delay are OR-ed into a single int for the control.
		String kind="";
		if(level==4) kind="error";
		else if(level==2) kind="warning";
		else if(level==1) kind="info";
		// When both head and body are empty the tooltip is cleared with null instead of an empty
		// box.
		control.setTooltip(Utils.isEmpty(head) && Utils.isEmpty(body) ? null : HtmlText.combineTextHR(HtmlText.divText(head,kind),HtmlText.divText(body,"")),level | delay);
	}

	/**
	 * Sets the background to the specified color
	 * @param background the new background
	 */
	public void setBackground(Object background) {
		access((control)->control.setBackground(background));
	}

	/**
	 * Sets the foreground to the specified color
	 * @param foreground the new foreground
	 */
	public void setForeground(Object foreground) {
		access((control)->control.setForeground(foreground));
	}

	/**
	 * Sets the font
	 * @param font the new font
	 */
	public void setFont(Object font) {
		access((control)->control.setFont(font));
	}

	/**
	 * Apply context menu.
	 */
	protected void setContextMenus() {
	}

	/**
	 * Hide context menus.
	 * @return the tags
	 */
	protected String[] getContextMenuHideTags() {
		return null;
	}

	/**
	 * Can context menu on request.
	 * 
	 * @return true, if successful
	 */
	public boolean setContextMenuOnRequest() {
		return true;
	}

	/**
	 * Returns the focus control.
	 *
	 * @return the focus control
	 */
	public ITlkControl getFocusControl() {
		return control;
	}

	/**
	 * Apply focus.
	 * @param revealPart the reveal part
	 * @return true, if successful
	 */
	public boolean applyFocus(boolean revealPart) {
		return access(false,(control)->control.setFocus(false));
	}

	/**
	 * Receive focus.
	 * @param container the container
	 */
	public void receiveFocus(String container) {
		// This uses tlk() without a null check, unlike focusGained.
		tlk().setFocus(control,true);
	}

	/**
	 * Focus gained.
	 * @param control the control
	 */
	protected void focusGained(ITlkControl control) {
		if(tlk()!=null) tlk().handleFocusGained(this,control);
		if(extensions!=null) {
			for(IControllerExtention extention : extensions) {
				extention.focusGained(this);
			}
		}
	}

	/**
	 * Focus lost.
	 * @param control the control
	 */
	protected void focusLost(ITlkControl control) {
		if(tlk()!=null) tlk().handleFocusLost(this,control);
		if(extensions!=null) {
			for(IControllerExtention extention : extensions) {
				extention.focusLost(this);
			}
		}
	}

	/**
	 * An extension added after the control is bound is attached immediately in phase 0. A null
	 * extension is ignored.
	 */
	public IController add(IControllerExtention extention) {
		if(extention==null) return this;
		if(this.extensions == null) this.extensions=new LinkedList<IControllerExtention>();
		this.extensions.add(extention);
		if(control!=null && extention instanceof AbstractControllerExtention) ((AbstractControllerExtention)extention).setControl(this,control,0);
		return this;
	}

	public IControllerExtention getExtension(Class<?> extension) {
		if(extensions!=null) {
			for(IControllerExtention ext : extensions) {
				// This returns the first extension in insertion order that is an instance of the
				// given class.
				if(extension.isInstance(ext)) return ext;
			}
		}
		return null;
	}

	public boolean hasExtension(String name) {
		if(extensions!=null) {
			for(IControllerExtention ext : extensions) {
				// The simple class name is compared exactly, so subclasses with different names do
				// not match.
				if(ext.getClass().getSimpleName().equals(name)) return true;
			}
		}
		return false;
	}

	/**
	 * Reads the value from the source.
	 * @return value the value 
	 */
	protected Object value() {
		return source != null ? source.getValue() : null;
	}
	
	/**
	 * Validates the value.
	 * @param value the value 
	 * @param updating true if GUI is currently updating
	 * @return the validation result
	 */
	protected IValidationResult validate(Object value,boolean updating) {
		// Passing updating=true sets flags 768 (512|256). Outside an update, 512 is set only when
		// the value differs from the stored one, so an unchanged value is validated without that
		// bit. A null result from the source is treated as valid.
		int flags=(updating ? 768 : 0) | (!updating && !Utils.equals(this.value, value) ? 512 : 0);
		return source != null ? ValidationResult.validOnNull(source.validate(value,flags)) : ValidationResult.OK;
	}

	/**
	 * Reads the markers.
	 * @return markers the markers 
	 */
	protected Markers markers() {
		return null;
	}

	/**
	 * Reads the enabled state.
	 * @param value the value
	 * @return enabled true if enabled
	 */
	protected boolean enabled(Object value) {
		// A disabled toolkit or any vetoing extension disables the controller. Without a source it
		// is disabled.
		if(tlk!=null && !tlk().isEnabled()) return false;
		if(extensions!=null) {
			for(IControllerExtention extension : extensions) {
				if(!extension.enabled(this)) return false;
			}
		}
		return source != null ? source.getEnabled() : false;
	}

	/**
	 * Returns if an item is enabled
	 * @param item the item
	 * @return true of the item is enabled
	 */
	protected boolean itemEnabled(Object item) {
		return true;
	}

	/**
	 * Returns if an item is locked
	 * @param item the item
	 * @return true of the item is locked
	 */
	protected boolean itemLocked(Object item) {
		return false;
	}

	/**
	 * Sets the value. This method is typically called from an editor or dialog etc.
	 * This method calls {@link #aboutToChangeValue(Object)} first. If accepted it calls {@link #handleUpdateControl(IElementEvent, boolean)}.
	 *
	 * @param value the value
	 */
	public final void setValue(Object value) {
		setValue(value,true,true,false,true);
	}

	/**
	 * Sets the value. This method is typically called from an editor or dialog etc.
	 * This method calls {@link #aboutToChangeValue(Object)} first. If accepted it calls {@link #handleUpdateControl(IElementEvent, boolean)}
	 * or {@link #handleUpdateExternal(IElementEvent, boolean)}.
	 *
	 * @param value the value
	 * @param controlUpdate true to update the control, false to update only the external part
	 */
	public final void setValue(Object value,boolean controlUpdate) {
		setValue(value,true,true,false,controlUpdate);
	}

	public final void setValue(Object value,boolean fireChange,boolean revertValue,boolean suppressChanged,boolean controlUpdate) {
		// Values pushed back by the control while it is being refreshed are ignored. This prevents
		// update loops between the control and the source.
		if(updating) return;
		// With revertValue, the incoming value is in external form and is reverted to internal
		// form. The raw argument is then kept as the converted form, so no second conversion is
		// needed.
		Object t=revertValue ? revert(value) : value;
		// Validation and the part's veto come first. A rejected value leaves value, converted and
		// the source untouched.
		if(aboutToChangeValue(t)) {
			this.value=t;
			this.converted=revertValue ? value : convert(value);
			// The source is changed before the control is refreshed, so the refresh shows the
			// stored state.
			if(!suppressChanged) changed(fireChange);
			if(!controlUpdate)  handleUpdateExternal(null,true);
			else handleUpdateControl(null,true);
		}
	}
	
	/**
	 * Revert the value from external representation to internal representation.
	 *
	 * @param value the value
	 * @return the object
	 */
	protected Object revert(Object value) {
		// Extensions are applied in insertion order. revert calls each extension's convert, and
		// convert below calls each extension's revert; the naming is swapped between the
		// controller and the extension.
		if(extensions!=null) {
			for(IControllerExtention extension : extensions) {
				value=extension.convert(this,value);
			}
		}
		return value;
	}

	/**
	 * Convert the value from internal representation to external representation.
	 *
	 * @param value the value
	 * @return the object
	 */
	protected Object convert(Object value) {
		if(extensions!=null) {
			for(IControllerExtention extension : extensions) {
				value=extension.revert(this,value);
			}
		}
		return value;
	}

	/**
	 * Gets the value.
	 *
	 * @return the value
	 */
	public final Object getValue() {
		return this.value;
	}

	/**
	 * Checks for value.
	 *
	 * @return true, if successful
	 */
	public final boolean hasValue() {
		return this.value!=null;
	}

	/**
	 * Gets the value as int.
	 * @return the value as int or 0
	 */
	@Override
	public int getValueAsInt() {
		return this.value instanceof Number ? ((Number)value).intValue() : 0;
	}

	/**
	 * Gets the value as boolean.
	 * @return the value as boolean or false
	 */
	@Override
	public boolean getValueAsBoolean() {
		return this.value instanceof Boolean ? (Boolean)value : false;
	}

	/**
	 * Gets the value as string.
	 *
	 * @return the value as string
	 */
	public final String getValueAsString() {
		return value!=null ? value.toString() : null;
	}

	/**
	 * Gets the value as string array.
	 * @return the strings
	 */
	public String[] getValueAsStrings() {
		return value instanceof String[] ? (String[])value : null;
	}

	/**
	 * Gets the value as byte array.
	 * @return the value as byte[]
	 */
	public byte[] getValueAsByteArray() {
		return value instanceof byte[] ? (byte[])value : null;
	}

	/**
	 * Gets the value as cell.
	 * @return the value as cell
	 */
	public ICell getValueAsCell() {
		return getValueAsCell(this.value);
	}

	/**
	 * Gets the value base element.
	 * @return the value base element
	 */
	@Override
	public IElement getValueBaseElement() {
		return getValueBaseCell();
	}

	/**
	 * Gets the value base cell.
	 *
	 * @return the value base cell
	 */
	public ICell getValueBaseCell() {
		return null;
	}

	/**
	 * Gets the value as cell.
	 *
	 * @param value the value
	 * @return the value as cell
	 */
	public ICell getValueAsCell(Object value) {
		return null;
	}

	/**
	 * Sets the enabled.
	 *
	 * @param enabled the new enabled
	 * @param updateNeeded the update needed
	 */
	public final void setEnabled(boolean enabled,boolean updateNeeded) {
		// This is ignored during an update, like setValue.
		if(updating) return;
		this.needUpdate=updateNeeded;
		this.enabled=enabled;
	}

	/**
	 * Checks if is enabled.
	 *
	 * @return true, if is enabled
	 */
	public final boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Gets the markers.
	 *
	 * @return the markers
	 */
	public Markers getMarkers() {
		return this.markers;
	}

	/**
	 * Gets the validation.
	 *
	 * @return the validation result
	 */
	public IValidationResult getValidation() {
		return validate(this.value,false);
	}

	/**
	 * Checks if is valid value.
	 * @param value the value
	 * @return true, if is valid value
	 */
	public boolean aboutToChangeValue(Object value) {
		IValidationResult result=validate(value,false);
		if(result!=null && !result.isValid()) return false;

		// The part can veto a value after validation has passed.
		if(part!=null && !part.aboutToChangeValue(this,value)) return false;

		return true;
	}

	public void changed(boolean fireChange) {
		// Failures while propagating are logged and not rethrown, so the caller's edit always
		// completes. One failing listener stops the ones that follow it.
		try {
			if(source!=null) source.changeValue(this.value,fireChange);
			if(part!=null) part.valueChanged(this,fireChange);
			if(extensions!=null) for(IControllerExtention extension : extensions) {
				extension.changed(this,fireChange);
			}
		} catch (Exception e) {
			SystemLog.error(e);
		}
	}

	/**
	 * Change the resources considering the reason
	 * @param reason the reason
	 */
	public void finalizeChange(int reason) {
		if(source!=null) source.finalizeChange(reason);
		// The part is always notified with fireChange true.
		if(part!=null) part.valueChanged(this, true);
	}

	public boolean isAffected(IElementEvent event) {
		// A null event means a full refresh. A completed load always affects every controller.
		if(event==null) return true;
		if(event instanceof ElementLoadEvent && ((ElementLoadEvent)event).isLoaded()) return true;
		if(source!=null && source.isAffected(event)) return true;
		if(extensions!=null) for(IControllerExtention extension : extensions) {
			if(extension.isAffected(event)) return true;
		}
		return false;
	}

	/**
	 * Marks the controller as needing an update.
	 */
	public void setUpdateRequired() {
		needUpdate=true;
	}

	/**
	 * Needs update.
	 *
	 * @param event the event
	 * @return true, if successful
	 */
	public boolean needsUpdate(IElementEvent event) {
		// Pending hints force an update, just like a pending content change.
		if(needUpdate || needHints) return true;
		if(extensions!=null) {
			for(IControllerExtention extension : extensions) {
				// An extension can request an update for an unchanged value; the first one that
				// does ends the check.
				if(extension.needsUpdate(this,value)) {
					needUpdate=true;
					break;
				}
			}
		}
		return needUpdate;
	}

	/**
	 * Reads value, markers and enabled state and flags an update if something changed.
	 */
	private void readContent() {
		Object value=value();
		Markers markers=markers();
		boolean enabled=enabled(value);

		// Value, markers and enabled are each compared against the cached copies, so an update is
		// flagged only on a real difference. needUpdate is never cleared here.
		if(!needUpdate && !equalsValue(this.value, value)) needUpdate=true;
		// Precedence makes this parse as (!needUpdate && this.markers!=null) ?
		// !this.markers.equals(markers) : this.markers!=markers. Once needUpdate is already true,
		// the else branch still runs and may set it true again, so the outcome is the same.
		if(!needUpdate && this.markers!=null ? !this.markers.equals(markers) : this.markers!=markers) needUpdate=true;
		if(!needUpdate && this.enabled!=enabled) needUpdate=true;
		// The cache is overwritten only when the subclass hook agrees. The converted form is
		// refreshed at the same time, so value and converted stay consistent.
		if(contentToBeChanged(value, markers, enabled)) {
			this.value=value;
			this.markers=markers;
			this.enabled=enabled;
			this.converted=convert(value);
		}
	}

	/**
	 * Content to be changed.
	 *
	 * @param value the value
	 * @param markers the markers
	 * @param enabled the enabled
	 * @return true, if successful
	 */
	protected boolean contentToBeChanged(Object value,Markers markers,boolean enabled) {
		return true;
	}

	/**
	 * Equals value.
	 *
	 * @param v1 the v1
	 * @param v2 the v2
	 * @return true, if successful
	 */
	protected boolean equalsValue(Object v1,Object v2) {
		return v1!=null ? v1.equals(v2) : v1==v2;
	}

	/**
	 * Connect it with the given resource.
	 *
	 * @param resource the resource
	 */
	public void connect(Object resource) {
		// needUpdate is only OR-ed, so connecting can never cancel a pending update.
		if(source!=null) needUpdate |= source.connect(resource);
	}

	/**
	 * Connect it with the given resource and update the controller completely if needed.
	 *
	 * @param resource the resource
	 * @param event the event
	 * @param deferred the deferred
	 */
	public final void update(Object resource,IElementEvent event,boolean deferred) {
		connect(resource);
		update(event,deferred);
	}

	public final void update(IElementEvent event,boolean deferred) {
		readContent();
		if(needsUpdate(event)) updateControl(event, deferred);
	}

	/**
	 * Update the whole content.
	 * 
	 * @param deferred the deferred
	 */
	public final void update(boolean deferred) {
		readContent();
		if(needsUpdate(null)) updateControl(null, deferred);
	}

	/**
	 * Update the whole content.
	 * 
	 * @param deferred the deferred
	 */
	public void updateControl(boolean deferred) {
		try {
			handleUpdateControl(null, deferred);
		} finally {
			// needUpdate is cleared even if the update failed, so a broken control is not retried
			// on every event.
			needUpdate=false;
		}
	}

	public void updateControl(IElementEvent event,boolean deferred) {
		try {
			handleUpdateControl(event, deferred);
		} finally {
			needUpdate=false;
		}
	}

	public void updateEnable(boolean deferred) {
		try {
			boolean enabled=enabled(value);
			// Enabled is re-read outside readContent, so only the enable state is refreshed and
			// not the value.
			if(!needUpdate && this.enabled!=enabled) needUpdate=true;
			this.enabled=enabled;
			if(needsUpdate(null)) handleUpdateEnable(deferred);
		} finally {
			needUpdate=false;
		}
	}

	public void updateTheme(boolean deferred) {
		handleUpdateTheme(deferred);
	}
	
	/**
	 * Updates the hints.
	 * @param deferred the deferred
	 */
	public void updateHints(boolean deferred) {
		handleUpdateHints(deferred);
	}

	/**
	 * Handle update control.
	 *
	 * @param event the event
	 * @param deferred the deferred
	 */
	protected void handleUpdateControl(IElementEvent event,boolean deferred) {
		// The updating flag blocks setValue and setEnabled while the control is being filled. It
		// is reset in finally even when a step throws.
		updating=true;
		try {
			// The draw need is checked before the content changes, because checkDraw asks the
			// control whether it must be redrawn.
			checkDraw(deferred);
			doUpdatePre(event);
			doUpdateControl(event);
			if(extensions!=null) for(IControllerExtention extension : extensions) {
				extension.updateControl(this,converted,enabled,markers);
			}
			doUpdatePost(event);
			doUpdateExternal(event);
			// Hints are retried on every update until doUpdateHints reports success.
			if(needHints) needHints=!doUpdateHints();
		} catch (Exception e) {
			SystemLog.error(e);
		} finally {
			try {
				updating=false;
			} catch (Exception e) {
				SystemLog.error(e);
			}
		}
	}

	/**
	 * Handle update enable.
	 * @param deferred the deferred
	 */
	protected void handleUpdateEnable(boolean deferred) {
		updating=true;
		try {
			checkDraw(deferred);
			doUpdateEnable();
		} catch (Exception e) {
			SystemLog.error(e);
		} finally {
			try {
				updating=false;
			} catch (Exception e) {
				SystemLog.error(e);
			}
		}
	}

	/**
	 * Handle update theme.
	 * @param deferred the deferred
	 */
	protected void handleUpdateTheme(boolean deferred) {
		updating=true;
		try {
			checkDraw(deferred);
			// This nests handleUpdateControl inside the theme update. The inner finally clears
			// updating before the outer finally does.
			if(doUpdateTheme()) handleUpdateControl(null,deferred);
		} catch (Exception e) {
			SystemLog.error(e);
		} finally {
			try {
				updating=false;
			} catch (Exception e) {
				SystemLog.error(e);
			}
		}
	}

	/**
	 * Handle update external.
	 *
	 * @param event the event
	 * @param deferred the deferred
	 */
	protected void handleUpdateExternal(IElementEvent event,boolean deferred) {
		updating=true;
		try {
			checkDraw(deferred);
			doUpdateExternal(event);
		} catch (Exception e) {
			SystemLog.error(e);
		} finally {
			try {
				updating=false;
			} catch (Exception e) {
				SystemLog.error(e);
			}
		}
	}

	/**
	 * Handle update hints.
	 * @param deferred the deferred
	 */
	protected void handleUpdateHints(boolean deferred) {
		updating=true;
		try {
			checkDraw(deferred);
			needHints=!doUpdateHints();
			if(extensions!=null) {
				for(IControllerExtention extension : extensions) {
					extension.updateHints(this);
				}
			}
		} catch (Exception e) {
			SystemLog.error(e);
		} finally {
			try {
				updating=false;
			} catch (Exception e) {
				SystemLog.error(e);
			}
		}
	}
	/**
	 * Do update pre.
	 * @param event the event
	 */
	protected void doUpdatePre(IElementEvent event) {
	}
	
	/**
	 * Update the content of the control. See {@link #update(boolean)}
	 */
	protected void doUpdateControl(IElementEvent event) {
		// to be implemented for specific controller
	}

	/**
	 * Do update post.
	 * @param event the event
	 */
	protected void doUpdatePost(IElementEvent event) {
	}
	
	/**
	 * Update external part of the controller w/o control. See {@link #setValue(Object, boolean)}
	 */
	protected void doUpdateExternal(IElementEvent event) {
		// to be implemented for specific controller
	}

	/**
	 * Update the enabled state of the control. See {@link #updateEnable(boolean)}
	 */
	protected void doUpdateEnable() {
		access((control)->control.setEnabled(enabled));
	}

	/**
	 * Update the control according to a possibly new theme. See {@link #updateTheme(boolean)}
	 *
	 * @return true if the control content shall be updated afterwards
	 */
	protected boolean doUpdateTheme() {
		return false;
	}
	
	/**
	 * Update the hints of the control. See {@link #updateHints(boolean)}
	 *
	 * @return true, if successful
	 */
	protected boolean doUpdateHints() {
		return true;
	}
	
	public boolean isUpdating() {
		return updating;
	}

	/**
	 * Check draw.
	 *
	 * @param deferred the deferred
	 */
	protected void checkDraw(boolean deferred) {
		if(!needToBeDrawn && !deferred) {
			// Once set, needToBeDrawn stays set until draw() consumes it. Deferred updates skip
			// this check.
			if(access(false,ITlkControl::checkDraw)) needToBeDrawn=true;
		}
	}

	/**
	 * Draw.
	 */
	public void draw() {
		if(needToBeDrawn) {
			// The flag is cleared before drawing, so a redraw request made during draw is not
			// lost.
			needToBeDrawn=false;
			access((control)->control.draw());
		}
	}
	
	/**
	 * Api for the controllers
	 */
	public IController initDragSupport(int operations, IControllerDragListener listener) {
		
		access(control->{
			control.setDrag(operations,new ITlkControl.IDragListener() {
				@Override
				public void handleStart(String type,Object...args) {
					// The drag state is static, so a drop listener on another controller can
					// recognise a drag started here by its type string.
					currentDrag=type;
					currentDragOperations=operations;
					currentDragData=getDragData(type,args);
					handleDragStart(type,args);
				};
				@Override
				public void handleEnd() {
					currentDrag=null;
					currentDragData=null;
					handleDragEnd();
				}
			});
		});
		
		return this;
	}

	/**
	 * Handle drag start.
	 *
	 * @param type the type
	 * @param args the args
	 */
	protected void handleDragStart(String type, Object... args) {
	}

	/**
	 * Collects the data of the current selection for dragging.
	 *
	 * @param type the type
	 * @param args the args
	 * @return the drag data
	 */
	protected DndData getDragData(String type, Object... args) {
		DndData data=new DndData();
		// A list is stored only when it is non-empty. A null list later means "not offered", which
		// getTypes relies on.
		data.elements=!getSelectedElements().isEmpty() ? getSelectedElements() : null;
		data.objects=!getSelectedObjects().isEmpty() ? getSelectedObjects() : null;
		data.text=getSelectedText();
		return data;
	}
	
	/**
	 * Handle drag end.
	 */
	protected void handleDragEnd() {
	}

	/**
	 * Api for the controller
	 */
	public IController initDropSupport(int operations, IControllerDropListener listener) {
		
		access(control->{
			control.setDrop(operations,new ITlkControl.IDropListener() {
				protected String currentDrop; 
				protected int currentDropOperations;
				protected DndData currentDropData;
				protected Object currentDropItem;
				protected int currentDropValidation;

				@Override
				public void handleEnter(String type,int types) {
					// allow everything from same container or external (empty type)
					if(currentDrag!=null && currentDrag.equals(type)) {
						currentDrop=type;
						currentDropOperations=operations & currentDragOperations; // allow to decrease operations 
						currentDropData = currentDragData;
					} else if(type==null || type.equals("xternal")) {
						currentDrop="xternal";
						currentDropOperations=operations;
						currentDropData = DndData.dummyFrom(types);
					}
				}

				@Override
				public void handleOver(Object item, int kind, int operationProposal,  ITlkControl.IDropValidationListener listener) {
					
					// Each proposed bit (1 copy, 2 move, 4 link) is validated separately, and the
					// accepted ones are OR-ed. For example, proposal 3 with copy allowed and move
					// rejected yields 1.
					int operation=operationProposal & currentDropOperations;
					currentDropItem=getDropItem(item,kind,operation);
					currentDropValidation=0;
					// operations: 1 copy, 2 move, 4 link
					currentDropValidation |= (operation & 1) !=0 ? validateDrop(currentDropItem, kind, 1, currentDropData) : 0;
					currentDropValidation |= (operation & 2) !=0 ? validateDrop(currentDropItem, kind, 2, currentDropData) : 0;
					currentDropValidation |= (operation & 4) !=0 ? validateDrop(currentDropItem, kind, 4, currentDropData) : 0;
					
					listener.setValidation(currentDropValidation);
				}

				@Override
				public void handleDrop(Object item, int kind, int operation, Object... targetData) {
					if(operation!=0) {
						// The real payload replaces the placeholders only at drop time, when the
						// target data is available.
						currentDropData=getDropData(currentDropData,targetData);
						performDrop(currentDropItem, kind, operation,currentDropData);
					}
					currentDrop=null;
				}
				
				@Override
				public void handleLeave() {
					currentDrop=null;
				}
			});
		});
		
		return this;
	}

	/**
	 * Gets the drop data.
	 *
	 * @param data the data
	 * @param targetData the target data
	 * @return the drop data
	 */
	protected DndData getDropData(DndData data,Object... targetData) {
		if(targetData!=null) {
			// targetData slots 3 to 6 hold text, html, a single uri and an image. A missing or
			// non-string slot keeps the earlier value.
			data.text=targetData.length>3 && targetData[3] instanceof String ? (String) targetData[3] : data.text;
			data.html=targetData.length>4 && targetData[4] instanceof String ? (String) targetData[4] : data.html;
			data.uris=targetData.length>5 && targetData[5] instanceof String ? Arrays.asList((String) targetData[5]) : data.uris;
			data.image=targetData.length>6 && targetData[6] instanceof String ? (String) targetData[6] : data.image;
		}
		return data;
	}

	/**
	 * Drop item for controller.
	 *
	 * @param item the item
	 * @param kind the kind
	 * @param operation the operation
	 * @return the object
	 */
	protected Object getDropItem(Object item, int kind, int operation) {
		return null;
	}

	/**
	 * Dnd data.
	 */
	public static class DndData {

		/** The elements. */
		public List<? extends IElement> elements;
		
		/** The objects. */
		public List<? extends Object> objects;

		/** The text. */
		public String text;

		/** The html. */
		public String html;
		
		/** The uris. */
		public List<String> uris;

		/** The image. */
		public String image;

		/**
		 * Dummy from.
		 *
		 * @param types the types
		 * @return the dnd data
		 */
		public static DndData dummyFrom(int types) {
			DndData data=new DndData();
			// The placeholders exist only so that getTypes reports which kinds an external drag
			// carries before the real data arrives.
			data.text=(types & 4 ) != 0 ? "dummy" : null;
			data.html=(types & 8 ) != 0 ? "dummy" : null;
			data.uris=(types & 0x10 ) != 0 ? Arrays.asList("file://dummy") : null;
			data.image=(types & 0x20 ) != 0 ? "dummy" : null;
			return data;
		}

		/**
		 * Gets the types.
		 *
		 * @return the types
		 */
		public int getTypes() {
			// Bits: 1 elements, 2 objects, 4 text, 8 html, 16 uris. The image contributes 6, which
			// overlaps the objects and text bits, and the instancer lookups match that same value
			// 6.
			return ( elements!=null ? 1 : 0 )
					| ( objects!=null ? 2 : 0 )
					| ( text!=null ? 4 : 0 )
					| ( html!=null ? 8 : 0 )
					| ( uris!=null ?  16 : 0 )
					| ( image!=null ?  6 : 0 );
		}
	}

	/**
	 * Perform drop.
	 *
	 * @param dropItem the drop item
	 * @param kind the kind
	 * @param operation the operation
	 * @param data the data
	 * @return the performed operation or 0
	 */
	public int performDrop(Object dropItem, int kind, int operation, DndData data) {

		boolean reparent=false;
		IInstancer newInstancer=null;
		
		IElement target=Elements.getElement(dropItem);
		// A drop needs a bound target element and data, otherwise nothing is performed.
		if(target==null || !target.isBound() || data ==null) return 0;

		// prepare and analyze (kind 1: before, 3: after)
		int idx=-1;
		// Zones 1 (before) and 3 (after) insert into the target's container at the target's index.
		// After means index+1; for example, a target at 2 gives 3.
		if(kind==1 || kind==3) {
			 idx=target.getContainer().indexOf(target);
			 target=target.getContainer();
			 if(idx>=0 && kind==3) idx+=1;
		}
		// Copy checks that the container accepts the elements. Link looks for the first sourced
		// instancer for an accepted child type that can build a new cell from the payload. Move
		// also rejects dependent elements and dropping onto one of the moved elements.
		if(operation==1 && !Utils.isEmpty(data.elements)) {
			if(!Elements.allowsAdd(target,data.elements)) return 0;
			
		} else if(operation==4)  { 
			if(target.isCell()) {
				String[] acceptedCellTypes=target.asCell().getDynamicChildTypes();
				List<? extends IInstancer> instancers= Elements.instancers.getAllWithTypes(acceptedCellTypes);
				int types=data.getTypes();
				OUTER: for(IInstancer candidate : instancers) {
					if(candidate instanceof ISourcedInstancer && ((ISourcedInstancer)candidate).supportsSources(types)) {
						// Payload kinds are tried in a fixed order, elements first, and the first
						// instancer that accepts one wins.
						if((types&1)!=0 && ((ISourcedInstancer)candidate).supportsSource(1,data.elements)) newInstancer=((ISourcedInstancer)candidate).forSource(1,data.elements);
						else if((types&2)!=0 && ((ISourcedInstancer)candidate).supportsSource(2,data.objects)) newInstancer=((ISourcedInstancer)candidate).forSource(2,data.objects);
						else if((types&4)!=0 && ((ISourcedInstancer)candidate).supportsSource(4,data.text)) newInstancer=((ISourcedInstancer)candidate).forSource(4,data.text);
						else if((types&8)!=0 && ((ISourcedInstancer)candidate).supportsSource(8,data.html)) newInstancer=((ISourcedInstancer)candidate).forSource(8,data.html);
						else if((types&0x10)!=0 && ((ISourcedInstancer)candidate).supportsSource(16,data.uris)) newInstancer=((ISourcedInstancer)candidate).forSource(16,data.uris);
						else if((types&6)!=0 && ((ISourcedInstancer)candidate).supportsSource(6,data.image)) newInstancer=((ISourcedInstancer)candidate).forSource(6,data.image);
						if(newInstancer!=null) {
							break OUTER;
						}
					}
				}
			}
			if(newInstancer==null) return 0;
			
		} else if(operation==2 && !Utils.isEmpty(data.elements)) {
			if(!Elements.allowsMove(target,data.elements)) return 0;
			if(!Elements.doNotDepend(data.elements) || Elements.isOneOf(target, data.elements)) return 0;
			// Moving within the same container is allowed only as a reorder to an explicit index.
			if(Elements.isContainerOf(target, data.elements, true)) {
				if(!Elements.isContainerOf(target, data.elements, false)) return 0;
				else if(idx==-1) return 0;
				else reparent=true;
			}
		}
		
		// create modifiers
		List<IElementModifier> modifiers=new ArrayList<>();
		// A new instancer-created cell is either appended or inserted at idx.
		if(newInstancer!=null && idx==-1) {
			IElementModifier modifier = newInstancer.createAddModifier(newInstancer.getDefaultId(), target, null);
			if(modifier!=null) modifiers.add(modifier);
		} else if(newInstancer!=null && idx!=-1) {
			IElementModifier modifier = newInstancer.createInsertModifier(newInstancer.getDefaultId(), target, null,idx);
			if(modifier!=null) modifiers.add(modifier);
		} else if(!Utils.isEmpty(data.elements)) {
			// Non-short-circuit & is used, but both operands are plain booleans, so the result is
			// the same as &&.
			if((idx==-1 & !reparent)) modifiers.add(ElementHierarchyModifier.add(target, data.elements,null));
			else if((idx>=0 & !reparent)) modifiers.add(ElementHierarchyModifier.insert(target, data.elements,idx,null));
			else if(reparent) modifiers.add(ElementHierarchyModifier.reorder(target, data.elements,idx));
			// A move that is not a reorder adds the elements to the target and removes them from
			// each original container, as one batch.
			if(operation==2 && !reparent) {
				for(IElement parent : Elements.extractContainerSet(data.elements)) {
					modifiers.add(ElementHierarchyModifier.remove(parent, Elements.extractWithContainer(data.elements, parent)));
				}
			}
		}
		
		// apply
		if(modifiers.isEmpty()) return 0;
		// All modifiers are applied together in one part apply call. The requested operation is
		// returned as the performed one.
		part.apply(null, null, null, null, true, null, modifiers.toArray(new IElementModifier[modifiers.size()]));
		return operation;
	}

	/**
	 * Validates the drop.
	 *
	 * @param dropItem the drop item
	 * @param dropZone the drop zone
	 * @param operation the operation
	 * @param data the data
	 * @return the operation if accepted, 0 otherwise
	 */
	public int validateDrop(Object dropItem,int dropZone,int operation, DndData data) {
		
		int idx=-1;
		IElement target=Elements.getElement(dropItem);
		if(target==null || !target.isBound() || data ==null) return 0;

		// drop zone 1: before, 3: after
		if(dropZone==1 || dropZone==3) {
			// Unlike performDrop, this rejects a target that is not in its container, and requires
			// the container to be a bound cell.
			idx=target.getContainer().indexOf(target);
			if(idx==-1) return 0;
			if(idx>=0 && dropZone==3) idx+=1;
			target=target.getContainer();
			if(target==null || !target.isBound() || !target.isCell()) return 0;
		}
		// Zone 0 is never a valid drop position.
		if(dropZone==0) return 0;
		
		if(operation==1 && !Utils.isEmpty(data.elements)) {
			if(!Elements.allowsAdd(target,data.elements)) return 0;
			
		} else if(operation==4)  { 
			int type=0;
			if(target.isCell()) {
				String[] acceptedCellTypes=target.asCell().getDynamicChildTypes();
				List<? extends IInstancer> instancers= Elements.instancers.getAllWithTypes(acceptedCellTypes);
				int types=data.getTypes();
				OUTER: for(IInstancer candidate : instancers) {
					if(candidate instanceof ISourcedInstancer && ((ISourcedInstancer)candidate).supportsSources(types)) {
						// Any payload kind one instancer can consume makes linking possible.
						// Dropping the target onto itself is refused below.
						type |= ( (types&1)!=0 && ((ISourcedInstancer)candidate).supportsSource(1,data.elements) ) ? 1 : 0;
						type |= ( (types&2)!=0 && ((ISourcedInstancer)candidate).supportsSource(2,data.objects) ) ? 1 : 0;
						type |= ( (types&4)!=0 && ((ISourcedInstancer)candidate).supportsSource(4,data.text) ) ? 1 : 0;
						type |= ( (types&8)!=0 && ((ISourcedInstancer)candidate).supportsSource(8,data.html) ) ? 1 : 0;
						type |= ( (types&0x10)!=0 && ((ISourcedInstancer)candidate).supportsSource(16,data.uris) ) ? 1 : 0;
						type |= ( (types&6)!=0 && ((ISourcedInstancer)candidate).supportsSource(6,data.image) ) ? 1 : 0;
						if(type!=0) {
							break OUTER;
						}
					}
				}
			}
			if(type==0) return 0;
			if(!Utils.isEmpty(data.elements)) {
				for(IElement element : data.elements) {
					if(element==target) return 0;
				}
			}
	
		} else if(operation==2 && !Utils.isEmpty(data.elements)) {
			if(!Elements.allowsMove(target,data.elements)) return 0;
			if(!Elements.doNotDepend(data.elements) || Elements.isOneOf(target, data.elements)) return 0;
			// For a reorder inside the same container, positions at or directly after a moved
			// element are rejected because they would not change the order.
			if(Elements.isContainerOf(target, data.elements, true)) {
				if(!Elements.isContainerOf(target, data.elements, false)) return 0;
				else if(idx==-1) return 0;
				else {
					int check=idx;
					for(IElement element : data.elements){
						if(target.indexOf(element)==check || target.indexOf(element)==check-1 ) return 0;
					}
					check++;
				}
			}
		} else return 0;
		return operation;
	}

	/**
	 * Sets the hint domain.
	 *
	 * @param hintDomain the new hint domain
	 * @return the controller
	 */
	public IController setHintDomain(int hintDomain) {
		if(source!=null)  source.setHintDomain(hintDomain);
		return this;
	}
	
	/**
	 * Checks for hint.
	 *
	 * @param hint the hint
	 * @return true, if successful
	 */
	public boolean hasHint(String hint) {
		return source!=null ? source.hasHint(hint) : false;
	}

	/**
	 * Gets the hint.
	 *
	 * @param hint the hint
	 * @return the hint
	 */
	public String getHint(String hint) {
		return source!= null ? source.getHint(hint) : null;
	}

	/**
	 * Clears the hint.
	 *
	 * @param hint the hint
	 */
	public void clearHint(String hint) {
		if(source!=null)  {
			source.clearHint(hint);
			part.hintChanged(this, hint, null);
		}
	}

	/**
	 * Sets the hint.
	 *
	 * @param hint the hint
	 * @param value the value
	 */
	public void setHint(String hint,String value) {
		if(source!=null)  {
			source.setHint(hint, value);
			part.hintChanged(this, hint, value);
		}
	}

	/**
	 * Sets the cell value.
	 *
	 * @param property the cell
	 * @param value the value
	 * @param updateNeeded true if update of controller is needed outside
	 */
	public final void setCellValue(String property,Object value,boolean updateNeeded) {
		if(source!=null) source.setCellValue(property, value);
		// The update flag is only OR-ed, so a pending update is never cancelled here.
		this.needUpdate |= updateNeeded;
	}

	/**
	 * Sets the cell value.
	 *
	 * @param cell the cell
	 * @param property the property
	 * @param value the value
	 * @param updateNeeded the update needed
	 */
	public final void setCellValue(ICell cell,String property,Object value,boolean updateNeeded) {
		if(source!=null) source.setCellValue(cell, property, value);
		this.needUpdate |= updateNeeded;
	}

	/**
	 * Sets the cell value.
	 *
	 * @param cells the cells
	 * @param cellType the cell type
	 * @param property the property
	 * @param value the value
	 * @param updateNeeded the update needed
	 */
	public final void setCellValues(List<ICell> cells,Class<? extends ICell> cellType, String property,Object value,boolean updateNeeded) {
		if(source!=null) source.setCellValues(cells,cellType,property, value);
		this.needUpdate |= updateNeeded;
	}

	/**
	 * Sets the cell value.
	 *
	 * @param field the field
	 * @param value the value
	 * @param updateNeeded true if update of controller is needed outside
	 */
	public final void setCellValue(Field field, Object value,boolean updateNeeded) {
		if(source!=null) source.setCellValue(field, value);
		this.needUpdate |= updateNeeded;
	}

	/**
	 * Sets the cell value.
	 *
	 * @param cell the cell
	 * @param field the field
	 * @param value the value
	 * @param updateNeeded the update needed
	 */
	public final void setCellValue(ICell cell,Field field, Object value,boolean updateNeeded) {
		if(source!=null) source.setCellValue(cell, field, value);
		this.needUpdate |= updateNeeded;
	}

	/**
	 * Sets the cell value.
	 *
	 * @param cells the cells
	 * @param field the field
	 * @param value the value
	 * @param updateNeeded the update needed
	 */
	public final void setCellValues(List<ICell> cells,Field field,Object value,boolean updateNeeded) {
		if(source!=null) source.setCellValues(cells, field, value);
		this.needUpdate |= updateNeeded;
	}

	/**
	 * Sets the cell value.
	 * @param cell the cell
	 * @param values the values
	 * @param updateNeeded the update needed
	 */
	public final void setCellValues(ICell cell, Map<Object,Object> values,boolean updateNeeded) {
		// This does not check source for null, unlike the other setters.
		this.source.setCellValues(cell,values);
		this.needUpdate |= updateNeeded;
	}

	/**
	 * Gets the cell value. 
	 *
	 * @param <T> the generic type
	 * @param property the property
	 * @param type the type
	 * @return the cell value
	 */
	public <T> T getCellValue(String property, Class<T> type) {
		return source!=null ? source.getCellValue(property, type) : null;
	}

	/**
	 * Gets the cell value as int. 
	 *
	 * @param property the property
	 * @return the cell value as int
	 */
	public int getCellValueAsInt(String property) {
		return source!=null ? source.getCellValueAsInt(property) : 0;
	}

	/**
	 * Gets the cell value as boolean. 
	 *
	 * @param property the property
	 * @return the cell value as boolean
	 */
	public boolean getCellValueAsBoolean(String property) {
		return source!=null ? source.getCellValueAsBoolean(property) : false;
	}

	/**
	 * Gets the cell value as string.
	 *
	 * @param property the property
	 * @return the cell value as string
	 */
	public String getCellValueAsString(String property) {
		return source!=null ? source.getCellValueAsString(property) : null;
	}

	/**
	 * Gets the cell value.
	 *
	 * @param cell the cell
	 * @param property the property
	 * @param type the type
	 * @return the cell value
	 */
	public Object getCellValue(ICell cell, String property, Class<?> type) {
		return source!=null ? source.getCellValue(cell, property, type) : null;
	}
	
	/**
	 * Gets the cell value as int.
	 *
	 * @param cell the cell
	 * @param property the property
	 * @return the cell value as int
	 */
	public int getCellValueAsInt(ICell cell, String property) {
		return source!=null ? source.getCellValueAsInt(cell,property) : 0;
	}
	
	/**
	 * Gets the cell value as boolean.
	 *
	 * @param cell the cell
	 * @param property the property
	 * @return the cell value as boolean
	 */
	public boolean getCellValueAsBoolean(ICell cell, String property) {
		return source!=null ? source.getCellValueAsBoolean(cell,property) : false;
	}
	
	/**
	 * Gets the cell value as string.
	 *
	 * @param cell the cell
	 * @param property the property
	 * @return the cell value as string
	 */
	public String getCellValueAsString(ICell cell, String property) {
		return source!=null ? source.getCellValueAsString(cell,property) : null;
	}

	/**
	 * Gets the cells value. 
	 *
	 * @param <T> the generic type
	 * @param property the property
	 * @param type the type
	 * @return the cells value
	 */
	public <T> T getCellsValue(String property, Class<T> type) {
		return source!=null ? source.getCellsValue(property, type) : null;
	}

	/**
	 * Sets the cells value. 
	 *
	 * @param property the property
	 * @param value the value
	 * @param updateNeeded the update needed
	 */
	public void setCellsValue(String property, Object value,boolean updateNeeded) {
		if(source!=null) source.setCellsValue(property, value);
		this.needUpdate |= updateNeeded;
	}

	@Override
	public ITlkControlProvider getHoverControls() {
		if(extensions!=null) {
			for(IControllerExtention extension : extensions) {
				ITlkControlProvider provider;
				// The first extension in insertion order that returns a provider wins.
				if((provider=extension.getHoverControls(this))!=null) return provider;
			}
		}
		return null;
	}

	@Override
	public Object getHoverValue() {
		if(extensions!=null) {
			for(IControllerExtention extension : extensions) {
				Object value;
				if((value=extension.getHoverValue(this))!=null) return value;
			}
		}
		return null;
	}

	@Override
	public boolean hasHoverValue() {
		return getHoverValue()!=null;
	}

	/**
	 * Gets the types of the current selection.
	 *
	 * @return the selection types
	 */
	public int getSelectionTypes() {
		return 0;
	}
	
	public boolean hasSelection() {
		return hasSelection(getSelectionTypes());
	}
	
	/**
	 * Checks for selection.
	 *
	 * @param types the types
	 * @return true, if successful
	 */
	public boolean hasSelection(int types) {
		// The requested types must be supported and actually selected. Bits: 1 text, 2 text1D, 4
		// text2D, 8 elements, 16 ranges, 32 image, 64 objects. These differ from the drag-and-drop
		// bits.
		if((getSelectionTypes() & types) == 0) return false;
		if(0 != (types&1) && (!getSelectedText().isEmpty())) return true;				// text
		if(0 != (types&2) && (getSelectedText1D().length > 0)) return true;			// text 1D
		if(0 != (types&4) && (getSelectedText2D().length > 0)) return true;			// text 2D
		if(0 != (types&8) && (!getSelectedElements().isEmpty())) return true;			// elements
		if(0 != (types&0x10) && (!getSelectedRanges().isEmpty())) return true;		// ranges
		if(0 != (types&0x20) && (getSelectedImage()!=null)) return true;				// image
		if(0 != (types&0x40 ) && (getSelectedObjects().size() > 0)) return true;		// objects
		return false;
	}

	/**
	 * Returns the selected objects.
	 *
	 * @return the selected objects
	 */
	public List<Object> getSelectedObjects() {
		return EMPTY_SELECTION_OBJECTS;
	}
	
	/**
	 * Returns the selected cells.
	 *
	 * @return the selected cells
	 */
	public List<ICell> getSelectedCells() {
		return EMPTY_SELECTION_CELLS;
	}
	
	/**
	 * Returns the selected elements.
	 *
	 * @return the selected elements
	 */
	public List<? extends IElement> getSelectedElements() {
		return getSelectedCells();
	}
	
	/**
	 * Gets the selected text 1D.
	 *
	 * @return the selected text 1D
	 */
	public String[] getSelectedText1D() {
		return EMPTY_SELECTION_TEXT1D;
	}
	
	/**
	 * Gets the selected text 2D.
	 *
	 * @return the selected text 2D
	 */
	public String[][] getSelectedText2D() {
		return EMPTY_SELECTION_TEXT2D;
	}

	/**
	 * Gets the ranges.
	 *
	 * @return the ranges
	 */
	public Ranges getSelectedRanges() {
		return EMPTY_SELECTION_RANGES;
	}

	/**
	 * Gets the selection as text.
	 * @return the selection
	 */
	public String getSelectedText() {
		String[][] data=getSelectedText2D();
		// 2D text takes precedence over 1D text. Both are rendered as CSV, and an empty selection
		// gives "".
		if(data.length>0) return new CsvText(data).toString();
		String[] lines=getSelectedText1D();
		if(lines.length>0) return new CsvText(lines,true).toString();
		return "";
	}

	/**
	 * Returns the selection as image data
	 * @return the image data
	 */
	public byte[] getSelectedImage() {
		return EMPTY_SELECTION_IMAGE;
	}
	
	/**
	 * Gets the selection controls.
	 *
	 * @return the selection controls
	 */
	public ITlkControlProvider getSelectionControls() {
		if(extensions!=null) {
			for(IControllerExtention extension : extensions) {
				ITlkControlProvider provider;
				if((provider=extension.getSelectionControls(this))!=null) return provider;
			}
		}
		return null;
	}

	/**
	 * This method is called from controller upon selection change.
	 * It triggers {@link ITlkPart#selectionChanged(IController)}.
	 */
	protected void onSelectionChanged() {
		if(part!=null) part.selectionChanged(this);
	}

	/**
	 * Performs the execution on the selected items.
	 * If the given commandId is null and the selection types contain elements, {@link #doExecute(String, String, int, Object)} is called.
	 * If extensions are available they will be called by {@link IControllerExtention#execute(IController, String, Object)}.
	 *
	 * @param commandId the command id
	 * @param data the data
	 */
	public void execute(String commandId,Object data) {
		// With no command id and an element selection, execution opens the edit dialog through
		// doExecute.
		if(commandId==null && (getSelectionTypes() & 8)!=0) doExecute(null,null,0,this);
		if(extensions!=null) {
			for(IControllerExtention extension : extensions) {
				extension.execute(this,commandId, data);
			}
		}
	}

	/**
	 * Perform a command or returns the evaluation if supported for the given reason. 
	 *
	 * @param commandId the command id
	 * @param commandText the command text
	 * @param menuId the menu id
	 * @param reason the reason (5 for evaluation)
	 * @param data custom data
	 * @return the object
	 */
	@Override
	public Object command(String commandId,String commandText,String menuId,int reason,Object data) {
		if(extensions!=null) {
			for(IControllerExtention extension : extensions) {
				Object r=extension.command(this, commandId,commandText, reason, data);
				// Reason 5 is evaluation: an extension claims a command only by returning
				// Boolean.TRUE. Otherwise any non-null result ends the dispatch.
				if((reason==5 && r==Boolean.TRUE) || (reason!=5 && r!=null)) return r;
			}
		}

		final Commands cmdId=Commands.fromCommandId(commandId);
		if(cmdId!=null) {
			switch(cmdId) {
				// During evaluation the switch only breaks. A known command then evaluates to true
				// and an unknown one to null, without calling the handler.
				case Copy		: if(reason!=5) return doEditCopy(							commandText,menuId, reason, data);else break;		
				case Cut		: if(reason!=5) return doEditCut(							commandText,menuId, reason, data);else break;		
				case Paste		: if(reason!=5) return doEditPaste(							commandText,menuId, reason, data);else break;		
				case Delete  	: if(reason!=5) return doEditDelete(						commandText,menuId, reason, data);else break;
				case SelectAll 	: if(reason!=5) return doEditSelectAll(						commandText,menuId, reason, data);else break;
				case Rename		: if(reason!=5) return doEditRename(  						commandText,menuId, reason, data);else break;
				case Print		: if(reason!=5) return doPrint(								commandText,menuId, reason, data);else break;
				case FindReplace: if(reason!=5) return doEditFindReplace(					commandText,menuId, reason, data);else break;		
				case FindNext   : if(reason!=5) return doEditFindNext(						commandText,menuId, reason, data);else break;		
				case FindPrevious   : if(reason!=5) return doEditFindPrevious(				commandText,menuId, reason, data);else break;		
				case MarkerDeleteAll: if(reason!=5) return doMarkerDeleteAll(				commandText,menuId, reason, data);else break;
				case OverwriteModeToggle: if(reason!=5) return doOverwriteModeToggle(		commandText,menuId, reason, data);else break;
				case Up			: if(reason!=5) return doUp(								commandText,menuId, reason, data);else break;		
				case Down		: if(reason!=5) return doDown(								commandText,menuId, reason, data);else break;		
				case Open		: if(reason!=5) return doOpen(								commandText,menuId, reason, data);else break;
				case Edit		: if(reason!=5) return doEdit(								commandText,menuId, reason, data);else break;
				case Execute	: if(reason!=5) return doExecute(							commandText,menuId, reason, data);else break;
				case AddNew		: if(reason!=5) return doAddNew(							commandText,menuId, reason, data);else break;
				case InsertNew  : if(reason!=5) return doInsertNew(							commandText,menuId, reason, data);else break;
				case Clone		: if(reason!=5) return doClone(								commandText,menuId, reason, data);else break;
				case Select		: if(reason!=5) return doSelect(							commandText,menuId, reason, data);else break;
				case Defaults	: if(reason!=5) return doDefaults(							commandText,menuId, reason, data);else break;
				case ShowIn		: if(reason!=5) return doShowIn(								commandText,menuId, reason, data);else break;
				case Into		: if(reason!=5) return doInto(								commandText,menuId, reason, data);else break;
				case Out		: if(reason!=5) return doOut(								commandText,menuId, reason, data);else break;
				default			:
					if(reason==5) return null;
					break;
			}
			
			if(reason==5) return true;
		}
		return null;
	}
	
	
	/**
	 * Allow modification.
	 *
	 * @param command the command
	 * @param commandId the command id
	 * @param text the command text
	 * @param data the data
	 * @return true, if successful
	 */
	protected boolean allowModification(Commands command,String commandId, String text, Object data) {
		return true;
	}
	
	/**
	 * Perform {@link Commands#Copy } commands.
	 *
	 * @param commandId the command id
	 * @param text command text 
	 * @param reason the reason
	 * @param data custom data
	 * @return the object
	 */
	protected Object doEditCopy(String commandId, String text,int reason, Object data) {
		// reason 0 executes the command
		if(reason!=0 && reason!=1) return null;
		// Reason 1 only reports whether copy is possible. Reason 0 fills the clipboard.
		if(!hasSelection()) return false;

		if(reason==0) {
			Map<Object,Object> cb=new LinkedHashMap<>();
			// Mask 7 covers all three text forms. The text is skipped when it renders empty.
			if(hasSelection(7) && !Utils.isEmpty(getSelectedText())) Ide.prepareCbText(getSelectedText(), cb);		// any text
			if(hasSelection(8)) Ide.prepareCbElements(getSelectedElements(), cb);								// elements
			if(hasSelection(32)) Ide.prepareCbImage(getSelectedImage(),cb);									// image
			if(!cb.isEmpty()) Ide.setCbContent(cb);
		}
		
		return true;
	}
	
	/**
	 * Perform {@link Commands#Paste } commands.
	 *
	 * @param commandId the command id
	 * @param text command text 
	 * @param reason the reason
	 * @param data custom data
	 * @return the object
	 */
	protected Object doEditPaste(String commandId, String text,int reason, Object data) {
		if(!allowModification(Commands.Paste,commandId,text, null) || !enabled) return null;
		if(reason!=0 && reason!=1) return null;
		
		IElement targetElement=getAddPasteTargetElement();
		if(targetElement==null || !targetElement.isBound()) return false;
		return doEditPasteElement(commandId,text, reason, data, targetElement);
	}

	
	
	/**
	 * Perform {@link Commands#SelectAll } commands.
	 *
	 * @param commandId the command id
	 * @param text command text 
	 * @param reason the reason
	 * @param data custom data
	 * @return the object
	 */
	protected Object doEditSelectAll(String commandId, String text,int reason, Object data) {
		return null;
	}
	
	/**
	 * Perform {@link Commands#Delete } commands.
	 *
	 * @param commandId the command id
	 * @param text command text 
	 * @param reason the reason
	 * @param data custom data
	 * @return the object
	 */
	protected Object doEditDelete(String commandId, String text,int reason, Object data) {
		if(!allowModification(Commands.Delete,commandId,text, null) || !enabled) return null;
		if((getSelectionTypes() & 8)==0) return null;
		return doEditDeleteElements(commandId,text, reason, data,getSelectedElements());
	}
	
	/**
	 * Perform {@link Commands#Cut } commands.
	 *
	 * @param commandId the command id
	 * @param text command text 
	 * @param reason the reason
	 * @param data custom data
	 * @return the object
	 */
	protected Object doEditCut(String commandId, String text,int reason, Object data) {
		if(!allowModification(Commands.Cut,commandId,text, null) || !enabled) return null;
		if(reason!=0 && reason!=1) return null;
		// Cut is a copy followed by a delete. Because the delete asks for confirmation, the
		// clipboard is filled even if deletion is declined.
		if(!Boolean.TRUE.equals(doEditCopy(commandId,text, reason, data))) return false;
		if(!Boolean.TRUE.equals(doEditDelete(commandId,text, reason, data))) return false;
		return true;
	}

	/**
	 * Perform {@link Commands#Rename } commands.
	 *
	 * @param commandId the command id
	 * @param text command text 
	 * @param reason the reason
	 * @param data custom data
	 * @return the object
	 */
	protected Object doEditRename(String commandId, String text,int reason, Object data) {
		if(!allowModification(Commands.Rename,commandId,text,null) || !enabled) return null;
		if((getSelectionTypes() & 8)==0) return null;
		return doEditRenameElements(commandId,text, reason, data,getSelectedElements());
	}

	/**
	 * Perform {@link Commands#FindPrevious } commands.
	 *
	 * @param commandId the command id
	 * @param text command text 
	 * @param reason the reason
	 * @param data custom data
	 * @return the object
	 */
	protected Object doEditFindPrevious(String commandId, String text,int reason, Object data) {
		return null;
	}

	/**
	 * Perform {@link Commands#FindNext } commands.
	 *
	 * @param commandId the command id
	 * @param text command text 
	 * @param reason the reason
	 * @param data custom data
	 * @return the object
	 */
	protected Object doEditFindNext(String commandId, String text,int reason, Object data) {
		return null;
	}

	/**
	 * Perform {@link Commands#FindReplace } commands.
	 *
	 * @param commandId the command id
	 * @param text command text 
	 * @param reason the reason
	 * @param data custom data
	 * @return the object
	 */
	protected Object doEditFindReplace(String commandId, String text,int reason, Object data) {
		return null;
	}

	/**
	 * Perform {@link Commands#Print } commands.
	 *
	 * @param commandId the command id
	 * @param text command text 
	 * @param reason the reason
	 * @param data custom data
	 * @return the object
	 */
	protected Object doPrint(String commandId, String text,int reason, Object data) {
		return null;
	}

	/**
	 * Perform {@link Commands#MarkerDeleteAll } commands.
	 *
	 * @param commandId the command id
	 * @param text command text 
	 * @param reason the reason
	 * @param data custom data
	 * @return the object
	 */
	protected Object doMarkerDeleteAll(String commandId, String text,int reason, Object data) {
		return null;
	}

	/**
	 * Perform {@link Commands#OverwriteModeToggle } commands.
	 *
	 * @param commandId the command id
	 * @param text command text 
	 * @param reason the reason
	 * @param data custom data
	 * @return the object
	 */
	protected Object doOverwriteModeToggle(String commandId, String text,int reason,Object data) {
		return null;
	}

	/**
	 * Perform {@link Commands#Up} commands.
	 *
	 * @param commandId the command id
	 * @param text command text 
	 * @param reason the reason
	 * @param data custom data
	 * @return the object
	 */
	protected Object doUp(String commandId, String text,int reason, Object data) {
		if(!allowModification(Commands.Up,commandId,text, null) || !enabled) return null;
		if((getSelectionTypes() & 8)==0) return null;
		return doUpElement(commandId,text, reason, data);
	}
	
	
	/**
	 * Perform {@link Commands#Down } commands.
	 *
	 * @param commandId the command id
	 * @param text command text 
	 * @param reason the reason
	 * @param data custom data
	 * @return the object
	 */
	protected Object doDown(String commandId, String text,int reason, Object data) {
		if(!allowModification(Commands.Down,commandId,text, null) || !enabled) return null;
		if((getSelectionTypes() & 8)==0) return null;
		return doDownElement(commandId,text, reason, data);
	}
	
	/**
	 * Perform {@link Commands#Open } commands. 
	 *
	 * @param commandId the command id
	 * @param text command text 
	 * @param reason the reason
	 * @param data custom data
	 * @return the object
	 */
	protected Object doOpen(String commandId, String text,int reason, Object data) {
		List<? extends IElement> elements=getSelectedElements();
		if(elements.size()>0) return doOpenElements(commandId, text, reason, data,elements);
		else return null;
	}
	
	/**
	 * Perform {@link Commands#Edit } commands.
	 *
	 * @param commandId the command id
	 * @param text command text 
	 * @param reason the reason
	 * @param data custom data
	 * @return the object
	 */
	protected Object doEdit(String commandId, String text,int reason,  Object data) {
		// With editing disallowed, the dialog can still open read-only when viewing is allowed.
		if(!allowModification(Commands.Edit,commandId,text, null) || !enabled) {
			if(!allowModification(Commands.View,commandId,text, null)) return null;
		}
		List<? extends IElement> elements=getSelectedElements();
		if(elements.size()>0) return doEditElements(commandId,text, reason, data,elements);
		else return null;
	}

	/**
	 * Perform {@link Commands#Execute } commands.
	 *
	 * @param commandId the command id
	 * @param text command text 
	 * @param reason the reason
	 * @param data custom data
	 * @return the object
	 */
	protected Object doExecute(String commandId, String text,int reason,  Object data) {
		return doEdit(commandId,text, reason, data);
	}
	
	/**
	 * Filter add new.
	 *
	 * @param parent the parent
 	 * @param type the type
	 * @return true, if successful
	 */
	protected boolean filterAddNewTypes(IElement parent,String type) {
		return false;
	}
	
	/**
	 * Returns additional informations that are not provided by an instancer.
	 *
	 * @param parent the parent
	 * @return the informations or null
	 */
	protected GroupedInformations<IGroupedInformation, IInformationGroup> getAddNewInformationsWithoutInstancer(IElement parent){
		return null;
	}
	
	/**
	 * Gets the add new properties.
	 *
	 * @param parent the parent
	 * @param index the index
	 * @return the add new properties
	 */
	public GroupedInformations<IGroupedInformation,IInformationGroup> getAddNewInformations(IElement parent,int index) {
		ICell parentInterface=parent!=null && parent.isBound() && parent.isCell() ? parent.asCell() : null;
		String[] containedTypes= parentInterface!=null ? parentInterface.getDynamicChildTypes() : new String[]{};
		
		GroupedInformations<IGroupedInformation,IInformationGroup> infosFromInstancer=new GroupedInformations<>();
		
		List<? extends IInstancer> availableInstancers=Elements.instancers.getAllWithTypes(containedTypes,this);
		availableInstancers.forEach(instancer->{
			if(!filterAddNewTypes(parent,instancer.getCellType())) infosFromInstancer.addAll(instancer);
		});
		
		GroupedInformations<IGroupedInformation,IInformationGroup> infosNotFromInstancer=getAddNewInformationsWithoutInstancer(parent);
		if(infosNotFromInstancer!=null) infosFromInstancer.addAll(infosNotFromInstancer);
		
		return infosFromInstancer;
	}
	
	/**
	 * Perform {@link Commands#AddNew } commands.
	 *
	 * @param commandId the command id
	 * @param commandName command text 
	 * @param reason the reason
	 * @param data custom data
	 * @return the object
	 */
	protected Object doAddNew(String commandId, String commandName,int reason, Object data) {
		if(!allowModification(Commands.AddNew,commandId,commandName, null) || !enabled) return null;
		IElement target=getAddPasteTargetElement();
		if(target==null || !target.isBound()) return null;
		
		// Reason 6 returns the list of creatable types instead of creating anything.
		if(reason==6) {
			return getAddNewInformations(target,-1);
		} 

		return doAddNewElement(commandId, commandName, reason, data, target, -1);
	}
	
	/**
	 * Perform {@link Commands#InsertNew } commands.
	 *
	 * @param commandId the command id
	 * @param text command text 
	 * @param reason the reason
	 * @param data custom data
	 * @return the object
	 */
	protected Object doInsertNew(String commandId, String text,int reason, Object data) {
		if(!allowModification(Commands.InsertNew,commandId,text, null) || !enabled) return null;
		IElement[] target=getInsertTargetElement();
		// The insert target must be a bound container together with its bound selected child, and
		// the new element goes at that child's index.
		if(target ==null || target .length!=2 || target[0]==null || !target[0].isBound() || target[1]==null || !target[1].isBound()) return null;
		int idx= target[0].indexOf(target[1]);
		
		if(reason==6) {
			return getAddNewInformations(target[0],idx);
		} 

		return doAddNewElement(commandId, text, reason, data, target[0], idx);
	}

	/**
	 * Perform {@link Commands#Clone } commands.
	 *
	 * @param commandId the command id
	 * @param str command text 
	 * @param reason the reason
	 * @param data custom data
	 * @return the object
	 */
	protected Object doClone(String commandId, String str,int reason, Object data) {
		if(!allowModification(Commands.Clone,commandId,str, null) || !enabled) return null;
		List<? extends IElement> target=getCloneElements();
		if(!Elements.areBound(target)) return null;
		return doCloneElement(commandId,str, reason, data, target);
	}

	/**
	 * Perform {@link Commands#Select } commands.
	 *
	 * @param commandId the command id
	 * @param str command text 
	 * @param reason the reason
	 * @param data custom data
	 * @return the object
	 */
	protected Object doSelect(String commandId, String str,int reason, Object data) {
		return null;
	}

	/**
	 * Perform {@link Commands#Defaults } commands.
	 *
	 * @param commandId the command id
	 * @param str command text 
	 * @param reason the reason
	 * @param data custom data
	 * @return the object
	 */
	protected Object doDefaults(String commandId, String str,int reason, Object data) {
		return null;
	}

	/**
	 * Perform {@link Commands#ShowIn } commands.
	 *
	 * @param commandId the command id
	 * @param str command text 
	 * @param reason the reason
	 * @param data custom data
	 * @return the object
	 */
	protected Object doShowIn(String commandId, String str,int reason, Object data) {
		return null;
	}

	/**
	 * Perform {@link Commands#Into } commands.
	 *
	 * @param commandId the command id
	 * @param str command text 
	 * @param reason the reason
	 * @param data custom data
	 * @return the object
	 */
	protected Object doInto(String commandId, String str,int reason, Object data) {
		return null;
	}

	/**
	 * Perform {@link Commands#Out } commands.
	 *
	 * @param commandId the command id
	 * @param str command text 
	 * @param reason the reason
	 * @param data custom data
	 * @return the object
	 */
	protected Object doOut(String commandId, String str,int reason, Object data) {
		return null;
	}

	/**
	 * Checks if the elements can be opened. 
	 *
	 * @param commandId the command id
	 * @param str command text 
	 * @param reason the reason
	 * @param data custom data
	 * @param elements the elements
	 * @return true, if successful
	 */
	public final Object doOpenElements(String commandId, String str,int reason, Object data,List<? extends IElement> elements) {
		if(reason!=0 && reason!=1) return null;
		// Only a single bound element can be opened, and nothing is opened here.
		if(elements.size()!=1) return false;
		IElement element=elements.get(0);
		if(element==null || !element.isBound()) return false;
		return true;
	}
	
	/**
	 * Perform opening a dialog for the elements or returns the evaluation if supported.
	 *
	 * @param commandId the command id
	 * @param str command text 
	 * @param reason the reason
	 * @param data custom data
	 * @param elements the elements
	 * @return the object
	 */
	public final Object doEditElements(String commandId, String str,int reason, Object data,List<? extends IElement> elements) {
		if(reason!=0 && reason!=1) return null;
		if(elements.isEmpty()) return false;
		if(!Elements.areBound(elements) || !Elements.areCells(elements)) return false;
		String dialogId=Dialogs.getForElements(elements);
		if(dialogId==null) return false; 

		// The dialog opens read-only when editing is disallowed or the controller is disabled.
		if(reason==0) tlk().openDialog(dialogId, getDialogParentEditor(), elements,(!allowModification(Commands.Edit,commandId,str,null) || !enabled), null); 

		return true;
	}

	/**
	 * Perform edit delete for the elements or returns the evaluation if supported.
	 *
	 * @param commandId the command id
	 * @param str command text 
	 * @param reason the reason
	 * @param data custom data
	 * @param elements the elements
	 * @return the object
	 */
	public final Object doEditDeleteElements(String commandId, String str,int reason, Object data,List<? extends IElement> elements) {
		if(reason!=0 && reason!=1) return null;
		if(elements.isEmpty()) return false;
		if(!Elements.doNotDepend(elements)) return false;
		if(!Elements.allowsRemove(elements)) return false;
		
		if(reason==0) {
			// Deletion happens only after the user confirms with answer 1. Reason 0 returns true
			// before the answer arrives.
			Ide.openYesNoQuestion("delete", "Do you want to delete the selected elements?", (answer)->{
				if(answer==1) {
					// remove elements from their containers
					Set<IElement> parents=Elements.extractContainerSet(elements);
					List<IElementModifier> modifiers=new ArrayList<>();
					for(IElement parent : parents) modifiers.add(ElementHierarchyModifier.remove(parent, Elements.extractWithContainer(elements, parent)));
					part.apply(null,null,null,null,true,null,modifiers.toArray(new IElementModifier[modifiers.size()]));
				}
			});
		}
		return true;
		
	}

	/**
	 * Returns the element to be used for add/paste..
	 *
	 * @return the addPasteTargetElement
	 */
	protected IElement getAddPasteTargetElement() {
		List<? extends IElement> selection=getSelectedElements();
		// One selected element is the target. No selection falls back to the value base element,
		// and a multiple selection has no target.
		if(selection.size()==1) return selection.get(0);
		else if(selection.size()==0) return getValueBaseElement();
		else return null;
	}

	/**
	 * Returns the element to be used for insert before/after, paste..
	 *
	 * @return the container and the element, or an empty array
	 */
	protected IElement[] getInsertTargetElement() {
		List<? extends IElement> selection=getSelectedElements();
		if(selection.size()<1) return new IElement[] {};
		IElement element=selection.get(0);
		// The value base element itself cannot be used as an insert reference.
		if(element==null || !element.isBound() || element==getValueBaseElement()) return new IElement[] {};
		IElement parent=element.getContainer();
		if(parent==null ||!parent.isBound()) return new IElement[] {};
		return new IElement[] {parent,element};
	}
	
	/**
	 * Returns if a element can be added - the instance already passed all checks.
	 * @param element the element to be added
	 * @return true if element cannot be added
	 */
	protected boolean filterPasteElements(IElement element) {
		return false;
	}

	/**
	 * Perform paste of the elements from clipboard or returns the evaluation if supported.
	 * If the names of the clipboard elements are not unique a question for overwriting or renaming is opened.
	 *
	 * @param commandId the command id
	 * @param str command text 
	 * @param reason the reason
	 * @param data custom data
	 * @param target the element that should hold the added elements
	 * @return the object
	 */
	protected final Object doEditPasteElement(String commandId, String str,int reason, Object data, IElement target) {
		if(reason!=0 && reason!=1) return null;
		if(target==null || !target.isBound()) return false;
		
		final List<? extends IElement> elements=Ide.getCbElements();
		if(elements.isEmpty()) return false;
		// A single rejected element cancels the whole paste.
		for(IElement element : elements) {
			if(filterPasteElements(element)) return false;
			if(!target.canBeAdded(element)) return false;
		}

		if(reason==0) {
			if(!NameUtil.hasUniqueNames(target, elements)) {
				// On a name clash, only answer 1 (Rename) adds the elements with unique names. Any
				// other answer adds nothing.
				Ide.openQuestion("Paste", "Element exists",new String[]{"Overwrite","Rename"}, (answer)-> {
					if (-1 == answer) return;
					else if (answer ==1) {
						ElementHierarchyModifier modifier =ElementHierarchyModifier.add(target,elements, NameUtil.uniqueNames(target, elements));
						part.apply(null,null,null,null,true,null,modifier);
					}
				});
				
			} else {
				ElementHierarchyModifier modifier=ElementHierarchyModifier.add(target,elements, null);
				part.apply(null,null,null,null,true,null,modifier);
			}
			// This runs after the paste has been issued, so a null result only changes the return
			// value.
			String[] names=NameUtil.uniqueNames(target, elements);
			if(names==null) return false;
		}
		return true;
	}

	/**
	 * Perform rename of the elements or returns the evaluation if supported. Directly opens the rename dialog and calls the handler for it.
	 *
	 * @param commandId the command id
	 * @param str command text 
	 * @param reason the reason
	 * @param data custom data
	 * @param elements the elements
	 * @return the object
	 */
	protected Object doEditRenameElements(String commandId, String str,int reason, Object data,List<? extends IElement> elements) {
		if(reason!=0 && reason!=1) return null;

		if(elements.size() != 1) return false;
		IElement element=elements.get(0);
		if(element==null || !element.isBound()) return false;
		IElement parent=element.getContainer();
		if(parent==null || !parent.isBound()) return false;

		if(!parent.canBeRenamed(element)) return false;
		
		if(reason==0) {
			Ide.openInput("Rename",  "Enter new name", element.getName(), 
					(name,idx)-> {
						// The new name must differ from the old one, the elements must still be
						// bound, the name must be accepted by the container, and it may contain no
						// slashes.
						if(name.equals(element.getName())) return ValidationResult.error("Please type in new name!");
						else if(!parent.isBound() || !element.isBound()) return ValidationResult.error("Resource does not exist anymore!");
						else if(name.isEmpty() || !parent.canBeRenamed(element,name)) return ValidationResult.error("Invalid name!");
						else if(!name.matches("[^\\/]*")) return ValidationResult.error("Invalid name!");
						else return null;
					},
					(answer,name)-> {
						if(answer == -1) return;
						else part.apply(null,null,null,null,true,null,new ElementNameModifier(parent, element, name));
					});
		}
		return true;
	}

	/**
	 * Those elements that should be cloned.
	 *
	 * @return the clone elements
	 */
	protected List<? extends IElement> getCloneElements() {
		List<? extends IElement> selected=getSelectedElements();
		if(!Elements.areBound(selected)) return IElement.EMPTY;
		return selected;
	}
	
	/**
	 * Perform clone of the elements or returns the evaluation if supported.
	 * Determine the parent of the selected elements and checks for uniqueness of the cloned names.
	 * If there are name conflicts they are renamed using {@link NameUtil}.
	 *
	 * @param commandId the command id
	 * @param str command text 
	 * @param reason the reason
	 * @param data custom data
	 * @param elements the elements
	 * @return the object
	 */
	public final Object doCloneElement(String commandId, String str,int reason,Object data,List<? extends IElement> elements) {
		if(reason!=0 && reason!=1) return null;
		if(!Elements.areBound(elements)) return false;
		// Clones go into the first element's container, so all elements are checked against that
		// one container.
		IElement target=elements.get(0).getContainer();
		if(target==null || !target.isBound()) return false;
		for(IElement element : elements) {
			if(!target.canBeAdded(element)) return false;
		}
		
		if(reason==0) {
			String[] names=NameUtil.uniqueNames(target, elements);
			if(names==null) return false;
			ElementHierarchyModifier modifier=ElementHierarchyModifier.add(target,elements,names);
			part.apply(null,null,null,null,true,null,modifier);
		}
		return true;
	}

	/**
	 * Perform add new of the element or returns the evaluation if supported.
	 * Opens a dialog if a dialog is available for the element type.
	 *
	 * @param commandId the command id
	 * @param str command text 
	 * @param reason the reason
	 * @param data custom data
	 * @param element the element
	 * @param idx the insert index or -1 to add
	 * @return the object
	 */
	public final Object doAddNewElement(String commandId, String str,int reason, Object data,IElement element,int idx) {
		if(reason!=0 && reason!=1) {
			if(reason == 6) return getAddNewInformations(element, -1);
			return null;
		}
		// Without a command id, true is returned only when some type can be created.
		if(commandId==null) {
			GroupedInformations<IGroupedInformation,IInformationGroup> properties=getAddNewInformations(element,-1);
			if(properties.isEmpty()) return false;
		}
 
		if(reason==0) { 
			if(element==null ||! element.isBound()) return false;
			// A null command text goes to the subclass path, and the result is false.
			if(str==null) doAddNewElementWithoutInstancer(commandId, str, reason, data, element, idx);
			else {
				IInstancer instancer=Elements.instancers.get(commandId,this);
				String type=str;
				if(instancer==null || !instancer.containsId(type) ) return false;
				
				String dialogId=instancer.getDialogId(type);
				if(dialogId!=null && getPart() instanceof ITlkPartContainer){ 
					List<IElement> created;
					created=instancer.create(type,element.isCell() ? element.asCell() : null);
					if(created==null || created.size() != 1) return false;
					// This is a one-slot holder so the callback can reach the dialog returned by
					// openDialog.
					ITlkDialog[] dlgHolder=new ITlkDialog[1]; 
					dlgHolder[0]=tlk.openDialog(dialogId, getPart(), element,(ICell)created.get(0),idx,(answer)-> {
						if(answer!=0) handleNewElement(dlgHolder[0].getActiveElement());
					});
					return true;
					
				} else if(instancer.getControls(type)!=null  && getPart() instanceof ITlkPartContainer){ 
					List<IElement> created;
					created=instancer.create(type,element.isCell() ? element.asCell() : null);
					if(created==null || created.size() != 1) return false;
					InstancerDialog instancerDlg=new InstancerDialog( (ITlkPartContainer)getPart(), instancer,type,-1);
					instancerDlg.open(element,(ICell)created.get(0),idx,(answer)->{
						if(answer!=0) handleNewElement(instancerDlg.getActiveElement());
					});
					return true;
				} else {
					IElementModifier modifier;
					// A negative idx appends and any other value inserts at idx.
					if(idx<0) modifier=instancer.createAddModifier(type,element,null);
					else modifier=instancer.createInsertModifier(type,element,null,idx);
					if(modifier!=null) {
						part.apply(null,null,null,null,true,null,modifier);
						handleNewElement(modifier.getResult());
						return true;
					}
				}
			}
			return false;
		}

		return true;
	}
	
	/**
	 * Handle elements without instancer.
	 *
	 * @param commandId the command id
	 * @param str command text 
	 * @param reason the reason
	 * @param data custom data
	 * @param element the element
	 * @param idx the insert index or -1 to add
	 * @return the object
	 */
	protected Object doAddNewElementWithoutInstancer(String commandId, String str,int reason, Object data,IElement element,int idx) {
		return null;
	} 

	/**
	 * Handle new element.
	 *
	 * @param element the element
	 */
	protected void handleNewElement(IElement element) {
	}

	/**
	 * Gets the index to be used for up/down.
	 *
	 * @param elements the elements
	 * @param target the target
	 * @param up the up
	 * @return the idx
	 */
	protected int getUpDownIdx(List<ICell> elements,ICell target,boolean up) {
		if(target==null) return -1;
		ICell container=target.getCellContainer();
		if(container==null) return -1;
		// With no element list, the siblings define the order. The neighbour's index in the
		// container is returned, or -1 at either end or when the target is not found.
		if(elements==null) elements=container.getChildren();
		int offset = -1;
		for(int i=0;i<elements.size();i++) if(elements.get(i)==target) { offset=i; break; }
		if(offset==-1) return -1;
		if(up && offset==0) return -1;
		if(!up && offset==elements.size()-1) return -1;
		return container.indexOf(elements.get(up?offset-1:offset+1));
	}

	/**
	 * Moves the selected cell up or returns the evaluation if supported.
	 *
	 * @param commandId the command id
	 * @param str command text 
	 * @param reason the reason
	 * @param data custom data
	 * @return the object
	 */
	public Object doUpElement(String commandId, String str,int reason, Object data) {
		if(reason!=0 && reason!=1) return null;

		if(getSelectedCells().size()!=1) return false;
		ICell target=getSelectedCells().get(0);
		ICell container=target.getCellContainer();
		if(container==null) return false;
		
		int index=getUpDownIdx(null,target,true);
		if(index==-1) return false;

		if(reason == 0) {
			ElementHierarchyModifier modifier = ElementHierarchyModifier.reorder(container,target,index);
			part.apply(null,null,null,null,true,null,modifier);
		}
		return true;
	}
	
	/**
	 * Moves the selected cell down or returns the evaluation if supported.
	 *
	 * @param commandId the command id
	 * @param str command text 
	 * @param reason the reason
	 * @param data custom data
	 * @return the object
	 */
	public Object doDownElement(String commandId, String str,int reason, Object data) {
		if(reason!=0 && reason!=1) return null;

		if(getSelectedCells().size()!=1) return false;
		ICell target=getSelectedCells().get(0);
		ICell container=target.getCellContainer();
		if(container==null) return false;

		int index=getUpDownIdx(null,target,false);
		if(index==-1) return false;
		
		if(reason == 0) {
			ElementHierarchyModifier modifier = ElementHierarchyModifier.reorder(container,target,index);
			part.apply(null,null,null,null,true,null,modifier);
		}
		return true;
	}
	
	
// 	*************************************
// 	********** Content Access ***********
// 	*************************************

	public final void access(ITlkObject.IAccessWithResultVoid<T> access) {
		// Access happens only while a control is bound. Otherwise the calls are no-ops or return
		// the alternative value.
		if(isControlValid()) control.access(access);
	}

	public final void accessAndPerform(ITlkObject.IAccessWithResultVoid<T> access) {
		if(isControlValid()) { 
			control.access(access);
			control.perform();
		}
	}

	public final boolean access(boolean alt,ITlkObject.IAccessWithResultBoolean<T> access) {
		return isControlValid() ? control.access(alt, access) : alt;
	}
	
	public final long access(long alt,ITlkObject.IAccessWithResultLong<T> access) {
		return isControlValid() ? control.access(alt, access) : alt;
	}
	
	public final int access(int alt,ITlkObject.IAccessWithResultInteger<T> access) {
		return isControlValid() ? control.access(alt, access) : alt;
	}

	public final <S> S access(S alt,ITlkObject.IAccessWithResultObject<T,S> access) {
		return isControlValid() ? control.access(alt,access) : alt;
	}
	
	public final <O extends ITlkObject> void access(O o,ITlkObject.IAccessWithResultVoid<O> access) {
		if(isControlValid(o)) o.access(access);
	}

// 	*************************************
// 	********** Check States *************
// 	*************************************

	/**
	 * Read check state from the given cell.
	 *
	 * @param cell the cell
	 * @param field the field or hint
	 * @param checkedValue the checked value
	 * @param uncheckedValue the unchecked value
	 * @param mixedValue the mixed value, may be null
	 * @param defaultState the state if no value matches
	 * @return 1 checked, 0 unchecked, -1 grayed, -2 unknown
	 */
	protected static int readCheckState(ICell cell, Object field, Object checkedValue, Object uncheckedValue,Object mixedValue,int defaultState) {
		int state=-2;
		if(cell != null && cell.isBound()) {
			// "#name" reads a hint, and the values are compared as strings. A Field or plain name
			// reads a typed value. A disabled field gives -2 (unknown).
			if(field instanceof String && ((String)field).startsWith("#")) {
				String hintV=cell.getHint(((String)field).substring(1));
				state= (Utils.equals(checkedValue.toString(),hintV) ? 1 : (Utils.equals(uncheckedValue.toString(),hintV) ? 0 : (mixedValue!=null && Utils.equals(mixedValue.toString(),hintV) ? -1 : defaultState)));
			} else if(field instanceof Field && cell.hasValue((Field)field)) {
				if(!cell.isFieldEnabled((Field) field)) return -2;
				Object value=cell.getValue((Field)field);
				state=(Utils.equals(checkedValue,value) ? 1 : (Utils.equals(uncheckedValue,value) ? 0 : (Utils.equals(mixedValue,value) ? -1 : defaultState)));
			} else if(field instanceof String && cell.hasValue((String)field)) {
				if(!cell.isFieldEnabled((String)field)) return -2;
				Object value=cell.getValue((String)field);
				state=(Utils.equals(checkedValue,value) ? 1 : (Utils.equals(uncheckedValue,value) ? 0 : (Utils.equals(mixedValue,value) ? -1 : defaultState)));
			}
		}
		return state;
	}

	/**
	 * Stores the checkstate in the cell.
	 * @param part the part
	 * @param cell the cell
	 * @param field the field or hint
	 * @param state the state
	 * @param checkedValue the checked value
	 * @param uncheckedValue the unchecked value
	 * @param mixedValue the mixed value, may be null
	 * 
	 * @see #readCheckState(ICell, Object, Object, Object, Object, int)
	 */
	protected static void storeCheckState(ITlkPart part,ICell cell, Object field, int state,Object checkedValue,Object uncheckedValue,Object mixedValue) {
		storeCheckState(part,Arrays.asList(cell), field, state, checkedValue, uncheckedValue, mixedValue);
	}	

	/**
	 * Stores the checkstate in the cells.
	 * @param part the part
	 * @param cells the cells
	 * @param field the field or hint
	 * @param state the state
	 * @param checkedValue the checked value
	 * @param uncheckedValue the unchecked value
	 * @param mixedValue the mixed value, may be null
	 * 
	 * @see #readCheckState(ICell, Object, Object, Object, Object, int)
	 */
	protected static void storeCheckState(ITlkPart part,List<ICell> cells,Object field, int state,Object checkedValue,Object uncheckedValue,Object mixedValue) {
		List<IElementModifier> modifiers=new ArrayList<>();
		for(ICell cell : cells) {
			if(cell == null || !cell.isBound()) continue;
			if(field instanceof String && ((String)field).startsWith("#")) {
				// State 1 stores the checked value. Any state other than 0 uses the mixed value
				// when one is given. Everything else stores the unchecked value.
				cell.setHint(((String)field).substring(1), String.valueOf(state==1 ? checkedValue : (state!=0 && mixedValue!=null ? mixedValue : uncheckedValue)));
			} else if(field instanceof Field && part!=null) {
				// A disabled field aborts the whole batch, including cells already collected, and
				// nothing is applied.
				if(!cell.isFieldEnabled((Field) field)) return;
				modifiers.add(new ElementFieldModifier(cell,(Field)field,null,(state==1 ? checkedValue : (state!=0 && mixedValue!=null ? mixedValue : uncheckedValue)), false));
			} else if(field instanceof String && part!=null) {
				if(!cell.isFieldEnabled((String) field)) return;
				modifiers.add(new ElementFieldModifier(cell,(String)field,null,(state==1 ? checkedValue : (state!=0 && mixedValue!=null ? mixedValue : uncheckedValue)), false));
			}
		} 
		// Hints are written directly. Field changes are applied as one batch through the part.
		if(part!=null) part.apply(null,null,null,null,false,null,modifiers.toArray(new IElementModifier[modifiers.size()]));		
	}	
	
	/**
	 * Reads the hint/field value from the cell. 
	 * 
	 * @param cell the cell
	 * @param field the field or hint
	 * @return the value or null
	 */
	protected static Object readCellValue(ICell cell, Object field) {
		Object read=null;
		// Any failure, such as reflective access, reads as null.
		try {
			if(field instanceof String && ((String) field).startsWith("#")) read=cell.getHint(((String) field).substring(1));
			else if(field instanceof String) read = cell.getValue((String) field);
			else if(field instanceof Field) read=((Field)field).get(cell);
			else if(field instanceof Method) read=((Method)field).invoke(cell);
			else if(field instanceof IDisclosure) read=((IDisclosure)field).disclose(cell,1,null,null);
			else if(field instanceof CellTableController.ColumnData) read=((CellTableController.ColumnData)field).columnData(cell);
		} catch (Throwable e1) {
		}
		return read;
	}
	

	/**
	 * Fetches the options.
	 *
	 * @param <S> the generic type
	 * @param filter the filter
	 * @param searchOptionsListener the search options listener
	 * @param createOptionsListener the create options listener
	 * @param count the count
	 * @param flags the flags
	 * @return the options or null
	 */
	@SuppressWarnings("unchecked")
	protected <S> ITlkControl.Options.Option[] fetchOptions(String filter, FetchOptionListener<S> searchOptionsListener,CreateOptionListener<S> createOptionsListener, boolean count,int flags){
		// An empty filter or a missing listener gives null, not an empty array.
		if(filter == null || (filter != null && filter.length() < 1) || searchOptionsListener == null || createOptionsListener == null) {
			return null;
		} else {
			List<ITlkControl.Options.Option> options = new ArrayList<ITlkControl.Options.Option>();
			Iterable<S> uris = searchOptionsListener.searchOptions(filter);

			String content = filter.trim();
			
			for(S o : uris) {
				if(o == null) continue;
				else if((flags & APPLY_OPTIONS_FILTER)!=0 && (!String.valueOf(o).toLowerCase().contains(Utils.toLowerCase(content)) || Utils.equals(String.valueOf(o), content))) continue;
				ITlkControl.Options.Option option = createOptionsListener.applyOptions(o);
				if(option != null) options.add(option);
				// The limit check comes after the add, so up to 51 options are collected.
				if(options.size()  > 50) break;
			}

			if(options.size() > 0) {
				ITlkControl.Options.Option[] fetchedOptions = new ITlkControl.Options.Option[options.size()];
				fetchedOptions = options.toArray(fetchedOptions);
				return fetchedOptions;
			}
		}
		return null;
	}

}
