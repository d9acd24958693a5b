/*
 * Builds an editor's form controls through a TLK toolkit, as one node in a singly linked chain of
 * providers. Nodes are linked with append. Lifecycle calls (connect, fill, partOpened,
 * partClosing, update, changed, collectElementsToListen) act on this node first and then forward
 * to next. The init methods store the container, layout, cell class, owner and property model
 * before fill. connect must run before fill, because fill and every helper reach the toolkit
 * through tlk(). Subclasses implement fillThis with the protected fill helpers, which wire text,
 * image and button controllers and in-place dialog tables to controller sources, for picking
 * registry entries, configurations, cell URIs, colors, child cells and script text.
 */
package de.brariro.toolkits.ui.provider.control;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.general.ICloseable;
import de.brariro.toolkits.pattern.general.ITooltipProvider;
import de.brariro.toolkits.pattern.ide.Ide;
import de.brariro.toolkits.pattern.information.IGroupedInformation;
import de.brariro.toolkits.pattern.information.IGroupedInformations;
import de.brariro.toolkits.pattern.information.IInformation;
import de.brariro.toolkits.pattern.information.IInformationGroup;
import de.brariro.toolkits.pattern.information.IInformations;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.provider.IContext;
import de.brariro.toolkits.pattern.registry.IRegisteredObjects;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.Registry;
import de.brariro.toolkits.pattern.registry.colors.AbstractColorPreference;
import de.brariro.toolkits.pattern.registry.colors.IRegistryColor;
import de.brariro.toolkits.pattern.registry.images.IRegistryImage;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.pattern.validation.ValidationResult;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.abstrac.IControllerSource;
import de.brariro.toolkits.ui.controller.base.AbstractCompositeController;
import de.brariro.toolkits.ui.controller.base.ButtonController;
import de.brariro.toolkits.ui.controller.base.CellTableController;
import de.brariro.toolkits.ui.controller.base.CellTreeController;
import de.brariro.toolkits.ui.controller.base.CheckController;
import de.brariro.toolkits.ui.controller.base.CompositeController;
import de.brariro.toolkits.ui.controller.base.ExpandableController;
import de.brariro.toolkits.ui.controller.base.GroupController;
import de.brariro.toolkits.ui.controller.base.ImageController;
import de.brariro.toolkits.ui.controller.base.InformationTableController;
import de.brariro.toolkits.ui.controller.base.LabelController;
import de.brariro.toolkits.ui.controller.base.PropertyTableController;
import de.brariro.toolkits.ui.controller.base.RadioSetController;
import de.brariro.toolkits.ui.controller.base.TabFolderController;
import de.brariro.toolkits.ui.controller.base.TextBoxController;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.controller.commands.CommandButtonController;
import de.brariro.toolkits.ui.controller.source.CellValueSource;
import de.brariro.toolkits.ui.controller.source.FieldSource;
import de.brariro.toolkits.ui.controller.source.NameSource;
import de.brariro.toolkits.ui.controller.source.PropertyModelFieldSource;
import de.brariro.toolkits.ui.controller.source.PropertySource;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.part.dialog.Dialogs;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.TLK;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkTabFolder;
import de.brariro.toolkits.utils.keys.IKey;
import de.brariro.toolkits.utils.text.HtmlText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Subclasses supply fillThis. Every other hook has a default that does nothing or only forwards
 * along the chain, so a subclass overrides just what it needs.
 */
public abstract class AbstractControlProvider implements ITlkControlProvider {

	/**
	 * Read through hintPrefix(), which turns an unset value into an empty string.
	 */
	private String hintPrefix;
	/**
	 * Filled by initOption and read by options(key). A second initOption with the same key
	 * overwrites the first value.
	 */
	private Map<String, Object> options = new HashMap<String, Object>();
	private IPropertyModel propertyModel;
	/**
	 * Cell class used for reflective field and method lookups and for help URLs. clazz()
	 * substitutes ICell.class while this is null.
	 */
	private Class<? extends ICell> clazz;
	/**
	 * When non-null, fill installs it as the toolkit's default owner for the duration of fillThis.
	 */
	private Object owner;
	/**
	 * Part handed over by connect. Each helper passes it to every controller it creates.
	 */
	private ITlkPart editor;
	private TLK tlk;
	/**
	 * Set by initContainer or fill. Helpers add their top-level controls here through container().
	 */
	private ITlkComposite container;
	private Object layout;
	private Object layoutData;
	/**
	 * Options value from the most recent fill call.
	 */
	private int style;
	/**
	 * Set to true at the end of each fill call, even when the fill threw, because the exception is
	 * caught before this assignment.
	 */
	protected boolean filled;

	/**
	 * Next provider in the chain, or null at the tail. Lifecycle calls are forwarded to it.
	 */
	protected ITlkControlProvider next;

	/**
	 * No-op sentinel. The selector helpers compare the edit handler they receive with this
	 * instance by identity. A match makes the edit button open the dialog registered for the
	 * resolved element instead of calling the handler.
	 */
	protected OnEditHandler defaultOnEdit = (c, cell) -> {};
	/**
	 * Sentinel for the clear handler. Passing exactly this instance to a selector adds the
	 * built-in clear button. Any other non-null handler is called so it can add its own control.
	 */
	protected Button3Handler defaultOnClear = (composite, source) -> {};

	public AbstractControlProvider() {
		super();
	}

	/**
	 * Records the cell class so field(...), method(...) and hasField resolve against it.
	 */
	public AbstractControlProvider(Class<? extends ICell> clazz) {
		super();
		initCellClass(clazz);
	}


	/**
	 * Copies only the cell class from the given provider; chain, owner, options and layout stay at
	 * their defaults. Nested in-place dialog providers use it so that field names resolve on the
	 * same class as the outer provider.
	 */
	public AbstractControlProvider(AbstractControlProvider provider) {
		super();
		initCellClass(provider.clazz);
	}

	@Override
	public String getId() {
		return null;
	}
	
	@Override
	public String getIconId() {
		return null;
	}
	
	@Override
	public String getLabel() {
		return "";
	}
	
	@Override
	public String getDescription() {
		return null;
	}

	/**
	 * Forwards the question down the chain, so a node without its own URL reports its successor's.
	 * The tail answers null.
	 */
	@Override
	public String getHelpURL() {
		return next!=null ?  next.getHelpURL() : null;
	}

	@Deprecated
	public String getHelpContext() {
		return null;
	}
	
	/**
	 * Returns the requested dialog style unchanged. Subclasses can adjust it.
	 */
	@Override
	public int calcDialogStyle(int style) {
		return style;
	}

	/**
	 * Appends href to the help URL registered for the cell type of the clazz field. It reads the
	 * field directly, not clazz(), so no ICell fallback applies here.
	 */
	public String helpURL(String href) {
		return Elements.cells.getHelpURL(Elements.cells.getType(clazz)) + href;
	}
	
	/**
	 * Recurses to the tail so the new provider always lands at the end, and returns the node it
	 * was called on. That allows a.append(b).append(c) to build a→b→c. At the tail, a null
	 * argument fails the instanceof test and is ignored.
	 */
	@Override
	public ITlkControlProvider append(ITlkControlProvider next) {
		if(this.next!=null)
			this.next.append(next);
		else if(next instanceof ITlkControlProvider)
			this.next = next;
		return this;
	}

	@Override
	public ITlkControlProvider initHintPrefix(String hintPrefix) {
		this.hintPrefix = hintPrefix;
		return this;
	}

	/**
	 * Stores a keyed option for options(key). A repeated key replaces the earlier value.
	 */
	@Override
	public ITlkControlProvider initOption(String key, Object value) {
		options.put(key, value);
		return this;
	}

	@Override
	public ITlkControlProvider initCellClass(Class<? extends ICell> clazz) {
		this.clazz = clazz;
		return this;
	}

	@Override
	public ITlkControlProvider initLayout(Object layout, Object layoutData) {
		this.layout = layout;
		this.layoutData = layoutData;
		return this;
	}

	/**
	 * Any argument that is not an ITlkComposite, null included, clears the stored container.
	 */
	@Override
	public ITlkControlProvider initContainer(Object container) {
		this.container = container instanceof ITlkComposite ? (ITlkComposite)container : null;
		return this;
	}

	@Override
	public ITlkControlProvider initPropertyModel(IPropertyModel propertyModel) {
		this.propertyModel = propertyModel;
		return this;
	}

	@Override
	public ITlkControlProvider initOwner(Object owner) {
		this.owner = owner;
		return this;
	}
	
	/**
	 * Final, so the order is fixed: this node's elements first, then each successor's, all
	 * appended to the caller's list.
	 */
	@Override
	public final void collectElementsToListen(List<IElement> elements) {
		elements.addAll(getElementsToListen());
		if(next!=null)
			next.collectElementsToListen(elements);
	}

	/**
	 * Default contribution is the immutable empty list. The caller only reads it through addAll,
	 * so it is never modified.
	 */
	protected List<IElement> getElementsToListen() {
		return Collections.EMPTY_LIST;
	}

	/**
	 * Stores the part and toolkit on every node of the chain. fill and all helpers depend on
	 * tlk(), so this must come first.
	 */
	@Override
	public ITlkControlProvider connect(ITlkPart part, TLK tlk) {
		this.editor = part;
		this.tlk = tlk;
		if(next!=null)
			next.connect(part, tlk);
		return this;
	}

	/**
	 * The return value decides whether the rest of the chain is filled. Returning false stops fill
	 * from descending to next. The nested dialog providers in this class return false for that
	 * reason.
	 */
	protected abstract boolean fillThis();

	/**
	 * A non-null parent replaces the stored container; the instanceof test fails only for null.
	 * Null layout arguments keep the values given to initLayout, so a later fill(parent, null,
	 * null, 0) reuses the configured layout.
	 */
	@Override
	public final void fill(ITlkComposite parent, Object layout, Object layoutData, int options) {
		this.container = parent instanceof ITlkComposite ? parent : this.container;
		this.layout = layout!=null ? layout : this.layout;
		this.layoutData = layoutData!=null ? layoutData : this.layoutData;
		this.style = options;

		// Exceptions from fillThis, and from any successor filled below, are logged here and not
		// rethrown, so one failing node does not abort the surrounding form.
		try {
			Object old;
			if(owner!=null){
				// The previous default owner is kept so it can be put back after fillThis.
				// Controls created meanwhile are attributed to this provider's owner.
				old = tlk.setDefaultOwner(owner);
			}
			else 
				old = null;
			boolean result = fillThis();
			if(owner!=null){
				tlk.setDefaultOwner(old);
			}
			// The caller's original layout arguments are forwarded, not the merged ones, so each
			// successor falls back to its own initLayout values.
			if(result && this.next!=null)
				next.fill(parent,layout,layoutData,options);
		} catch (Throwable e) {
			SystemLog.error(e);
		}
		this.filled = true;
	}

	/**
	 * Hook called from partOpened before the event moves down the chain. The default does nothing.
	 */
	protected void openThis() {
	}

	/**
	 * Hook called from partClosing with the same force flag. The default does nothing.
	 */
	protected void closingThis(boolean force) {
	}


	@Override
	public void partOpened() {
		// Runs this node's hook first, then the successors', so nodes open in chain order.
		openThis();
		if(next!=null)
			next.partOpened();
	}

	@Override
	public void partClosing(boolean force) {
		// Same order as partOpened: this node closes before its successors.
		closingThis(force);
		if(next!=null)
			next.partClosing(force);
	}

	/**
	 * False means this node takes no focus. Subclasses return true when they move focus to one of
	 * their controls.
	 */
	@Override
	public boolean applyFocus() {
		return false;
	}

	@Override
	public void update(IElementEvent event) {
		// The base implementation only forwards. An override that does not call super cuts the
		// chain off for this event.
		if(next!=null)
			next.update(event);
	}
	
	@Override
	public void changed(Object cell, boolean dirty) {
		// Forwards the change notice unchanged. Overrides must call super to keep later nodes
		// informed.
		if(next!=null)
			next.changed(cell, dirty);
	}

	// Helpers ----------------------------------------------------------------------------------

	public ITlkComposite container() {
		return container;
	}
	
	public String hintPrefix() {
		// Null becomes an empty string, so callers can concatenate without a null check.
		return hintPrefix!=null ? hintPrefix : "";
	}

	public Class<? extends ICell> clazz() {
		// Falls back to ICell.class, so lookups made before initCellClass only see ICell's public
		// fields.
		return clazz!=null ? clazz : ICell.class;
	}

	public Object defaultLt() {
		// Uses the stored layout or the Integer 1 when none was given.
		return layout!=null ? layout : 1;
	}

	public Object layoutData() {
		return layoutData!=null ? layoutData : null;
	}

	public int cols() {
		// Reads the column span from layoutData when it is an Integer. For example, initLayout(x,
		// 3) gives 3, while a layout-data object of any other type, or none, gives 1.
		return (Integer)(layoutData instanceof Integer ? layoutData : 1);
	}

	public Object options(String key) {
		// Returns null for an unknown key.
		return options!=null ? options.get(key) : null;
	}


	public ITlkPart editor() {
		return editor;
	}

	public <T extends ITlkPart> T editorOrContainer(Class<T> type) {
		// With a null type, or when the editor already has the requested type, the editor itself
		// is returned (the cast is unchecked). Otherwise the editor is asked for an enclosing part
		// of that type. With no editor the answer is null.
		if(type==null || type.isInstance(editor))
			return (T)editor;
		else
			return editor!=null ? editor.getContainer(type) : null;
	}


	public TLK tlk() {
		return tlk;
	}

	public IControllerSource fieldSource(Object field) {
		// The field name is resolved through field(...). An unknown name produces a FieldSource
		// holding a null field.
		return new FieldSource(null, field(field));
	}

	public Field field(Object value) {
		try {
			// A Field passes straight through. Anything else is turned into a name with
			// String.valueOf and looked up as a public field of clazz(), inherited ones included.
			// Any failure yields null.
			return value instanceof Field ? (Field)value : clazz().getField(String.valueOf(value));
		} catch (Throwable e) {
			return null;
		}
	}
	
	public Field field(Class clazz, Object value) {
		try {
			// Same resolution against an explicit class. A null class raises inside the try and
			// therefore also yields null.
			return value instanceof Field ? (Field)value : clazz.getField(String.valueOf(value));
		} catch (Throwable e) {
			return null;
		}
	}

	public IControllerSource property(String key) {
		// Binds to the model given by initPropertyModel, which may still be null at the time of
		// the call.
		return new PropertySource(propertyModel, key);
	}
	
	public IControllerSource cellValue(String path) {
		return new CellValueSource(path);
	}

	public Object source(String value) {
		// Prefers a public field of clazz() with that name and falls back to a property key. For
		// example, "enabled" on a class with such a field returns the Field, and any other name
		// returns a PropertySource.
		return hasField(value) ? field(value) : property(value);
	}

	public String hint(String key) {
		// Prefixes the key with '#': hint("size") returns "#size".
		return "#" + key;
	}

	public Object method(String name) {
		return method(null, name);
	}

	public Object method(Class<?> clazz,String name) {
		try {
			// Looks up a public method without parameters, on the given class or on clazz().
			// Overloads with parameters are not found, and every failure returns null.
			return (clazz!=null ? clazz : clazz()).getMethod(name);
		} catch (Throwable e) {
			return null;
		}
	}

	public String fieldName(Object field) {
		// Returns the Field's name, or otherwise the value as text. The name "tags" stays "tags"
		// and null becomes "null".
		return field instanceof Field ? ((Field)field).getName() : String.valueOf(field);
	}

	public boolean hasField(String name) {
		try {
			// getField also sees inherited public fields. Only the two listed exceptions are
			// caught, so a null name would propagate its exception.
			clazz().getField(name);
			return true;
		} catch (SecurityException | NoSuchFieldException e) {
			return false;
		}
	}

	@Override
	public Object command(String command, String key, String topic, int type, Object data) {
		// Default command handling answers null for every command.
		return null;
	}

	// Visibility --------------------------------------------------------

	protected boolean showControl(boolean show, IController ... controllers) {
		// These overloads forward to the toolkit. The single-argument forms let a call with one
		// controller or control bind to the non-varargs toolkit method.
		return tlk().showControl(show, controllers);
	}

	protected boolean showControl(boolean show, IController controller) {
		return tlk().showControl(show, controller);
	}
	
	protected boolean showControl(boolean show, ITlkControl control) {
		return tlk().showControl(show, control);
	}
	
	protected boolean showControl(boolean show, ITlkControl ... controls) {
		return tlk().showControl(show, controls);
	}

	// Functions ---------------------------------------------------

	protected void fillNameDescriptionEnable() {
		// With (true, true) the enablement object is the autoboxed Boolean.TRUE, which passes the
		// identity check in the full method. The result is a name row with an enable check and,
		// below it, a description box.
		fillNameDescriptionEnable(true, true);
	}

	protected void fillNameDescriptionEnable(boolean enableButtons, Object enablement) {
		// Forwards the enablement with the description on and the icon, group, help, lock and
		// button flags off.
		fillNameDescriptionEnableIconGroupHelp(false, false, true, enablement, false, false, false);
	}

	protected void fillNameDescriptionEnableIconGroupHelp(boolean enableButtons, boolean groupEditable, boolean description, Object enablement, boolean icon, boolean group, boolean help) {
		// Enablement switches on the check for Boolean.TRUE (compared by identity) or for any
		// String, which then also serves as the check's label. Boolean.FALSE or null leaves the
		// check out.
		boolean enable = enablement == Boolean.TRUE || enablement instanceof String;
		// A wrapper row is needed only when extra controls join the name. Its column count is 1
		// plus one per extra; with both the enable check and the lock image that is 3.
		if(enableButtons || enable | groupEditable){
			tlk().wrap(container(), null, 1 + (enable ? 1 : 0) + (groupEditable ? 1 : 0), tlk().ld(cols(), 524288, 0), 1, (wrapper, w) -> {

				// The name text is bound to the cell's name. initLabel(wrapper) puts its label on
				// the wrapper rather than on the text itself.
				tlk().addText(w, new TextController(editor(), new NameSource()), tlk().ld(1, 524288, 0), 1048576).initLabel(wrapper);
				if(groupEditable)
					tlk().addImage(w, new ImageController.LockImageController(editor(), null), tlk().ld(1, 16777216, 0, 16777216, 0), 0);
				if(enable)
					tlk().addCheck(w, new CheckController(editor(), field("enabled")), tlk().ld(1, 131072, -1), 0, enablement instanceof String ? (String)enablement : I18n.General_Enable, null) ;
			});
		}
		else{
			// Without extras, the name text spans all cols() directly in the container, and no
			// wrapper is created.
			tlk().addText(container(), new TextController(editor(), new NameSource()), tlk().ld(cols(), 524288, 0), 1048577) ;
		}
		// Multi-line description box spanning the full width.
		if(description)
			tlk().addTextBox(container(), new TextBoxController(editor(), field("description")), tlk().ld(cols(), 4, 0, 1048576,12), 17825793);
		if(icon){
			// Three-column row: preview image, icon id text, and the in-place dialog attached to
			// the row.
			tlk().wrap(container(), null,  3, cols(), 9437185, (wrapper,w) -> {
				// Kept in a local variable so the text controller below can push its value into
				// the preview.
				IController idController = tlk().addImage(w, new ImageController(editor(), null), tlk().ld(1, 16777216, 2, 16777216, 0), 0);
				tlk().addText(w, new TextController(editor(), field("iconId")) {

					@Override
					protected ITlkControl.Options.Option[] fetchOptions(String query, boolean showAll) {
						// Suggestions are offered only while typing (not showAll) and are drawn
						// from the user image ids. Each id serves as both value and label.
						return !showAll ? fetchOptions(query, q -> Arrays.asList(Registry.images.getAllUserIds()) , i -> new ITlkControl.Options.Option(i, null, i, 0), showAll, 1) : null;
					}

					@Override
					protected void doUpdateExternal(IElementEvent ev) {
						// An empty field falls back to the cell's own icon id, so the preview
						// shows the icon that actually applies.
						Object o = getValue();
						if(o==null && hasCell())
							o = getCell().getIconId();
						// The image controller receives the id directly, bypassing its own source.
						idController.setValue(o, true);
					}


				}.initEmptyMessage(I18n.General_NoIcon).initLabel(wrapper), tlk().ld(1, 524288, 0), 67108864);

				// Built from this provider so field("iconId") in the nested dialog resolves on the
				// same cell class. It returns false, so nothing after it is filled.
				tlk().addInPlaceDialog(container(), w, new AbstractControlProvider(this) {
					@Override
					protected boolean fillThis() {
						tlk().addTable(container(), new InformationTableController(editor(), field("iconId"), null) {
							@Override
							protected IInformations<? extends IInformation> informations() {
								return Registry.images;
							}

							@Override
							protected boolean filterRowObjects(IInformation input) {
								// Returns true for every entry that is not a user image, matching
								// the user-image ids offered as suggestions in the text above.
								return !(input instanceof IRegistryImage) || !((IRegistryImage)input).isUser();
							}
						}.initColumnDataSources(true,  "getTags"), tlk().ld(1, 4, 0, 4,12), 1600, null, null, new String[] {I18n.General_Name, I18n.General_Tags});
						return false;
					}
				}, 1, cols());
			});
		}
		if(group){
			// Tags text whose suggestions come from the tags already used by sibling cells.
			tlk().addText(container(), new TextController(editor(), field("tags")) {
				@Override
				protected ITlkControl.Options.Option[] fetchOptions(String query, boolean showAll) {
					if(!showAll){
						// Starts from the edited cells. When the first one has a container, that
						// container's children are used instead, so the suggestions cover the
						// siblings.
						List cells = getCells();
						if (!cells.isEmpty()) {
							ICell container = ((ICell)cells.get(0)).getCellContainer();
							if (container!=null)
								cells = container.getChildren();
						}

						// The set removes duplicates. For example, siblings tagged "A", "A" and
						// "B" give {A, B}, and the built-in choices are added after that.
						Set<String> choice = new HashSet<>();
						for (ICell cell : (List<ICell>)cells) {
							String value = cell.getValue("tags", String.class);
							if(!Utils.isEmpty(value))
								choice.add(value);
						}
						// The built-in choices are one localized string split on '/'.
						choice.addAll(Arrays.asList(I18n.General_GroupOptions.split("/")));
						return fetchOptions(query, q -> choice , i -> new ITlkControl.Options.Option(i, null, i, 0), showAll, 1);
					}
					else return null;
				}
			}, cols(), 68157441);
		}
		if(help)
			tlk().addText(container(), new TextController(editor(), field("helpUrl")), cols(), 1048577) ;
	}


	/**
	 * Read-only counterpart of the editable variant. Each row is a label fed by a getter of the
	 * cell through CellValueSource, and the identifier row is always added.
	 */
	protected void fillLabelIdDescriptionEnableHelp(boolean groupEditable, boolean description, Object enablement, boolean help) {
		// Same rule as the editable variant: Boolean.TRUE by identity, or any String, shows the
		// enable check.
		boolean enable = enablement == Boolean.TRUE || enablement instanceof String;
		if(groupEditable || enable){
			// Column count is 1 plus one per extra control, as in the editable variant. The name
			// caption is passed to the wrapper as its label.
			tlk().wrap(container(), null, 1 + (enable ? 1 : 0) + (groupEditable ? 1 : 0), cols(), 1, (wrapper, w) -> {
				tlk().addLabel(w, new LabelController(editor(), new CellValueSource("getLabel")), tlk().ld(1, 524288, 0), 1048576, new String[0]);
				if(groupEditable)
					tlk().addImage(w, new ImageController.LockImageController(editor(), null), tlk().ld(1, 16777216, 0, 16777216, 0), 0);
				if(enable)
					tlk().addCheck(w, new CheckController(editor(), field("enabled")), tlk().ld(1, 131072, -1), 0, I18n.General_Enable) ;
			}, I18n.General_Name);
		}
		else{
			// Reads the container field directly, which holds the same value container() returns.
			tlk().addLabel(container, new LabelController(editor(), new CellValueSource("getLabel")), tlk().ld(cols(), 524288, 0), 1048577, new String[] {I18n.General_Name}) ;
		}
		if(description)
			tlk().addLabel(container(), new LabelController(editor(), new CellValueSource("getDescription")), tlk().ld(cols(), 524288, 0), 1048577, new String[] {I18n.General_Description}) ;
		// The identifier row is added unconditionally, with a caption and a description text.
		tlk().addLabel(container(), new LabelController(editor(), new CellValueSource("getId")), tlk().ld(cols(), 4, 0), 1048577, new String[] {I18n.General_Identifier, null, I18n.General_Identifier_Description}) ;
		if(help)
			tlk().addLabel(container(), new LabelController(editor(), new CellValueSource("getHelpURL") {
				@Override
				public Object getValue() {
					Object value = super.getValue();
					// A String URL is shown as a help anchor using the URL as its own text. Any
					// other value shows nothing.
					return value instanceof String ? HtmlText.helpAnchorText((String)value,(String)value) : null;
				}
			}), tlk().ld(cols(), 4, 0), 1048577, new String[] {I18n.General_Help}) ;
	}

	// Complex Functions ------------------------------------------------------------------

	protected ITlkComposite fillColorSelector(ITlkComposite container, Field field, Object layoutData, int style, boolean withDefault, String registryId, int colors, OnUpdateHandler updateHandler, String ... label) {
		// Three-column composite bound to the color field. It holds an optional default radio, a
		// radio per palette entry and an in-place dialog with the color input. The extra style bit
		// is OR'ed onto the caller's style.
		ITlkComposite composite = tlk().addComposite(container, new CompositeController(editor(),field), 3, layoutData, style | 0x100000, label);
		if(withDefault)
			tlk().addRadioSet(composite, new RadioSetController(editor(),field) {
				@Override
				public boolean isAffected(IElementEvent event) {
					// Also reacts to modifications of color preferences, so the swatches recolor
					// when registry colors change, even though the field itself did not change.
					return super.isAffected(event) || (event!=null && event.hasModificationOf(AbstractColorPreference.class, AbstractColorPreference.ColorPreferenceHolder.class));
				}
				
				@Override
				public boolean needsUpdate(IElementEvent event) {
					// Any event that isAffected accepts forces an update, including the color
					// preference changes added above.
					return super.needsUpdate(event) || isAffected(event);
				}

				@Override
				public void doUpdateControl(IElementEvent ev) {
					super.doUpdateControl(ev);
					// Index i maps to registry id registryId + i. For example, with registryId
					// "c", option 2 uses color "c2", and a negative index falls back to a fixed
					// grey.
					updateOptionColors(i->i>=0 ? registryId+i : "#808080");	
				}

				@Override
				protected void doUpdateExternal(IElementEvent event) {
					// Looks up the registry color for the current index and updates its
					// preferences cell inside the composite, so the dialog content follows the
					// selected color.
					IRegistryColor o = Registry.colors.get(registryId+getValueAsInt());
					ICell conf = o!=null ? o.getPreferences() : null;
					tlk().update(conf, event, composite);
					super.doUpdateExternal(event);
				}


			}.initOffset(-1), tlk().lt(1,0), tlk().ld(1, 4, 0), 4096, new String[]{I18n.General_Default}, null, null) ;

		// Palette radio with `colors` unlabeled options (an array of that length) and the same
		// preference-aware update logic as the default radio.
		tlk().addRadioSet(composite, new RadioSetController(editor(),field) {
			@Override
			public boolean isAffected(IElementEvent event) {
				return super.isAffected(event) || (event!=null && event.hasModificationOf(AbstractColorPreference.class, AbstractColorPreference.ColorPreferenceHolder.class));
			}
			
			@Override
			public boolean needsUpdate(IElementEvent event) {
				return super.needsUpdate(event) || isAffected(event);
			}

			@Override
			public void doUpdateControl(IElementEvent ev) {
				super.doUpdateControl(ev);
				updateOptionColors(i->i>=0 ? registryId+i : "#808080");	
			}

			@Override
			protected void doUpdateExternal(IElementEvent event) {
				IRegistryColor o = Registry.colors.get(registryId+getValueAsInt());
				ICell conf = o!=null ? o.getPreferences() : null;
				tlk().update(conf, event, composite);
				super.doUpdateExternal(event);
			}


		}, tlk().lt(16,0), tlk().ld(1, 524288, 0), 4224, new String[colors], null, null) ;

		// Anonymous provider without a cell class. It names its field with an explicit class, so
		// field lookup does not depend on clazz().
		tlk().addInPlaceDialog(container, composite, new AbstractControlProvider() {

			@Override
			protected boolean fillThis() {

				// try-with-resources makes the composite the owner only while the input is built
				// and restores the previous owner when the block closes.
				try (ICloseable c = tlk().changeOwner(composite)) {
					fillColorInput(container(), field(AbstractColorPreference.class,"colorRgb"), 1, 0);
				}

				return false;
			}

		}, 1, layoutData, label);

		return composite;
	}

	protected ITlkComposite fillColorInput(ITlkComposite parent, Field field, Object layoutArg, int style, String ...label) {
		// 0x800000 wraps the input into a group, 0x100 into an expandable
		ITlkComposite group;
		// The group bit is checked first, so when both bits are set a group is created.
		if((style & 0x800000)!=0)
			group = tlk().addGroup(parent, new GroupController(editor(),field), 2, layoutArg, 0, label) ;
		else if((style & 0x100)!=0)
			group = tlk().addExpandable(parent, new ExpandableController(editor(), field, (style & 0x100)!=0), 2, layoutArg, 0, label) ;
		else
			group = tlk().addComposite(parent, null, 2, layoutArg, 0, null,null) ;

			// Swatch whose background is set to the field's converted value on every update.
			tlk().addComposite(group, new CompositeController(editor(),field) {
				@Override
				public void doUpdateControl(IElementEvent event) {
					super.doUpdateControl(event);
					access(c->c.setBackground(converted));
				}
			}, 1, tlk().ld(1, 4, 6), 0);

			// Six-column grid: the hex text spans all 6, and each component text spans 2. That
			// gives three components per row, RGB on one row and HSB on the next.
			ITlkComposite info = tlk().addComposite(group, null, 6, tlk().ld(1, 4, 0), 0);
	
			tlk().addText(info, new TextController.HexRgb(editor(), field), 6,  1, I18n.General_Hexadecimal);
	
			// Component indices 0, 1 and 2 select red, green and blue, matching the captions.
			tlk().addText(info, new TextController.RgbComponet(editor(), field, 0),2,  1, I18n.General_Red);
			tlk().addText(info, new TextController.RgbComponet(editor(), field, 1),2,  1, I18n.General_Green);
			tlk().addText(info, new TextController.RgbComponet(editor(), field, 2),2,  1, I18n.General_Blue);
	
	
			// The same index scheme selects hue, saturation and brightness.
			tlk().addText(info, new TextController.HsbComponet(editor(), field, 0), 2,  1, I18n.General_Hue);
			tlk().addText(info, new TextController.HsbComponet(editor(), field, 1),2,  1, I18n.General_Saturation);
			tlk().addText(info, new TextController.HsbComponet(editor(), field, 2),2,  1, I18n.General_Brightness);
			return group;
	}

	protected void fillCertificate(ITlkComposite parent, IControllerSource source, Object layoutArg, int style, IKey.KeyProvider provider, String ...label) {
		// Style bit 0x2000 chooses a read-only label over an editable text box. One extra wrapper
		// flag is added only in the editable case.
		tlk().wrap(parent, null, 3, layoutArg, 0x100001 | (((style & 0x2000)==0) ? 8388608 : 0 ), (wrapper,composite) -> {
			if((style & 0x2000)!=0)
				tlk().addLabel(composite, new LabelController(editor(), source), tlk().ld(2, 524288, 0, 4, 4), 24, new String[0]);		
			else
				tlk().addTextBox(composite, new TextBoxController(editor(), source), tlk().ld(2, 524288, 0, 4, 4), 0);			
	
			// The details dialog exists only with a key provider. Each section label receives its
			// own clone of the source.
			if(provider!=null)
				tlk().addInPlaceDialog(parent, composite, new AbstractControlProvider(this) {
	
					@Override
					protected boolean fillThis() {
						// Each label shows one named section of the key decoded by the provider,
						// under a localized caption.
						tlk().addLabel(container(), new LabelController.KeySection(editor(), source.clone(), provider, "SERIAL"), tlk().ld(3, 524288, 0), 1048577, new String[] {I18n.License_SerialNumber});
						tlk().addLabel(container(), new LabelController.KeySection(editor(), source.clone(), provider, "TYPE"), tlk().ld(3, 4, 0), 1048577, new String[] {I18n.License_Type});
						tlk().addLabel(container(), new LabelController.KeySection(editor(), source.clone(), provider, "NAME"), tlk().ld(3, 4, 0), 1048577, new String[] {I18n.License_Licensee});
						tlk().addLabel(container(), new LabelController.KeySection(editor(), source.clone(), provider, "COMPANY"), tlk().ld(3, 4, 0), 1048577, new String[] {I18n.License_Company});
						tlk().addLabel(container(), new LabelController.KeySection(editor(), source.clone(), provider, "KEY_VALID_DATE"), tlk().ld(3, 4, 0), 1048577, new String[] {I18n.License_ValidDate});
						tlk().addLabel(container(), new LabelController.KeySection(editor(), source.clone(), provider, "VALID_VERSION"), tlk().ld(3, 4, 0), 1048577, new String[] {I18n.License_ValidVersion});
						tlk().addLabel(container(), new LabelController.KeySection(editor(), source.clone(), provider, "PROPERTIES"), tlk().ld(3, 4, 0), 1048577, new String[] {I18n.License_PropertiesRequired});
						tlk().addLabel(container(), new LabelController.KeySection(editor(), source.clone(), provider, "LICENSE"), tlk().ld(3, 4, 0), 1048577, new String[] {I18n.License_License});
						tlk().addLabel(container(), new LabelController.KeySection(editor(), source.clone(), provider, "REPOSITORY"), tlk().ld(3, 4, 0), 1048577, new String[] {I18n.License_Repository});
						tlk().addLabel(container(), new LabelController.KeySection(editor(), source.clone(), provider, "FILES"), tlk().ld(3, 4, 0), 1048577, new String[] {I18n.License_Files});
						tlk().addLabel(container(), new LabelController.KeySection(editor(), source.clone(), provider, "EMAIL"), tlk().ld(3, 4, 0), 1048577, new String[] {I18n.License_Email});
						return false;
					}
				}, 3, cols());
		}, I18n.License_Certificate, null, I18n.License_Certificate_Description);

	}


	/**
	 * The group and expandable styles nest the tab folder inside a titled container. In that case
	 * the inline "Properties" caption is suppressed and the inner composite gets layout 1;
	 * otherwise it goes straight into the parent with layoutArg.
	 */
	protected ITlkComposite fillPropertyTabFolder(ITlkComposite parent, Field field, Object layoutTab, Object layoutArg, int style, String ...label) {

		ITlkComposite group = null;
		Object options = layoutArg;
		boolean showLabel;
		if((style & 0x800000)!=0){
			group = tlk().addGroup(parent, new GroupController(editor(), field), 1, layoutArg, 0, label);
			showLabel = false;
			options = 1;
		}
		else if((style & 0x100)!=0){
			group = tlk().addExpandable(parent, new ExpandableController(editor(), field, (style & 0x100)!=0), 1, layoutArg, 0, label);
			showLabel = false;
			options = 1;
		}
		else
			showLabel = true;
		
		// Composite bound to the property model found in the field. It rebuilds its content
		// whenever the model's list of control classes changes.
		ITlkComposite composite = tlk().addComposite(group!=null ? group : parent, new  AbstractCompositeController(editor(), new PropertyModelFieldSource(field)) {
			// Class list seen at the last rebuild. Utils.equals against the current list decides
			// whether to rebuild.
			List<Class<? extends ITlkControlProvider>> controlClasses;
			// Owner tokens. Controllers created while a token is the default owner can be removed
			// and updated as one group.
			Object controlOwner = new Object();
			Object gridOwner = new Object();

			@Override
			public boolean isAffected(IElementEvent event) {
				// Also reacts to events that touch controllers of either owner group, so edits
				// inside the generated controls refresh this composite.
				return super.isAffected(event) || tlk().areAffected(event, controlOwner) || tlk().areAffected(event, gridOwner);
			}

			@Override
			public boolean needsUpdate(IElementEvent event) {
				// Always true, so every event reaches doUpdateControl and the class list is
				// compared each time.
				return true;
			}

			@Override
			protected void doUpdateControl(IElementEvent event) {
				List classes = converted instanceof IPropertyModel ? ((IPropertyModel)converted).getControlClasses() : null;
				if(!Utils.equals(classes, controlClasses)){
					controlClasses =classes;
					// Clears the event so the update calls at the end of this method receive null
					// for the freshly built controllers rather than the triggering event.
					event = null;
					access(c -> {
						c.clear();
						// Controllers of both groups are dropped before rebuilding, so stale
						// controllers do not stay registered against the cleared composite.
						tlk().removeControllerOf(gridOwner);
						tlk().removeControllerOf(controlOwner);
						ITlkControlProvider controls = converted instanceof IPropertyModel ? ((IPropertyModel)converted).getControls() : null;
						// The previous default owner is saved here and restored once the rebuild
						// is done.
						Object old = tlk().setDefaultOwner(gridOwner);	
						if(controls!=null){
							TabFolderController sc = new TabFolderController(AbstractControlProvider.this.editor(), AbstractControlProvider.this.fieldName(field));

							ITlkTabFolder tabFolder= tlk().addTabFolder(c, sc, AbstractControlProvider.this.cols(), 131072);
							// Controls in the first tab belong to controlOwner. The property table
							// in the second tab goes back to gridOwner.
							tlk().setDefaultOwner(controlOwner);	

							ITlkComposite left = tlk().addComposite(tabFolder, null, layoutTab, AbstractControlProvider.this.cols(), 0, "", "codicon-symbol-string"); 
							if(showLabel)
								tlk().addLabel(left, tlk().ld(AbstractControlProvider.this.cols(), 4, 0), 0,I18n.General_Properties+"<hr/>");
							tlk().addControls(left, controls, AbstractControlProvider.this.cols(), AbstractControlProvider.this.cols(), 0) ;


							tlk().setDefaultOwner(gridOwner);	
							ITlkComposite right = tlk().addComposite(tabFolder, null, AbstractControlProvider.this.cols(), AbstractControlProvider.this.cols(), 0, "", "codicon-list-unordered"); 
							tlk().addTable(right, new PropertyTableController(AbstractControlProvider.this.editor(), new PropertyModelFieldSource(field)){}, tlk().ld(AbstractControlProvider.this.cols(), 4, 0, 524288, 12), 1048610, null, null, new String[] {I18n.General_Property, I18n.General_Value});
						}
						else{
							// Without a control provider only the property table is shown,
							// directly in the composite and without tabs.
							tlk().addTable(c, new PropertyTableController(AbstractControlProvider.this.editor(), new PropertyModelFieldSource(field)){}, tlk().ld(AbstractControlProvider.this.cols(), 4, 0, 524288, 12), 1050146, null, null, new String[] {I18n.General_Property, I18n.General_Value});
						}
						tlk().setDefaultOwner(old);	
						tlk().reflow() ;
					});
				}
				// The table group is updated with the source's data, and the generated controls
				// are updated with the source itself.
				tlk().update(source.getData(), event, gridOwner);
				tlk().update(source, event, controlOwner);
				super.doUpdateControl(event);		
			}
		}, cols(), options, 0, null,null);
		// Returns the outer group or expandable when one was created, else the composite.
		return group==null ? composite : group;
	}

	protected IController fillChildTable(ITlkComposite parent, Class<? extends ICell> clazz, Object layoutData, int style, String ...label) {

		ITlkComposite composite;
		// Style 0x80000 adds a second column holding the edit buttons.
		int cols = (style & 0x80000)!=0 ? 2 : 1;
		if((style & 0x800000)!=0)
			composite = tlk().addGroup(parent, null, cols, layoutData, 0, label);
		else if((style & 0x100)!=0)
			composite = tlk().addExpandable(parent, new ExpandableController(editor(), String.valueOf(clazz), (style & 0x8000)!=0), cols, layoutData, 0, label);
		else
			composite = tlk().addComposite(parent, null, cols, layoutData, 0, null,null);

		// One-slot holder so the check created before the table can refer to it.
		IController[] cl = new IController[1];

		// Style bit 1 adds a check that toggles recursive listing. Its state is kept under a hint
		// key with a default of "false".
		CheckController checker = (style & 1)!=0 ?
				tlk().addButton(composite, new CheckController(editor(), TLK.HINT(1,"recursive", Boolean.FALSE.toString()) ) {
					@Override
					public void changed(boolean checked) {
						// Toggling the check forces the table to reload its rows for the current
						// cell.
						cl[0].update(cl[0].getCell(), null, true);
						super.changed(checked);
					}
				}, tlk().ld(cols, 131072, -1), 1050624,new String[] {I18n.General_RecursiveChildren,null}): null;

		// Cell table filtered by clazz with an "enabled" check column. Its layout and style bits
		// depend on the column count, the expandable bit and style 0x800.
		tlk().addTable(composite, cl[0] = new CellTableController(editor(), null) {

			@Override
			public void doUpdateControl(IElementEvent ev) {
				// Read on every update: recursion is on only when the check exists and its value
				// is the text "true".
				recursive = checker!=null && Utils.equals(checker.getValue(), Boolean.TRUE.toString());
				super.doUpdateControl(ev);
			}

			@Override
			public void onSelectionChanged() {
				super.onSelectionChanged();
				// Refreshes enablement after a selection change, so selection-dependent buttons
				// follow it.
				tlk().updateEnable();
			}

		}.initCells(clazz).initCheckSource("enabled").initDefaultColumnDataSources(style) , tlk().ld(1, cols==2 ? 524288 : 4, 0, (style & 0x100)!=0 ? 4 : 524288, 10), 0x110642 | (style & 0x800), null, null, CellTableController.defaultColumnNames(style)).initDnDSupport(7);
		
		// Button column with the default edit commands wired to the table.
		if((style & 0x80000)!=0){
			ITlkComposite right= tlk().addComposite(composite, null, 1,  tlk().ld(1, 4, -1, 128, -1), 0, null,null) ;
			CommandButtonController.addEditDefaultButtons(tlk(), right, editor(), cl[0], true, true, false, true, false, true);
		}

		return cl[0] ;
	}


	protected IController fillChildTree(ITlkComposite parent, Class<? extends ICell> clazz, Object layoutData, int style, String ...label) {

		ITlkComposite composite;
		Object layout = layoutData;
		if((style & 0x800000)!=0){
			composite = tlk().addGroup(parent,  null, 2, layoutData, 0, label);
			layout = 1;
		}
		else if((style & 0x100)!=0){
			composite = tlk().addExpandable(parent, new ExpandableController(editor(), String.valueOf(clazz), (style & 0x100)!=0), 2, layoutData, 0, label);
			layout = 1;
		}
		else
			composite = tlk().addComposite(parent, null, 2, layoutData, 0, null,null);

		// LinkedHashMap keeps insertion order, so the header array (keys) and the data sources
		// (values) line up. With style 0x2000000 the columns are Name, Tags, Description; without
		// it, Name, Description.
		Map<String,String> map = new LinkedHashMap<>();
		if((style & 0x2000000)!=0)
			map.put(I18n.General_Tags, "tags") ;
		map.put(I18n.General_Description, "description") ;
		// Tree over cells of clazz with the root hidden, the first item expanded and an "enabled"
		// check source.
		IController controller = tlk().addTree(composite, new CellTreeController(editor(), null).initCells(null, clazz).initFirstItemExpanded(true).initShowRoot(false).initCheckSource("enabled", true, false).initColumnDataSources(true,  map.values().toArray()), tlk().ld(cols(), 4, 0, 4, 0), 2114, null, I18n.General_Name, map.keySet().toArray(new String[map.size()])).initDnDSupport(7);

		return controller ;
	}

	protected static IGroupedInformation getSelectorInformation(Object value, IGroupedInformations<? extends IGroupedInformation,IInformationGroup> informations, Object defaultValue) {
		// Drops the fragment and looks up the remaining id. An empty or non-String value falls
		// back to the default, which is also stripped of its fragment.
		String id = IElement.purgeFragment(value instanceof String ? (String)value : null);
		if(Utils.isEmpty(id) && defaultValue instanceof String){
			id = IElement.purgeFragment((String)defaultValue);			
		}
		return informations.get(id);
	}

	protected static IRegistryObject.Preference getSelectorPreference(Object value, IGroupedInformations<? extends IGroupedInformation,IInformationGroup> informations, Object defaultValue) {
		IGroupedInformation info = getSelectorInformation(value, informations, defaultValue);
		// Only registry objects carry preferences; other informations yield null.
		return info instanceof IRegistryObject ? ((IRegistryObject)info).getPreferences() : null;
	}

	protected static IRegistryObject.Configuration getSelectorConfiguration(Object value, IGroupedInformations<? extends IGroupedInformation,IInformationGroup> informations, Object defaultValue) {
		IGroupedInformation info = getSelectorInformation(value, informations, defaultValue);
		if(info instanceof IRegistryObject){
			// The configuration path is the fragment of the value itself, never of the default. A
			// non-String value gives a null path.
			String path = IElement.getFragment(value instanceof String ? (String)value : null);		
			return ((IRegistryObject)info).getConfiguration(path);
		}
		return null;
	}


	protected ITlkComposite fillInformationSelector(ITlkComposite parent, IControllerSource source, Object layoutData, int style, IGroupedInformations<? extends IGroupedInformation,IInformationGroup> data, String emptyMessage, OnUpdateHandler onUpdateHandler, OnEditHandler onEditHandler, Button3Handler clearHandler,  String ...label) {

		// Data that reports its own content changes gets an invisible controller. Its isAffected
		// refreshes the data on matching events and then returns false, so the controller itself
		// never updates.
		if(data instanceof IRegisteredObjects.ContentInformation){
			tlk().addController(new AbstractController(editor(), null) {
				@Override
				public boolean isAffected(IElementEvent event) {
					if(data instanceof IRegisteredObjects.ContentInformation && ((IRegisteredObjects.ContentInformation)data).isAffected(event))
						((IRegisteredObjects.ContentInformation)data).update(event);
					return false;
				}
			});
		}

		// Three columns plus one per optional button. With both an edit and a clear handler there
		// are 5.
		ITlkComposite composite = tlk().addComposite(parent, new CompositeController(editor(), source), (onEditHandler!=null ? 1 : 0) + (clearHandler!=null ? 1 : 0) + 3, layoutData, 0x100000 | style, label);

		tlk().addImage(composite, new ImageController(editor(), source.clone()) {
			@Override
			public boolean needsUpdate(IElementEvent event) {
				// Always updates, because the shown information can change through the registry
				// without the source value changing.
				return true;
			}

			@Override
			protected Object convert(Object value) {
				// Entries reporting isLicensed() as Boolean.FALSE show a locked image id. A null
				// licensing state shows the information as it is.
				IGroupedInformation information = getSelectorInformation(value, data, source.getDefaultValue());
				if(information instanceof IRegistryObject && ((IRegistryObject)information).isLicensed()==Boolean.FALSE)
					return "de-toem-toolkits-tlk-css-general-locked-image";
				else
					return information;
			}
			
			@Override
			protected void applyTooltip(ITlkControl control, String tip, int type, String message, int style) {
				// When the current value resolves, the tooltip message is replaced by one built
				// from the information.
				IGroupedInformation information = getSelectorInformation(this.value, data, null);
				if(information!=null)
					message = ITooltipProvider.providerTooltipMessage(I18n.General_Label, information);
				super.applyTooltip(control, tip, type, message, style);
			}
		}, tlk().ld(1, 16777216, 2, 16777216, 0), 0);

		tlk().addText(composite, new TextController(editor(), source.clone()) {

			@Override
			protected void doUpdateExternal(IElementEvent event) {
				// Passes the resolved preference as the first cell and null as the second.
				if(onUpdateHandler!=null)
					onUpdateHandler.handle(this, event, getSelectorPreference(value, data, null),null);
			}
			@Override
			public boolean needsUpdate(IElementEvent event) {
				return true;
			}

			@Override
			protected String getEmptyMessage() {
				// When a default exists, every single-quoted part of the empty message is replaced
				// with the default's label. For example, "Uses 'x'" with a default labeled Foo
				// becomes "Uses ’Foo’".
				IInformation deflt = source.getDefaultValue()!=null ? getSelectorInformation(this.value, data,source.getDefaultValue()) : null;
				String msg = super.getEmptyMessage();
				if(msg!=null && deflt!=null){
					msg = msg.replaceAll("\\'[^\\']*\\'", "\u2019"+deflt.getLabel()+"\u2019");
				}
				return msg;
			}

			@Override
			protected Object convert(Object val) {
				// Shows the label of the resolved information. An empty id with no match shows
				// that empty id, and a non-empty unknown id shows "".
				IInformation information = getSelectorInformation(val, data, null);
				String id = IElement.purgeFragment(val instanceof String ? (String)val : null);
				if(information==null && Utils.isEmpty(id))
					return id;
				else
					return information!=null && information.getId()!=null ? information.getLabel() : "";
			}

			@Override
			protected Object revert(Object val) {
				// Typed text is matched as an id first, then as a label, and the fragment of the
				// current value is kept. Text that matches nothing is stored as typed.
				if(val instanceof String){
					String id = (String)val;
					String fragment = IElement.getFragment(value instanceof String ? (String)value : null);
					IInformation information = data.get(id);
					if(information==null)
						information = data.getByLabel(id);

					if(information!=null)
						val = IElement.getFragmentUri(information.getId(), fragment);
				}
				return val;
			}


			@Override
			protected IValidationResult validate(Object val, boolean onComplete) {
				if(val instanceof String ){
					String id = IElement.purgeFragment((String)val);
					// Unknown ids are errors. On completion, text that matches a label is accepted
					// too, since revert will turn it into the id.
					if(!Utils.isEmpty(id) && data.get(id)==null && (!onComplete || data.getByLabel(id)==null))
						return ValidationResult.error(I18n.General_UnknownElement);
				}
				return super.validate(val, onComplete);
			}
			@Override
			protected ITlkControl.Options.Option[] fetchOptions(String query, boolean showAll) {
				if(!showAll){
					// Offers ids whose label contains the query, ignoring case, and skips an exact
					// label match, which is already entered. Each option shows the label and the
					// id's icon.
					return fetchOptions(query, q -> Arrays.asList(data.getAllIds()).stream().filter(i->data.getLabel(i).toLowerCase().contains(Utils.toLowerCase(q)) && !data.getLabel(i).equals(q)).collect(Collectors.toList()), i->new ITlkControl.Options.Option(data.getLabel(i), data.getLabel(i), data.getIconId(i) , 0), showAll, 0);
				}
				else return null;
			}

			@Override
			protected void applyTooltip(ITlkControl control, String tip, int type, String message, int style) {
				IGroupedInformation information = getSelectorInformation(this.value, data, null);
				if(information!=null)
					message = ITooltipProvider.providerTooltipMessage(I18n.General_Label, information);
				super.applyTooltip(control, tip, type, message, style);
			}
		}.initEmptyMessage(emptyMessage).initEarlyFinalisation(true), tlk().ld(1, 524288, 0), 67108864) ;

		if(onEditHandler!=null)
			tlk().addButton(composite, new ButtonController(editor(), source.clone()) {

				@Override
				public void execute(String command, Object input) {
					// With the default handler and a resolvable preference, the dialog registered
					// for that element opens. Otherwise the handler receives the preference,
					// possibly null.
					ICell config = getSelectorPreference(value, data, source.getDefaultValue());
					if(config!=null && onEditHandler==AbstractControlProvider.this.defaultOnEdit) {
						String id = Dialogs.getForElement(Elements.getElement(config));
						if(id!=null)
							tlk().openDialog(id , AbstractControlProvider.this.editor(), Elements.getElements(config), false, null);
					}
					else
						onEditHandler.handle(this,config);
				}

				@Override
				protected boolean enabled(Object input) {
					// Enabled only while the input resolves to a preference.
					return super.enabled(value) && getSelectorPreference(input, data, source.getDefaultValue())!=null;
				}
			}, 1, 4096, new String[] {"", "de-toem-toolkits-tlk-css-general-edit-image", I18n.General_Edit_ + (label!=null && label.length>0 && label[0]!=null ? label[0] : I18n.General_Element)}) ;

		// Identity comparison: only the sentinel instance produces the built-in clear button.
		if(clearHandler==defaultOnClear){
			tlk().addButton(composite, new ButtonController(editor(), source.clone()) {
				@Override
				public void execute(String command, Object input) {
					setValue(null);
				}
				@Override
				protected boolean enabled(Object input) {
					// Clearing is offered only when the value is a non-empty string.
					return super.enabled(input) && input instanceof String && !Utils.isEmpty((String)input);
				}
			}, 1, 4096, new String[] {"", "de-toem-toolkits-tlk-css-general-clear-image", I18n.General_Clear}) ;
		}
		else if(clearHandler!=null)
			clearHandler.handle(composite, source.clone());

		// In-place dialog listing the same data as a table with name, tags and description.
		tlk().addInPlaceDialog(parent, composite, new AbstractControlProvider() {

			@Override
			protected boolean fillThis() {

				tlk().addTable(container(), new InformationTableController(editor(), source.clone(), null) {

					@Override
					protected IInformations<? extends IInformation> informations() {
						return data;
					}

					@Override
					public boolean isAffected(IElementEvent event) {
						// Treats content changes of self-updating data as affecting the table, so
						// rows reload.
						if(data instanceof IRegisteredObjects.ContentInformation && ((IRegisteredObjects.ContentInformation)data).isAffected(event))
							return true;
						return super.isAffected(event);
					}

					@Override
					protected String getIconId(int row, IInformation input) {
						// Unlicensed entries get the locked image, as in the preview image.
						if((input instanceof IRegistryObject && ((IRegistryObject)input).isLicensed()==Boolean.FALSE))
							return "de-toem-toolkits-tlk-css-general-locked-image";
						else
							return super.getIconId(row, input);
					}



				}.initColumnDataSources(true, "getTags", "getDescription"), tlk().ld(1, 4, 0, 4,12), 1600, null, null, new String[] {I18n.General_Name, I18n.General_Tags, I18n.General_Description});
				return false;
			}
		}, 1, layoutData, label);

		return composite;
	}

	protected ITlkComposite fillInformationConfigurationSelector(ITlkComposite parent, IControllerSource source, Object layoutData, int style, IGroupedInformations<? extends IGroupedInformation,IInformationGroup> data, String emptyMessage,OnUpdateHandler onUpdateHandler, OnEditHandler onEditHandler, Button3Handler clearHandler, String ...label) {
		// Selects an information plus one of its configurations, stored as the information id with
		// the configuration name as fragment.
		ITlkComposite composite = tlk().addComposite(parent, null, onEditHandler!=null ? 5 : 4, layoutData, 0x100000 | style, label);

		tlk().addImage(composite, new ImageController(editor(), source.clone()) {
			@Override
			public boolean needsUpdate(IElementEvent event) {
				return true;
			}

			@Override
			protected Object convert(Object value) {
				// A null value falls back to the source default before resolution, so the preview
				// shows the default configuration.
				if(value==null)
					value = source.getDefaultValue();
				return getSelectorConfiguration(value, data, source.getDefaultValue());
			}
		}, tlk().ld(1, 16777216, 2, 16777216, 0), 0);

		tlk().addText(composite, new TextController(editor(), source.clone()) {

			@Override
			protected void doUpdateExternal(IElementEvent event) {
				// Passes the configuration as the first cell and its owning preference as the
				// second.
				if(onUpdateHandler!=null)
					onUpdateHandler.handle(this, event, getSelectorConfiguration(value, data, source.getDefaultValue()), getSelectorPreference(value, data, source.getDefaultValue()));
			}

			@Override
			public boolean needsUpdate(IElementEvent event) {
				return true;
			}

			@Override
			protected String getEmptyMessage() {
				IRegistryObject.Configuration config = getSelectorConfiguration(value, data, source.getDefaultValue());
				// Shows the resolved configuration's name as the empty message, e.g. the default's
				// name when no value is set.
				return config!=null ? config.getName() : super.getEmptyMessage();
			}

			@Override
			protected Object convert(Object val) {
				IRegistryObject.Configuration config = getSelectorConfiguration(val, data, source.getDefaultValue());
				// Displays only the configuration name. The id part is not edited in this text.
				return config!=null ? config.getName() : null;
			}

			@Override
			protected Object revert(Object val) {
				// The typed name becomes the fragment on the current id. A name without a matching
				// configuration stores the bare id, dropping any fragment.
				IInformation id = data.get(IElement.purgeFragment(value instanceof String ? (String)value : null));
				IRegistryObject.Preference preference = getSelectorPreference(value, data, source.getDefaultValue());
				if(preference!=null && val instanceof String){
					ICell sub = preference.getConfiguration((String)val);
					if(sub!=null)
						return IElement.getFragmentUri(id!=null ? id.getId() : null, sub.getName());
				}
				return id!=null ? id.getId() : null;
			}


			@Override
			protected IValidationResult validate(Object val, boolean onComplete) {
				if(val instanceof String ){

					// On completion the full URI is built from the current id plus the typed name.
					// While typing, the raw text is checked instead.
					String id =  onComplete ? IElement.getFragmentUri(IElement.purgeFragment(value instanceof String ? (String)value : null), (String)val) : (String)val;
					IRegistryObject.Configuration configuration = getSelectorConfiguration(id, data, source.getDefaultValue());
					String fragment = IElement.getFragment(id);
					// Reports an error only when a fragment is present but no configuration
					// matches it. A bare id passes.
					if(configuration==null && !Utils.isEmpty(fragment))
						return ValidationResult.error(I18n.General_UnknownElement);				
				}
				return super.validate(val, onComplete);
			}

			@Override
			protected ITlkControl.Options.Option[] fetchOptions(String query, boolean showAll) {
				if(!showAll){
					IRegistryObject.Preference preference = getSelectorPreference(value, data, source.getDefaultValue());
					if(preference!=null){
						// Suggests the names of the preference's configuration children, each with
						// that child's icon.
						List<String> list = preference.getChildren(IRegistryObject.Configuration.class).stream().map((c)->c.getName()).collect(Collectors.toList());
						return fetchOptions(query, q -> list, i-> new ITlkControl.Options.Option(i, i, preference.getChild(i)!=null ? preference.getChild(i).getIconId() : null , 0), showAll, 1);
					}
				}
				return null;
			}			
		}.initEmptyMessage(emptyMessage).initEarlyFinalisation(true), tlk().ld(1, 524288, 0), 67108864) ;



		if(onEditHandler!=null)
			tlk().addButton(composite, new ButtonController(editor(), source.clone()) {

				@Override
				public void execute(String command, Object input) {
					IRegistryObject.Configuration config = getSelectorConfiguration(value, data, source.getDefaultValue());
					if(config!=null && onEditHandler==AbstractControlProvider.this.defaultOnEdit) {
						String id = Dialogs.getForElement(Elements.getElement(config));
						if(id!=null)
							tlk().openDialog(id , AbstractControlProvider.this.editor(), Elements.getElements(config), false, null);
					}
					else
						onEditHandler.handle(this,config);
				}

				@Override
				protected boolean enabled(Object input) {
					return super.enabled(input) && getSelectorConfiguration(input, data, source.getDefaultValue())!=null;
				}
			}, 1, 4096, new String[] {"", "de-toem-toolkits-tlk-css-general-edit-image"}) ;

		if(clearHandler==defaultOnClear){
			tlk().addButton(composite, new ButtonController(editor(), source.clone()) {
				@Override
				public void execute(String command, Object input) {
					// Clearing removes only the fragment and keeps the information id.
					setValue(converted instanceof String ? IElement.purgeFragment((String)converted) : null);
				}
				@Override
				protected boolean enabled(Object input) {
					// Enabled only while the value carries a non-empty fragment.
					return super.enabled(input) && input instanceof String && !Utils.isEmpty(IElement.getFragment((String)input));
				}
			}, 1, 4096, new String[] {"", "de-toem-toolkits-tlk-css-general-clear-image", I18n.General_Clear}) ;
		}
		else if(clearHandler!=null)
			clearHandler.handle(composite, source.clone());

		tlk().addInPlaceDialog(parent, composite, new AbstractControlProvider() {

			@Override
			protected boolean fillThis() {
				// Table of the configurations under the selected preference, which serves as its
				// base cell.
				IController tc  = tlk().addTable(container(), new CellTableController(editor(), source.clone()) {

					@Override
					public ICell getValueBaseCell() {
						return getSelectorPreference(converted, data, source.getDefaultValue());
					}

					@Override
					protected boolean filterRowObjects(ICell element) {
						// Returns true for null and disabled entries. A null enabled value does
						// not match Boolean.FALSE by identity.
						return element == null || element.getValueAsBoolean("enabled")==Boolean.FALSE;
					}

					@Override
					public void doUpdateControl(IElementEvent event) {
						super.doUpdateControl(event);
						// Keeps the table selection in step with the configuration in the value,
						// and clears it when nothing resolves.
						IRegistryObject.Configuration configuration = getSelectorConfiguration(converted instanceof String ? (String)converted : null, data, source.getDefaultValue());
						if(configuration!=null)
							selectRow(configuration, true);
						else 
							clearSelection();
					}


					@Override
					protected void onSelectionChanged() {
						super.onSelectionChanged();
						ICell s = getSelectedCell();
						// Writes the current id with the selected name as fragment. With no
						// selection the fragment is null.
						setValue(IElement.getFragmentUri(converted instanceof String ? IElement.purgeFragment((String)converted) : null, s!=null ? s.getName() : null), true, false, false, false);
					}

				}.initCells(IRegistryObject.Configuration.class).initColumnDataSources(true,  "getTags", "getDescription"), tlk().ld(1, 524288, 0, 4,0), 1600, null, null, new String[] {I18n.General_Name, I18n.General_Tags, I18n.General_Description});

				ITlkComposite buttons = tlk().addComposite(container(), null, 1, tlk().ld(1, 4, -1, 128, -1), 0, null,null) ;

				// Default edit buttons operating on the configuration table.
				CommandButtonController.addEditDefaultButtons(tlk(), buttons, editor(), tc, true, true, false, true, false, true);
				return false;
			}
		}, 2, layoutData, label);

		return composite;
	}


	protected static IRegistryObject.Configuration getSelectorConfiguration(String value, ICell data) {
		// Looks up a configuration child by name. Null data yields null.
		return data!=null ? data.getChild(value, IRegistryObject.Configuration.class) : null;
	}

	protected ITlkComposite fillConfigurationSelector(ITlkComposite parent, IControllerSource source, Object layoutData, Object sizeHint, int style, String emptyMessage,OnUpdateHandler onUpdateHandler, OnEditHandler onEditHandler, Button3Handler clearHandler, String ...label) {
		// The value is a plain configuration name, resolved among the configuration children of
		// the controller's own cell.
		ITlkComposite composite = tlk().addComposite(parent, null, onEditHandler!=null ? 5 : 4, layoutData, 0x100000 | style, label);
		// Image and text are kept in variables so the dialog table can refresh them after a
		// selection.
		IController image = tlk().addImage(composite, new ImageController(editor(), source.clone()) {
			@Override
			protected Object convert(Object value) {
				return getSelectorConfiguration(value instanceof String ? (String)value : null, getCell());
			}
		}, tlk().ld(1, 16777216, 2, 16777216, 0), 0);

		IController text = tlk().addText(composite, new TextController(editor(), source.clone()) {

			@Override
			protected void doUpdateExternal(IElementEvent event) {
				// Notifies only for real events, passing the resolved configuration and null.
				if(onUpdateHandler!=null && event!=null)
					onUpdateHandler.handle(this, event, getSelectorConfiguration(value instanceof String ? (String)value : null, getCell()), null);
			}



			@Override
			protected Object convert(Object val) {
				// Shows the configuration name, or null when nothing resolves.
				IRegistryObject.Configuration config = getSelectorConfiguration(val instanceof String ? (String)val : null, getCell());
				return config!=null ? config.getName() : null;
			}


			@Override
			protected IValidationResult validate(Object val, boolean onComplete) {
				if(val instanceof String ){
					IRegistryObject.Configuration configuration =  getSelectorConfiguration(val instanceof String ? (String)val : null, getCell());
					// A non-empty name with no matching configuration is an error. An empty value
					// passes.
					if(configuration==null && !Utils.isEmpty((String)val))
						return ValidationResult.error(I18n.General_UnknownElement);				
				}
				return super.validate(val, onComplete);
			}

			@Override
			protected ITlkControl.Options.Option[] fetchOptions(String query, boolean showAll) {
				if(!showAll){
					ICell cell = getCell();
					if(cell!=null){
						List<String> list = cell.getChildren(IRegistryObject.Configuration.class).stream().map((c)->c.getName()).collect(Collectors.toList());
						// Suggests the configuration children's names, each with its icon.
						return fetchOptions(query, q -> list, i->new ITlkControl.Options.Option(i, i, cell.getChild(i)!=null ? cell.getChild(i).getIconId() : null , 0), showAll, 1);
					}
				}
				return null;
			}			
		}.initEmptyMessage(emptyMessage), tlk().ld(1, 524288, 0), 67108864) ;

		if(onEditHandler!=null)
			tlk().addButton(composite, new ButtonController(editor(), source.clone()) {

				@Override
				public void execute(String command, Object input) {
					// The same default-handler rule as the other selectors, applied to the
					// configuration resolved from the value.
					IRegistryObject.Configuration config = getSelectorConfiguration(value instanceof String ? (String)value : null, getCell());
					if(config!=null && onEditHandler==AbstractControlProvider.this.defaultOnEdit) {
						String id = Dialogs.getForElement(Elements.getElement(config));
						if(id!=null)
							tlk().openDialog(id , AbstractControlProvider.this.editor(), Elements.getElements(config), false, null);
					}
					else
						onEditHandler.handle(this,config);
				}

				@Override
				protected boolean enabled(Object input) {
					return super.enabled(input) && getSelectorConfiguration(input instanceof String ? (String)input : null, getCell())!=null;
				}
			}, 1, 4096, new String[] {"", "de-toem-toolkits-tlk-css-general-edit-image"}) ;

		if(clearHandler==defaultOnClear){
			tlk().addButton(composite, new ButtonController(editor(), source.clone()) {
				@Override
				public void execute(String command, Object input) {
					// Sets the value to null, removing the configuration name entirely.
					setValue(null);
				}
				@Override
				protected boolean enabled(Object input) {
					return super.enabled(input) && input instanceof String && !Utils.isEmpty((String)input);
				}
			}, 1, 4096, new String[] {"", "de-toem-toolkits-tlk-css-general-clear-image", I18n.General_Clear}) ;
		}
		else if(clearHandler!=null)
			clearHandler.handle(composite, source.clone());

		tlk().addInPlaceDialog(parent, composite, new AbstractControlProvider() {

			@Override
			protected boolean fillThis() {
				// Configuration table fed by the cell's configuration children.
				IController buttonsController = tlk().addTable(container(), new CellTableController(editor(), source) {


					@Override
					public void doUpdateControl(IElementEvent event) {

						super.doUpdateControl(event);
						// Selects the row of the current configuration when the value is a string.
						if(converted instanceof String){
							IRegistryObject.Configuration configuration = getSelectorConfiguration(value instanceof String ? (String)value : null, getCell());
							if(configuration!=null)
								selectRow(configuration, true);
						}
					}

					@Override
					protected boolean filterRowObjects(ICell element) {
						// Returns true for null and disabled rows, as in the other configuration
						// table.
						return element == null || element.getValueAsBoolean("enabled")==Boolean.FALSE;
					}

					@Override
					protected void onSelectionChanged() {
						super.onSelectionChanged();
						ICell s = getSelectedCell();
						setValue(s!=null ? s.getName() : null, true, false, false, false);
						// After writing the selected name, the image and text are forced to update
						// so they show it at once.
						image.update(true);
						text.update(true);
					}

				}.initCells(IRegistryObject.Configuration.class).initColumnDataSources(true,  "getTags", "getDescription"), tlk().ld(1, 524288, 0, 4,12), 1600, null, null, new String[] {I18n.General_Name, I18n.General_Tags, I18n.General_Description});

				ITlkComposite buttons = tlk().addComposite(container(), null, 1, tlk().ld(1, 4, -1, 128, -1), 0, null,null) ;

				// Default edit buttons operating on the configuration table.
				CommandButtonController.addEditDefaultButtons(tlk(), buttons, editor(), buttonsController, true, false, false, true, false, true);

				return false;
			}
		}, 2, sizeHint, label);

		return composite;
	}

	protected ICell getTarget(Object value, ICell base, ICell.IBaseListener listener, IContext context, Class<? extends ICell> filter){
		// Resolves a string URI against base with the listener, context and filter. A non-string
		// value or a null base gives null.
		return base!=null && value instanceof String ? base.get((String)value, listener, context, filter) : null;
	}

	protected ICell getLocal(ICell base, boolean local){
		// With local set, resolution starts from the base's container instead of the base.
		return base!=null && local ? base.getCellContainer() : base;
	}

	protected ITlkComposite fillUriSelector(ITlkComposite parent, IControllerSource source, ICell.IBaseListener listener, Map<String,String> bases, boolean local, IContext context, Class<? extends ICell> listed, Class<? extends ICell> filter, Object layoutData, int style, String emptyMessage,OnUpdateHandler onUpdateHandler, OnEditHandler onEditHandler, Button3Handler clearHandler, DropHandler dropHandler,  String ...label) {
		// Picks a cell by URI, resolved from the controller's cell (or its container when local).
		// The composite has three columns plus one per edit or clear handler.
		ITlkComposite composite = tlk().addComposite(parent, null, (onEditHandler!=null ? 1 : 0) + (clearHandler!=null ? 1 : 0) + 3, layoutData, 0x100000 | style, label);

		tlk().addImage(composite, new ImageController(editor(), source.clone()) {
			@Override
			public boolean needsUpdate(IElementEvent event) {
				// Always updates, since the target can change without the value changing.
				return true;
			}

			@Override
			protected Object convert(Object v) {
				// The preview shows the resolved target cell.
				return AbstractControlProvider.this.getTarget(v, AbstractControlProvider.this.getLocal(getCell(), local),listener, context, filter);
			}
		}, tlk().ld(1, 16777216, 2, 16777216, 0), 0);

		IController text = tlk().addText(composite, new TextController(editor(), source.clone()) {

			@Override
			protected void doUpdateExternal(IElementEvent event) {
				if(onUpdateHandler!=null)
					onUpdateHandler.handle(this, event, AbstractControlProvider.this.getTarget(value, AbstractControlProvider.this.getLocal(getCell(), local),listener, context ,filter), null);
			}

			@Override
			public boolean needsUpdate(IElementEvent event) {
				return true;
			}

			@Override
			protected String getEmptyMessage() {
				// With a default URI that resolves, shows the default's label followed by the
				// default suffix.
				ICell cell = source.getDefaultValue()!=null ? AbstractControlProvider.this.getTarget(source.getDefaultValue(), AbstractControlProvider.this.getLocal(getCell(), local),listener, context ,filter) : null;
				return cell!=null ? cell.getLabel()+I18n.General_Default_ : super.getEmptyMessage();
			}

			@Override
			protected IValidationResult validate(Object val, boolean onComplete) {
				ICell cell =  AbstractControlProvider.this.getTarget(val, AbstractControlProvider.this.getLocal(getCell(), local), listener, context, filter);
				// Warns only for a non-null value whose text is not empty and that resolves to
				// nothing.
				if(cell==null && val!=null && !Utils.isEmpty(String.valueOf(val)))
					return ValidationResult.warning(I18n.General_UnknownElement);				
				return super.validate(val, onComplete);
			}

			@Override
			protected ITlkControl.Options.Option[] fetchOptions(String query, boolean showAll) {
				if(!showAll){
					// Options are keyed by URI text and carry the icon of the cell behind each
					// key, if any.
					return  fetchOptions(query, i -> collectOptions(i), e-> new ITlkControl.Options.Option(e.getKey(), e.getKey(), e.getValue()!=null ? e.getValue().getIconId() : null , 0), showAll, 0);
				}
				else return null;
			}

			private Set<Map.Entry<String, IInformation>> collectOptions(String query) {
				// LinkedHashMap keeps the order in which candidates were found: children first,
				// then base tribes, then fragments.
				Map<String,IInformation> c = new LinkedHashMap<>();

				// An empty query turns off the containment test during tribe collection, so every
				// matching cell qualifies.
				boolean empty = Utils.isEmpty(query);
				String uri = query !=null ? query.trim() : "";
				
				ICell base= AbstractControlProvider.this.getLocal(getCell(), local);
				// path prefix used for the children of the resolved cell
				String path = uri;
				// First resolves the whole query; if that fails, retries with the part before the
				// last path separator after position 0.
				ICell cell = AbstractControlProvider.this.getTarget(path, base, listener, context, null);
				// The whole query is resolved first without the filter. If that fails and a
				// separator occurs after position 0, the part before the last one is resolved with
				// the filter, so a partly typed name still lists its parent's children.
				if(cell==null){
					int index = uri.lastIndexOf(ICell.PATH_SEPERATOR_CHAR);
					if(index>0){
						path = uri.substring(0, index);
						cell = AbstractControlProvider.this.getTarget(path, base, listener, context, filter);
					}
				}

				if(cell!=null){
					// Children are keyed as the resolved path, then "/", then the child's name.
					if(!path.endsWith("/"))
						path+="/";
					for (ICell child : cell.getChildren(filter)) {
						c.put(path+child.getName(), child);
					}
				}

				// Each named base adds cells from its tribe that pass the filter.
				if(bases!=null && base!=null){
					for (String name : bases.values()) {
						ICell selector = listener.getBase(name, base, context);
						if(selector!=null){

							List<ICell> tribe = new ArrayList<ICell>();
							selector.collectTribe(tribe, (ICell.CellCollector) q->{
								// The collector returns 0 for rejected cells, 1 to accept, and -1
								// once the tribe exceeds 50 divided by the number of bases. With 3
								// bases that limit is 16 (integer division).
								if(q!=null && q.isInstance(filter) ){
									if(!empty){
										String cuur = q.getCellUri(selector, name);
										// With a query, candidates whose URI lacks the query or
										// equals it exactly are skipped.
										if(!cuur.contains(uri) || Utils.equals(cuur, uri))
											return 0;
									}
									return tribe.size()>50/bases.size() ? -1 : 1;
								}
								return 0;
							});

							// When the selector is among the base's containers, local URIs
							// containing the query are offered as well. containsKey keeps the
							// first entry for each base URI.
							boolean sameBase = base.getCellContainers(null).contains(selector);
							for (ICell cch : tribe) {
								String key = cch.getCellUri(selector, name);
								if(!c.containsKey(key)){
									c.put(key, cch);
								}
								if(sameBase){
									key = cch.getLocalUri(base);
									if(key.contains(uri))
										c.put(key, cch);
								}
							}

						}
					}
				}

				// Only when nothing else was found are the resolved cell's fragment options
				// offered, and only those that extend the query.
				if(c.isEmpty() && cell!=null){
					for (String f : cell.getFragmentOptions(context)) {
						String i = IElement.getFragmentUri(uri, f);
						if(i.contains(uri) && !i.equals(uri))
							c.put(IElement.getFragmentUri(uri, f), null);
					}
				}

				return c.entrySet();
			}

			@Override
			public int validateDrop(Object target, int op, int type, AbstractController.DndData data) {
				// Prefers dropped elements over plain objects. A drop is accepted only for a
				// single item that the handler maps to a non-null string; 4 marks acceptance and 0
				// refusal.
				List objects = data.elements!=null ? data.elements : data.objects;
					if(dropHandler!=null && objects!=null && objects.size()==1 && dropHandler.handle(getCell(),objects.get(0))!=null)
						return 4;
				return 0;
			}

			@Override
			public int performDrop(Object target, int op, int type, AbstractController.DndData data) {
				List objects = data.elements!=null ? data.elements : data.objects;
					if(dropHandler!=null && objects!=null && objects.size()==1 && dropHandler.handle(getCell(),objects.get(0))!=null){
						// The string the handler returns for the dropped item becomes the new
						// value.
						setValue(dropHandler.handle(getCell(),objects.get(0)));
						return 4;
					}
				return 0;
			}
		}.initEmptyMessage(emptyMessage).initEarlyFinalisation(true), tlk().ld(1, 524288, 0), 67108864) ;

		// Drop support is enabled only when a drop handler exists.
		if(dropHandler!=null)
			text.initDropSupport(4, null);

		if(onEditHandler!=null)
			tlk().addButton(composite, new ButtonController(editor(), source.clone()) {

				@Override
				public void execute(String command, Object input) {
					// Same default-handler rule as the other selectors, applied to the resolved
					// target cell.
					ICell target = AbstractControlProvider.this.getTarget(value, AbstractControlProvider.this.getLocal(getCell(), local), listener, context, filter);
					if(target!=null && onEditHandler==AbstractControlProvider.this.defaultOnEdit) {
						String id = Dialogs.getForElement(Elements.getElement(target));
						if(id!=null)
							tlk().openDialog(id , AbstractControlProvider.this.editor(), Elements.getElements(target), false, null);
					}
					else
						onEditHandler.handle(this,target);
				}

				@Override
				protected boolean enabled(Object input) {
					// Enabled only while the current value resolves to a target.
					return super.enabled(value) && AbstractControlProvider.this.getTarget(value, AbstractControlProvider.this.getLocal(getCell(), local),listener, context, filter)!=null;
				}
			}, 1, 4096, new String[] {"", "de-toem-toolkits-tlk-css-general-edit-image", I18n.General_Edit_ + (label!=null && label.length>0 && label[0]!=null ? label[0] : I18n.General_Element)}) ;

		if(clearHandler==defaultOnClear){
			tlk().addButton(composite, new ButtonController(editor(), source.clone()) {
				@Override
				public void execute(String command, Object input) {
					setValue(null);
				}
				@Override
				protected boolean enabled(Object input) {
					return super.enabled(input) && input instanceof String && !Utils.isEmpty((String)input);
				}
			}, 1, 4096, new String[] {"", "de-toem-toolkits-tlk-css-general-clear-image", I18n.General_Clear}) ;
		}
		else if(clearHandler!=null)
			clearHandler.handle(composite, source.clone());

		tlk().addInPlaceDialog(parent, composite, new AbstractControlProvider() {

			@Override
			protected boolean fillThis() {
				// One tab per base when there are several bases; with a single base its content
				// goes straight into the dialog.
				ITlkTabFolder folder = bases.size()>1 ? tlk().addTabFolder(container(), new TabFolderController(editor(), "referenceDialog.tab"), cols(), 0) : null;
				for (String path : bases.keySet()) {

					// Shared between the tree and the table: the tree's selection fills it and the
					// table lists the children of these cells.
					List<ICell> filterCells = new ArrayList<>();
					IController[] tbl = new IController[1];

					final String key = bases.get(path);
					ITlkComposite top  = folder==null ? container() : tlk().addComposite(folder, null, 1, null ,0, path, null);


					tlk().addTree(top, new CellTreeController(editor(), source.clone()) {

						@Override
						public ICell getRoot() {
							// The tree's root is the base cell for this tab's key.
							return listener.getBase(key, getCell(), context);
						}

						@Override
						public void onSelectionChanged() {

							// A tree selection replaces the filter cells and reloads the table.
							filterCells.clear();
							filterCells.addAll(getSelectedCells());
							tbl[0].updateControl(true);
						}

						@Override
						protected void doUpdateExternal(IElementEvent event) {
						}

						@Override
						protected boolean allowModification(IController.Commands command, String commandId, String oldId, Object value) {
							return false;
						}

						@Override
						public void doUpdateControl(IElementEvent event) {
							super.doUpdateControl(event);
							ICell cell = getTarget(value, getCell(), listener, context, filter);
							// Selects the container of the current target that has the listed
							// type, or clears the selection.
							ICell ref = cell!=null ? cell.getContainer(listed) : null;
							if(ref!=null)
								select(ref, false);
							else
								clearSelection();
						}
					}.initCells(null, listed).initFirstItemExpanded(true).initShowRoot(true), tlk().ld(1, 4, 0, 4,8), 1048642, null, null, null);


					CheckController checker = tlk().addButton(top, new CheckController(editor(), TLK.HINT(2,"referenceDialog.check.children","false") ) {
						@Override
						public void changed(boolean checked) {
							// Toggling recursion reloads the table for its cell.
							tbl[0].update(tbl[0].getCell(), null, true);
							super.changed(checked);
						}
					}, tlk().ld(1, 131072, -1), 1050624,new String[] {I18n.General_RecursiveChildren,null});


					tbl[0] = tlk().addTable(top, new CellTableController(editor(), source.clone()) {
						@Override
						protected boolean allowModification(IController.Commands command, String commandId, String oldId, Object value) {
							return false;
						}


						@Override
						public boolean needsUpdate(IElementEvent event) {
							// Clearing here makes getAllRowObjects fall back to the default filter
							// cell on the next load.
							filterCells.clear();
							return super.needsUpdate(event);
						}

						@Override
						protected List<ICell> getAllRowObjects(Object input) {
							// Without a tree selection the table shows the target's listed
							// container when the target lies under this tab's root, and otherwise
							// the root. If neither exists, the table is empty.
							if(filterCells.isEmpty()){
								ICell cell = getTarget(value, getCell(), listener, context, filter);
								ICell root = listener.getBase(key, getCell(), context);

								ICell ref =cell!=null && cell.getCellContainers(null).contains(root) ? (cell!=null ?   cell.getContainer(listed) : null) : root;

								if(ref==null)
									return ICell.EMPTY_LIST;
								filterCells.add(ref);
							}

							List<ICell> all = new LinkedList<>();
							for (ICell cell : filterCells) {
								// With recursion the whole tribe is listed, otherwise direct
								// children. Duplicates are skipped only when several filter cells
								// are set, where their subtrees may overlap.
								if(checker.isChecked())
									for (ICell c : cell.getTribe(false, filter)) {
										if(filterCells.size()!=1 && all.contains(c))
											continue;
										all.add(c);
									}
								else 
									for (ICell c : cell.getChildren(filter)) {
										if(filterCells.size()!=1 && all.contains(c))
											continue;
										all.add(c);
									}
							}
							return all;
						}

						@Override
						public void doUpdateControl(IElementEvent event) {
							super.doUpdateControl(event);
							// Selects and reveals the current target row, or clears the selection.
							ICell cell = getTarget(value, getCell(), listener, context, filter);
							if(cell!=null){
								selectRow(cell, false);
								makeVisible(cell);
							}
							else
								clearSelection();
						}

						@Override
						protected void onSelectionChanged() {
							super.onSelectionChanged();
							ICell s = getSelectedCell();
							// Writes the selected cell's URI relative to this tab's base under its
							// key. Deselecting leaves the value unchanged.
							if(s!=null)
								setValue(s.getCellUri(listener.getBase(key, getCell(), context), key), true, false, false, true);
						}
					}.initDefaultColumnDataSources(style).initCells(filter), tlk().ld(1, 4, 0, 4,15), 1115714, null, null, CellTableController.defaultColumnNames(style));
				}

				return false;
			}
		}, 1, layoutData, label);

		return composite;
	}


	// Components -----------------------------------

	public static ITlkControlProvider getControls(List<Class<? extends ITlkControlProvider>> controlClasses) {
		// Instantiates each class through its no-argument constructor and chains the instances in
		// list order with append. A null or empty list gives null. Any instantiation failure is
		// logged and also gives null.
		try {

			if(controlClasses!=null){

				ITlkControlProvider first = null;
				for (Class<? extends ITlkControlProvider> clazz : controlClasses) {
					if(first==null)
						first = clazz.newInstance();
					else
						first.append(clazz.newInstance());
				}
				return first;
			}

			return null;

		} catch (Throwable e) {
			SystemLog.error(e);
			return null;
		}

	}

	/**
	 * Rebuilds the composite's controls whenever the class list from the handler changes. Note
	 * that it returns the parent, not the new composite.
	 */
	protected ITlkComposite fillVolatileProvider(ITlkComposite parent, Object layoutData, int style, OnGetProvider handler, String ...label) {
	
		tlk().addComposite(parent, new AbstractCompositeController(editor(), null) {
			List<Class<? extends ITlkControlProvider>> controlClasses;
			// Owner token grouping the generated controllers so they can be removed and updated
			// together.
			Object providerOwner = new Object();

			@Override
			public boolean isAffected(IElementEvent event) {
				return super.isAffected(event) || tlk().areAffected(event, providerOwner);
			}

			@Override
			public boolean needsUpdate(IElementEvent event) {
				// Always true, so the handler's class list is checked on every event.
				return true;
			}

			@Override
			protected void doUpdateControl(IElementEvent event) {
				// The handler is asked on every update, and the list it returns is compared with
				// the previous one.
				List classes = handler.getControlClasses(this);
				if(!Utils.equals(classes, controlClasses)){
					controlClasses =classes;
					access(c -> {
						c.clear();
						// Controllers of the old controls are removed before the new chain is
						// added.
						tlk().removeControllerOf(providerOwner);
						ITlkControlProvider controls = AbstractControlProvider.getControls(classes);
						if(controls!=null){
							// Controls added while the token is the default owner belong to
							// providerOwner. The previous owner is restored right afterwards.
							Object old = tlk().setDefaultOwner(providerOwner);	
							tlk().addControls(c, controls, AbstractControlProvider.this.cols(), layoutData, 0) ;
							tlk().setDefaultOwner(old);	
						}
						tlk().reflow() ;
					});
				}
				// Pushes the source's data into the generated controllers on every update.
				tlk().update(source.getData(), event, providerOwner);
				super.doUpdateControl(event);		
			}
			
		}, cols(), layoutData, 0,null,null);
		return parent;
	}

	protected IController fillImplementationControls(ITlkComposite parent, Field field, Object layoutData, int style, String language, IKey.KeyProvider keyProvider, String ...label) {

		ITlkComposite composite;
		// Group or expandable wrapping follows the same style bits as the other fill helpers, with
		// a single column.
		if((style & 0x800000)!=0)
			composite = tlk().addGroup(parent, new GroupController(editor(), field(field)), 1, layoutData, 0, label);
		else if((style & 0x100)!=0)
			composite = tlk().addExpandable(parent, new ExpandableController(editor(), field(field), (style & 0x100)!=0), 1, layoutData, 0, label);
		else
			composite = tlk().addComposite(parent, null, 1, layoutData, 0,null,null);


		// Multi-line text box bound to the implementation field.
		IController source = tlk().addTextBox(composite, new TextBoxController(editor(), field(field)), tlk().ld(1, 4, 0, 524288,10), 34603032);

		source.setFont("org.eclipse.jface.textfont");

		// Four-column row of command buttons under the text.
		ITlkComposite buttons = tlk().addComposite(composite, null, 4, tlk().ld(1, 131072, -1), 0,null,null);

		tlk().addButton(buttons, new ButtonController(editor(), null){
			@Override
			public void execute(String command, Object input) {
				// Opens the cell's field in a text editor for the given language, but only when a
				// cell is bound.
				if(hasCell())
					Ide.openTextEditor(getCell(), field!=null ? AbstractControlProvider.this.fieldName(field) : null, language);
			}
		}, tlk().ld(1, 131072, -1), 0, new String[] {I18n.General_EditInIdeEditor, "de-toem-toolkits-tlk-css-general-edit-image", I18n.General_EditInIdeEditor});

		tlk().addButton(buttons, new ButtonController(editor(), null) {

			@Override
			public void execute(String command, Object input) {
				Ide.showConsole(Ide.DEFAULT_CONSOLE);
			}
		}, tlk().ld(1, 131072, -1), 0, new String[] {I18n.General_ShowLogOutput, "de-toem-toolkits-tlk-css-general-output-image", I18n.General_ShowLogOutput});

		tlk().addButton(buttons, new ButtonController(editor(), null) {

			@Override
			protected boolean enabled(Object input) {
				// Enabled only when the decrypted "cert" value carries a non-empty REPOSITORY
				// section. Without a key provider the button stays disabled.
				String value = getCellValue("cert", String.class);
				IKey key = keyProvider!=null ? keyProvider.decrypt(value) : null;
				return key!=null && !Utils.isEmpty(key.get("REPOSITORY"));
			}

			@Override
			public void execute(String command, Object input) {
			}
		}, tlk().ld(1, 131072, -1), 0, new String[] {I18n.General_Fetch, "ri-download-cloud-line", I18n.General_Fetch_Description} );

		tlk().addButton(buttons, new ButtonController(editor(), null) {

			@Override
			protected boolean enabled(Object input) {
				// Same enablement rule as the button above: a decrypted key with a non-empty
				// REPOSITORY section.
				String value = getCellValue("cert", String.class);
				IKey key = keyProvider!=null ? keyProvider.decrypt(value) : null;
				return key!=null && !Utils.isEmpty(key.get("REPOSITORY"));
			}

			@Override
			public void execute(String command, Object input) {
			}
		}, tlk().ld(1, 131072, -1), 0, new String[] {I18n.General_Propose, "ri-upload-cloud-2-line", I18n.General_Propose_Description});


		return source;
	}
	

	protected IController fillExpressionControls(ITlkComposite parent, String feature, Object layoutData, int style, String language, ExpressionControlsButton3Handler button3Handler, ExpressionControlsOptionHandler optionHandler, String ...label) {

		ITlkComposite composite;
		// The wrapper's controller and the text box are bound to the property named by feature,
		// not to a field.
		if((style & 0x800000)!=0)
			composite = tlk().addGroup(parent, new GroupController(editor(), property(feature)), 1, layoutData, 0, label);
		else if((style & 0x100)!=0)
			composite = tlk().addExpandable(parent, new ExpandableController(editor(), property(feature), (style & 0x100)!=0), 1, layoutData, 0, label);
		else
			composite = tlk().addComposite(parent, null, 1, layoutData, 0,null,null);


		IController text = tlk().addTextBox(composite, new TextBoxController(editor(), property(feature)) {

			@Override
			protected ITlkControl.Options.Option[] fetchOptions(String query, boolean showAll) {
				// Suggestions come from the option handler's list for the query, each with a code
				// icon. With no option handler there are none.
				if(!showAll && optionHandler!=null){
					List<String> list = optionHandler.prepare(query);
					return fetchOptions(query, q -> list, i->new ITlkControl.Options.Option(i, null, "codicon-code", 0), showAll, 1);
				}
				else return null;
			}			
		}, tlk().ld(1, 4, 0, 524288,6), 34603032);

		text.setFont("org.eclipse.jface.textfont");

		// The button row gets a third column when a custom handler is given, and init fills it
		// before the built-in buttons.
		ITlkComposite buttons = tlk().addComposite(composite, null, button3Handler!=null ? 3 : 2, tlk().ld(1, 131072, -1), 0,null,null);

		if(button3Handler!=null)
			button3Handler.init(buttons);
		
		tlk().addButton(buttons, new ButtonController(editor(), null){
			@Override
			public void execute(String command, Object input) {
				// The editor name joins the field name with '-' and the feature. For example,
				// field "filter" and feature "x" give "filter-x".
				if(hasCell())
					Ide.openTextEditor(getCell(), feature!=null ? AbstractControlProvider.this.fieldName(text.getField())+(feature!=null ? "-"+feature : "") : null, language);
			}
		}, tlk().ld(1, 131072, -1), 0, new String[] {I18n.General_EditInIdeEditor, "de-toem-toolkits-tlk-css-general-edit-image", I18n.General_EditInIdeEditor_Description});

		tlk().addButton(buttons, new ButtonController(editor(), null) {

			@Override
			public void execute(String command, Object input) {
				// Shows the default console.
				Ide.showConsole(Ide.DEFAULT_CONSOLE);
			}
		}, tlk().ld(1, 131072, -1), 0, new String[] {I18n.General_ShowLogOutput, "de-toem-toolkits-tlk-css-general-output-image", I18n.General_ShowLogOutput});


		return text;
	}


	protected IController fillScriptControls(ITlkComposite parent, Field scriptField, Field propertiesField, Object layoutData, int style, String ...label) {

		ITlkComposite composite;
		if((style & 0x800000)!=0)
			composite = tlk().addGroup(parent, new GroupController(editor(), field(scriptField)), 1, layoutData, 0, label);
		else if((style & 0x100)!=0)
			composite = tlk().addExpandable(parent, new ExpandableController(editor(), field(scriptField), (style & 0x100)!=0), 1, layoutData, 0, label);
		else
			composite = tlk().addComposite(parent, null, 1, layoutData, 0,null,null);

		// Multi-line text box bound to the script field.
		IController source = tlk().addTextBox(composite, new TextBoxController(editor(), field(scriptField)), tlk().ld(1, 4, 0, 524288,10), 34603032);

		source.setFont("org.eclipse.jface.textfont");

		ITlkComposite buttons = tlk().addComposite(composite, null, 3, tlk().ld(1, 131072, -1), 0,null,null);

		tlk().addButton(buttons, new ButtonController(editor(), null){
			@Override
			public void execute(String command, Object input) {
				if(hasCell()){
					IPropertyModel model = getCell().getValueAsPropertyModel(propertiesField);
					// The language is read from the "language" property of the model in
					// propertiesField, defaulting to "js" when there is no model.
					String language = model!=null ? model.getVal("language") : "js";
					Ide.openTextEditor(getCell(), scriptField!=null ? AbstractControlProvider.this.fieldName(scriptField) : null, language);
				}
			}
		}, tlk().ld(1, 131072, -1), 0, new String[] {I18n.General_EditInIdeEditor, "de.brariro.impulse.images.part.script", I18n.General_EditInIdeEditor_Description});

		tlk().addButton(buttons, new ButtonController(editor(), null) {

			@Override
			public void execute(String command, Object input) {
				// Shows the default console.
				Ide.showConsole(Ide.DEFAULT_CONSOLE);
			}
		}, tlk().ld(1, 131072, -1), 0, new String[] {I18n.General_ShowLogOutput, "de.brariro.impulse.images.part.terminal", I18n.General_ShowLogOutput});

		return source;
	}

	// Interfaces ------------------------------------------------------------------------------------

	protected interface OnGetProvider {
		/**
		 * Supplies the current control classes. A change in the returned list triggers a rebuild
		 * in fillVolatileProvider.
		 */
		List<Class<? extends ITlkControlProvider>> getControlClasses(IController controller);
	}
	
	protected interface DropHandler {
		/**
		 * Maps a dropped object to the URI string to store. null rejects the drop.
		 */
		String handle(ICell cell, Object obj);
	}
	
	protected interface Button3Handler {
		/**
		 * Called with the selector composite and a cloned source, so it can add its own control in
		 * place of the built-in clear button.
		 */
		void handle(ITlkComposite composite, IControllerSource source);
	}

	protected interface OnUpdateHandler {
		/**
		 * The cells depend on the caller. The information selector passes (preference, null), the
		 * configuration-in-information selector (configuration, preference), the configuration
		 * selector (configuration, null) and the URI selector (target, null).
		 */
		void handle(IController controller, IElementEvent event, ICell cell1, ICell cell2);
	}
	
	protected interface ExpressionControlsButton3Handler {

		/**
		 * Adds its controls to the button row before the built-in buttons.
		 */
		void init(ITlkComposite composite);
		
	}

	protected interface OnEditHandler {
		/**
		 * Receives the resolved cell, possibly null, whenever the handler is not the defaultOnEdit
		 * sentinel.
		 */
		void handle(IController c, ICell cell);
	}
	
	protected interface ExpressionControlsOptionHandler {
		/**
		 * Returns the suggestion strings for the typed query.
		 */
		List<String> prepare(String query);
	}

}
