package de.brariro.toolkits.ui.tlk.html;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.base.MenuController;
import de.brariro.toolkits.ui.handler.ICommandHandler;
import de.brariro.toolkits.ui.html.channel.TextChannel;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.part.dialog.Dialogs;
import de.brariro.toolkits.ui.part.dialog.ITlkDialog;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;
import de.brariro.toolkits.ui.tlk.TLK;
import de.brariro.toolkits.ui.tlk.controls.ITlkButton;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkExpandable;
import de.brariro.toolkits.ui.tlk.controls.ITlkGroup;
import de.brariro.toolkits.ui.tlk.controls.ITlkLabel;
import de.brariro.toolkits.ui.tlk.controls.ITlkMenu;
import de.brariro.toolkits.ui.tlk.controls.ITlkObject;
import de.brariro.toolkits.ui.tlk.controls.ITlkPanel;
import de.brariro.toolkits.ui.tlk.controls.ITlkSash;
import de.brariro.toolkits.ui.tlk.controls.ITlkTabFolder;
import de.brariro.toolkits.ui.tlk.controls.html.TlkButton;
import de.brariro.toolkits.ui.tlk.controls.html.TlkCanvas;
import de.brariro.toolkits.ui.tlk.controls.html.TlkCheck;
import de.brariro.toolkits.ui.tlk.controls.html.TlkCombo;
import de.brariro.toolkits.ui.tlk.controls.html.TlkComposite;
import de.brariro.toolkits.ui.tlk.controls.html.TlkControl;
import de.brariro.toolkits.ui.tlk.controls.html.TlkExpandable;
import de.brariro.toolkits.ui.tlk.controls.html.TlkGraph;
import de.brariro.toolkits.ui.tlk.controls.html.TlkGroup;
import de.brariro.toolkits.ui.tlk.controls.html.TlkHtml;
import de.brariro.toolkits.ui.tlk.controls.html.TlkImage;
import de.brariro.toolkits.ui.tlk.controls.html.TlkLabel;
import de.brariro.toolkits.ui.tlk.controls.html.TlkMenu;
import de.brariro.toolkits.ui.tlk.controls.html.TlkPanel;
import de.brariro.toolkits.ui.tlk.controls.html.TlkRadio;
import de.brariro.toolkits.ui.tlk.controls.html.TlkSash;
import de.brariro.toolkits.ui.tlk.controls.html.TlkTab;
import de.brariro.toolkits.ui.tlk.controls.html.TlkTabFolder;
import de.brariro.toolkits.ui.tlk.controls.html.TlkTable;
import de.brariro.toolkits.ui.tlk.controls.html.TlkText;
import de.brariro.toolkits.ui.tlk.controls.html.TlkTextBox;
import de.brariro.toolkits.ui.tlk.controls.html.TlkToolBar;
import de.brariro.toolkits.ui.tlk.controls.html.TlkTree;
import de.brariro.toolkits.ui.tlk.layout.ITlkLayout;
import de.brariro.toolkits.ui.tlk.layout.TlkGridData;
import de.brariro.toolkits.ui.tlk.layout.TlkGridLayout;

import java.util.List;

/**
 * Toolkit implementation that creates html controls, holding a {@link TextChannel}.
 */
public class HtmlToolkit extends TLK {

    private static final String GRIDLAYOUT = "grid"; //$NON-NLS-1$

    private TlkComposite rootComposite;

    protected String layout;

    TextChannel proxySession;

    /**
     * Creates a new html toolkit for the given editor.
     *
     * @param editor the editor whose controls should be created.
     */
    public HtmlToolkit(ITlkPart editor, TextChannel proxySession) {
        super(editor);
        this.proxySession = proxySession;

    }

    /**
     * Creates a derived html toolkit instance for nested part contexts.
     *
     * @param child the child part to bind the toolkit to.
     */
    public TLK newTLK(ITlkPart child) {
        // The child toolkit shares the same TextChannel as this one.
        return new HtmlToolkit(child, proxySession);
    }

    /**
     * Disposes layout and child resources using the default TLK cleanup.
     */
    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * Disposes a tlk object when the object type supports explicit disposal.
     *
     * @param object the object to dispose.
     */
    public void dispose(Object object) {
        if (object instanceof ITlkObject) ((ITlkObject) object).dispose();
    }

    /**
     * Returns whether the given object reports that it is disposed.
     *
     * @param object the object to inspect.
     * @return {@code true} if the object is disposed.
     */
    public boolean isDisposed(Object object) {
        if (object instanceof ITlkObject) return ((ITlkObject) object).isDisposed();
        return false;
    }

    /**
     * Returns the root composite currently managed by the html toolkit.
     *
     * @return the root composite object.
     */
    public Object getRootComposite() {
        return rootComposite != null ? rootComposite : null;
    }

    /**
     * Sets the root composite used for layout and viewport access.
     *
     * @param rootComposite the new root composite.
     */
    @Override
    public void setRootComposite(ITlkComposite rootComposite) {
        // Only a TlkComposite is accepted; any other type, or null, leaves the current root
        // unchanged.
        if (rootComposite instanceof TlkComposite) this.rootComposite = (TlkComposite) rootComposite;
    }

    /**
     * Checks whether the given container can be used for html element creation.
     *
     * @param container the candidate container.
     * @return {@code true} if the container is valid.
     */
    protected boolean isContainerValid(Object container) {
        // A container must be an undisposed TlkComposite. Every add method returns null or does
        // nothing without one.
        return container instanceof TlkComposite && !((TlkComposite) container).isDisposed();
    }

    /**
     * Checks whether the given object is a valid html control.
     *
     * @param object the candidate control.
     * @return {@code true} if the control is valid.
     */
    protected boolean isValid(Object object) {
        return object instanceof TlkControl && !((TlkControl) object).isDisposed();
    }

    /**
     * Html controls are always reported as visible.
     *
     * @param object the control to inspect.
     * @return always {@code true}.
     */
    public boolean isVisible(Object object) {
        return true;
    }

    /**
     * No-op for the html toolkit.
     */
    public void redraw() {

    }

    /**
     * No-op for the html toolkit.
     *
     * @param object the control that should receive focus.
     * @param scroll unused.
     */
    public void setFocus(Object object, boolean scroll) {

    }

    /**
     * No-op for the html toolkit.
     *
     * @param object the control that should receive focus if possible.
     */
    public void setFocusIfNotContained(Object object) {

    }

    /**
     * Hook for adapting a newly created control; does nothing here.
     *
     * @param control the control to adapt.
     */
    protected void adaptControl(ITlkControl control) {}

    /**
     * Adds a composite, or a tab when the parent is a tab folder.
     *
     * @param parent the parent container.
     * @param controller a controller for the composite or {@code null}.
     * @param layout the layout definition or data.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @param properties optional properties like label, tooltip or help id.
     * @return the created composite or {@code null}.
     */
    @Override
    public ITlkComposite addComposite(final Object parent, IController controller, final Object layout, final Object layoutData, final int options, String... properties) {
        if (!isContainerValid(parent)) return null;
        final ControlMount p = new ControlMount(parent, controller, layout, layoutData, options, properties);
        p.overrideStyles(0, 0);
        p.prepareControl();
        TlkComposite composite = null;
        if (parent instanceof TlkTabFolder) {
            // Inside a tab folder every composite becomes a tab, and the label, image, tooltip and
            // help are applied to the tab rather than to a separate label.
            composite = new TlkTab(p.container, p.style);
            if (p.label != null) ((TlkTab) composite).setLabel(p.label);
            if (p.image != null) ((TlkTab) composite).setImage(p.image);
            if (p.description != null) ((TlkTab) composite).setTooltip(p.description, 0);
            if (p.helpURL != null) ((TlkTab) composite).setHelp(p.helpURL, 0);
        } else {
            composite = new TlkComposite(p.container, p.style);
        }
        adaptControl(composite);
        // For composites, the final mount flag is true; it is passed on to setLayout, where it is
        // not acted on.
        p.mount(composite, true, false, false, false, true);
        return composite;
    }

    /**
     * Wraps a composite with an optional leading label.
     *
     * @param parent the parent container.
     * @param controller a controller for the wrapped composite or {@code null}.
     * @param layout the child layout definition or data.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @param labelListener callback notified with the created label.
     * @param properties optional properties like label, tooltip or help id.
     * @return the wrapped composite or {@code null}.
     */
    public ITlkComposite wrap(Object parent, IController controller, Object layout, Object layoutData, int options, TLK.IWrapListener labelListener, String... properties) {
		Object le = lt(layout, 0);
        // Spacing is turned off on the wrapping grid so that the label and the content sit
        // directly next to each other.
        if (le instanceof TlkGridLayout) ((TlkGridLayout) le).noSpce = true;
        // The layout passed here is the result of lt: anything other than an Integer under the
        // grid layout reaches addComposite as null.
        ITlkComposite composite = addComposite(parent, controller, le, layoutData, options, properties);
        // The listener is always called, even when no label was created, in which case it receives
        // a null label. composite is null when the parent is invalid.
        labelListener.handle((ITlkLabel) composite.getData("LABEL_CONTROL"), composite); //$NON-NLS-1$
        return composite;
    }

    /**
     * Scrolled composites are not supported by the html toolkit.
     *
     * @param parent the parent container.
     * @param controller a controller for the scrolled composite or {@code null}.
     * @param layout the layout definition or data.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @param properties optional properties like label, tooltip or help id.
     * @return always {@code null}.
     */
    public ITlkComposite addScrolledComposite(Object parent, IController controller, Object layout, Object layoutData, int options, String... properties) {
        return null;
    }

    /**
     * Adds a panel container with optional icon or title.
     *
     * @param parent the parent container.
     * @param controller a controller for the panel or {@code null}.
     * @param layout the child layout definition or data.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @param properties optional properties like label, tooltip or help id.
     * @return the created panel or {@code null}.
     */
    public ITlkPanel addPanel(Object parent, IController controller, Object layout, Object layoutData, int options, String... properties) {
        if (!isContainerValid(parent)) return null;
        final ControlMount p = new ControlMount(parent, controller, layout, layoutData, options, properties);
        p.overrideStyles(1, 0);
        p.prepareControl();
        TlkPanel panel = new TlkPanel(p.container, p.style);
        adaptControl(panel);
        if (p.label != null) panel.setLabel(p.label);
        if (p.image != null) panel.setImage(p.image);
        if (p.description != null) panel.setTooltip(p.description, 0);
        if (p.helpURL != null) panel.setHelp(p.helpURL, 0);
        adaptControl(panel);
        p.mount(panel, true, true, false, false, false);
        return panel;
    }

    /**
     * Adds a group container with optional title.
     *
     * @param parent the parent container.
     * @param controller a controller for the group or {@code null}.
     * @param layout the child layout definition or data.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @param properties optional properties like label, tooltip or help id.
     * @return the created group or {@code null}.
     */
    public ITlkGroup addGroup(Object parent, IController controller, Object layout, Object layoutData, int options, String... properties) {
        if (!isContainerValid(parent)) return null;
        final ControlMount p = new ControlMount(parent, controller, layout, layoutData, options, properties);
        p.overrideStyles(1, 0);
        p.prepareControl();
        TlkGroup group = new TlkGroup(p.container, p.style);
        adaptControl(group);
        if (p.label != null) group.setLabel(p.label);
        if (p.image != null) group.setImage(p.image);
        if (p.description != null) group.setTooltip(p.description, 0);
        if (p.helpURL != null) group.setHelp(p.helpURL, 0);
        adaptControl(group);
        p.mount(group, true, true, false, false, false);
        return group;
    }

    /**
     * Adds an expandable container that can hide or reveal its child content.
     *
     * @param parent the parent container.
     * @param controller a controller for the expandable or {@code null}.
     * @param layout the child layout definition or data.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @param properties optional properties like label, tooltip or help id.
     * @return the created expandable or {@code null}.
     */
    public ITlkExpandable addExpandable(Object parent, IController controller, Object layout, Object layoutData, int options, String... properties) {
        if (!isContainerValid(parent)) return null;
        final ControlMount p = new ControlMount(parent, controller, layout, layoutData, options, properties);
        p.overrideStyles(1, 0);
        p.prepareControl();
        TlkExpandable expandable = new TlkExpandable(p.container, p.style);
        adaptControl(expandable);
        if (p.label != null) expandable.setLabel(p.label);
        if (p.image != null) expandable.setImage(p.image);
        if (p.description != null) expandable.setTooltip(p.description, 0);
        if (p.helpURL != null) expandable.setHelp(p.helpURL, 0);
        p.mount(expandable, true, true, false, false, false);
        return expandable;
    }

    /**
      * Composite combos are not supported by the html toolkit.
      *
      * @param parent the parent container.
      * @param controller a controller for the combo surface or {@code null}.
      * @param layoutData the layout data or {@code null}.
      * @param options optional style flags.
      * @param properties optional properties like label, tooltip or help id.
      * @return always {@code null}.
      */
    public ITlkComposite addCompositeCombo(Object parent, IController controller, Object layoutData, int options, String... properties) {
        return null;
    }

    /**
      * Adds a tab folder for grouping tab surfaces.
      *
      * @param parent the parent container.
      * @param controller a controller for the tab folder or {@code null}.
      * @param layoutData the layout data or {@code null}.
      * @param options optional style flags.
      * @param properties optional properties like label, tooltip or help id.
      * @return the created tab folder or {@code null}.
      */
    public ITlkTabFolder addTabFolder(Object parent, IController controller, Object layoutData, int options, String... properties) {
        if (!isContainerValid(parent)) return null;
        final ControlMount p = new ControlMount(parent, controller, null, layoutData, options, properties);
        p.overrideStyles(0, 0);
        p.prepareControl();
        TlkTabFolder tabfolder = new TlkTabFolder(p.container, p.style);
        adaptControl(tabfolder);
        p.mount(tabfolder, true, false, false, true, false);
        return tabfolder;
    }

    /**
     * Adds a popup menu for the given control in the default menu slot.
     */
    @Override
    public Object addMenu(ITlkControl control, ICommandHandler owner, String label, String key) {
        return addMenu(control, owner, "MENU", label, key); //$NON-NLS-1$
    }

    /**
     * Adds a popup menu for the given control without option identifiers.
     */
    public Object addMenu(ITlkControl control, ICommandHandler owner, String commandId, String label, String key) {
        return addMenu(control, owner, commandId, label, key, null);
    }

    /**
     * Adds a popup menu for the given control and contributes keyed options
     * through the provided {@link ICommandHandler}.
     *
     * @param control the target control
     * @param owner the handler contributing the options, or {@code null}
     * @param commandId the menu slot of the control
     * @param label passed to the menu controller
     * @param key passed to the menu controller
     * @param ids option identifiers for the contribution
     * @return the created menu controller or {@code null} if the control is not valid
     */
    public Object addMenu(ITlkControl control, ICommandHandler owner, String commandId, String label, String key, String[] ids) {
        if (!isValid(control)) return null;

		// The menu is created under the root composite rather than under the control, and is then
		// attached to the control in the given slot. The root composite must be set and not
		// disposed before this call.
		MenuController controller= addMenu(rootComposite, new MenuController(editor, null, label, key, ids, owner), null, 0, null);
        // Because the root composite was validated inside the call above, a null result there
        // would cause an exception at this line.
        control.setMenu(commandId, controller.getControl());
        return controller;
    }

    public Object addToolbar(Object parent, String name) {
    	return null;
    }

    public void openCommandMenu(ITlkControl control, IController controller, String command) {

    }

	/**
	 * The properties argument is not used, and the options passed to this method become the menu's
	 * style.
	 */
	public <T extends IController> T addMenu(Object parent, T controller, Object layoutData, int options, String properties) {
        if (!isContainerValid(parent)) return null;
        final ControlMount p = new ControlMount(parent, controller, null, layoutData, options);
        p.overrideStyles(0, 0);
        p.prepareControl();
        TlkMenu menu = new TlkMenu(p.container, p.style);
        adaptControl(menu);
        p.mount(menu, true, false, false, true, false);
        return controller;
    }

    /**
     * Adds a toolbar for command-oriented controller actions.
     *
     * @param parent the parent container.
     * @param controller a controller for the toolbar or {@code null}.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @param properties unused.
     * @return the supplied controller or {@code null}.
     */
    @Override
    public <T extends IController> T addToolbar(Object parent, T controller, Object layoutData, int options, String properties) {
        if (!isContainerValid(parent)) return null;
        final ControlMount p = new ControlMount(parent, controller, null, layoutData, options);
        p.overrideStyles(0, 0);
        p.prepareControl();
        TlkToolBar toolbar = new TlkToolBar(p.container, p.style);
        adaptControl(toolbar);
        p.mount(toolbar, true, false, false, true, false);
        return controller;
    }

    /**
     * Adds an empty spacer composite to the given parent.
     *
     * @param parent the parent container.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @param w the requested width.
     * @param h the requested height.
     */
    public void addSpace(Object parent, Object layoutData, int options, int w, int h) {
        // A one-column composite serves as the spacer. The w and h arguments are not used.
        addComposite(parent, null, 1, layoutData, options);
    }

    /**
     * Adds a sash with an attached controller.
     *
     * @param parent the parent container.
     * @param controller a controller for the sash or {@code null}.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @return the supplied controller or {@code null}.
     */
    public <T extends IController> T addSash(Object parent, T controller, Object layoutData, int options) {
        if (!isContainerValid(parent)) return null;
        final ControlMount p = new ControlMount(parent, controller, null, layoutData, options);
        p.overrideStyles(0, 0);
        p.prepareControl();
        TlkSash sash = new TlkSash(p.container, p.style);
        adaptControl(sash);
        p.mount(sash, true, false, false, true, false);
        return controller;
    }

    /**
     * Adds a sash without controller binding.
     *
     * @param parent the parent container.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @return the created html sash.
     */
    public ITlkSash addSash(Object parent, Object layoutData, int options) {
        if (!isContainerValid(parent)) return null;
        final ControlMount p = new ControlMount(parent, null, null, layoutData, options);
        p.overrideStyles(0, 0);
        p.prepareControl();
        TlkSash sash = new TlkSash(p.container, p.style);
        adaptControl(sash);
        p.mount(sash, true, false, false, true, false);
        return sash;
    }

    /**
     * Adds a single-line label.
     *
     * @param parent the parent container.
     * @param controller a controller for the label or {@code null}.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @param properties optional properties like label, tooltip or help id.
     * @return the supplied controller or {@code null}.
     */
    public <T extends IController> T addLabel(Object parent, T controller, Object layoutData, int options, String... properties) {
        if (!isContainerValid(parent)) return null;
        final ControlMount p = new ControlMount(parent, controller, null, layoutData, options, properties);
        p.prepareControl();
        TlkLabel label = new TlkLabel(p.container, p.style);
        if (p.label != null) label.setLabel(p.label);
        if (p.image != null) label.setImage(p.image);
        if (p.description != null) label.setTooltip(p.description, 0);
        if (p.helpURL != null) label.setHelp(p.helpURL, 0);
        adaptControl(label);
        p.mount(label, false, false, false, false, false);
        return controller;
    }

    /**
     * Adds a single-line label without controller binding.
     *
     * @param parent the parent container.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @param properties optional properties like label, tooltip or help id.
     * @return the created label or {@code null}.
     */
    @Override
    public TlkLabel addLabel(Object parent, Object layoutData, int options, String... properties) {
        if (!isContainerValid(parent)) return null;
        final ControlMount p = new ControlMount(parent, null, null, layoutData, options, properties);
        p.prepareControl();
        TlkLabel label = new TlkLabel(p.container, p.style);
        if (p.label != null) label.setLabel(p.label);
        if (p.image != null) label.setImage(p.image);
        if (p.description != null) label.setTooltip(p.description, 0);
        if (p.helpURL != null) label.setHelp(p.helpURL, 0);
        adaptControl(label);
        p.mount(label, false, false, false, false, false);
        return label;
    }

    /**
     * Adds a text control.
     *
     * @param parent the parent container.
     * @param controller a controller for the text control or {@code null}.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @param properties optional properties like label, tooltip or help id.
     * @return the supplied controller or {@code null}.
     */
    public <T extends IController> T addText(Object parent, T controller, Object layoutData, int options, String... properties) {
        if (!isContainerValid(parent)) return null;
        final ControlMount p = new ControlMount(parent, controller, null, layoutData, options, properties);
        p.overrideStyles(0, 0);
        p.prepareControl();
        TlkText text = new TlkText(p.container, p.style);
        adaptControl(text);
        if (p.description != null) text.setTooltip(p.description, 0);
        if (p.helpURL != null) text.setHelp(p.helpURL, 0);
        p.mount(text, true, true, true, false, false);
        return controller;
    }

    /**
     * Adds a text box.
     *
     * @param parent the parent container.
     * @param controller a controller for the text box or {@code null}.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @param properties optional properties like label, tooltip or help id.
     * @return the supplied controller or {@code null}.
     */
    public <T extends IController> T addTextBox(Object parent, T controller, Object layoutData, int options, String... properties) {
        if (!isContainerValid(parent)) return null;
        final ControlMount p = new ControlMount(parent, controller, null, layoutData, options, properties);
        p.overrideStyles(0, 0);
        p.prepareControl();
        TlkTextBox text = new TlkTextBox(p.container, p.style);
        adaptControl(text);
        if (p.description != null) text.setTooltip(p.description, 0);
        if (p.helpURL != null) text.setHelp(p.helpURL, 0);
        p.mount(text, true, true, true, false, false);
        return controller;
    }

    /**
     * Adds a combo presented as html content.
     *
     * @param parent the parent container.
     * @param controller a controller for the combo or {@code null}.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @param properties optional properties like label, tooltip or help id.
     * @return the supplied controller or {@code null}.
     */
    public <T extends IController> T addCombo(Object parent, T controller, Object layoutData, int options, String... properties) {
        if (!isContainerValid(parent)) return null;
        final ControlMount p = new ControlMount(parent, controller, null, layoutData, options, properties);
        p.overrideStyles(0, 0);
        p.prepareControl();
        TlkCombo combo = new TlkCombo(p.container, p.style);
        adaptControl(combo);
        if (p.description != null) combo.setTooltip(p.description, 0);
        if (p.helpURL != null) combo.setHelp(p.helpURL, 0);
        p.mount(combo, true, true, true, false, false);
        return controller;
    }

    /**
     * Adds a push button, delegating to check or radio creation when needed.
     *
     * @param parent the parent container.
     * @param controller a controller for the button or {@code null}.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @param properties optional properties like label, tooltip or help id.
     * @return the supplied controller or {@code null}.
     */
    public <T extends IController> T addButton(Object parent, T controller, Object layoutData, int options, String... properties) {
        // The check bit (0x800) wins over the radio bit (0x10); both are tested before the
        // container check, which the delegates perform themselves.
        if ((options & 0x800) != 0) return addCheck(parent, controller, layoutData, options, properties);
        if ((options & 0x10) != 0) return addRadio(parent, controller, layoutData, options, properties);
        if (!isContainerValid(parent)) return null;
        // The cast is safe here because isContainerValid has already confirmed the parent is a
        // TlkComposite.
        final ControlMount p = new ControlMount((TlkComposite) parent, controller, null, layoutData, options, properties);
        p.overrideStyles(0, 0);
        p.prepareControl();
        TlkButton button = new TlkButton(p.container, p.style);
        adaptControl(button);
        if (p.label != null) button.setLabel(p.label);
        if (p.image != null) button.setImage(p.image);
        if (p.description != null) button.setTooltip(p.description, 0);
        if (p.helpURL != null) button.setHelp(p.helpURL, 0);
        p.mount(button, false, false, false, false, false);
        return controller;
    }

    /**
     * Adds a push button without controller binding.
     *
     * @param parent the parent container.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @param properties optional properties like label, tooltip or help id.
     * @return the created push button.
     */
    @Override
    public ITlkButton addButton(Object parent, Object layoutData, int options, String... properties) {
        if (!isContainerValid(parent)) return null;
        final ControlMount p = new ControlMount(parent, null, null, layoutData, options, properties);
        p.prepareControl();
        TlkButton button = new TlkButton(p.container, p.style);
        adaptControl(button);
        if (p.label != null) button.setLabel(p.label);
        if (p.image != null) button.setImage(p.image);
        if (p.description != null) button.setTooltip(p.description, 0);
        if (p.helpURL != null) button.setHelp(p.helpURL, 0);
        p.mount(button, false, false, false, false, false);
        return button;
    }

    /**
     * Adds a checkbox-style button.
     *
     * @param parent the parent container.
     * @param controller a controller for the checkbox or {@code null}.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @param properties optional properties like label, tooltip or help id.
     * @return the supplied controller or {@code null}.
     */
    public <T extends IController> T addCheck(Object parent, T controller, Object layoutData, int options, String... properties) {
        if (!isContainerValid(parent)) return null;
        final ControlMount p = new ControlMount((TlkComposite) parent, controller, null, layoutData, options, properties);
        p.overrideStyles(0, 0);
        p.prepareControl();
        TlkCheck check = new TlkCheck(p.container, p.style);
        adaptControl(check);
        // With style bit 1 the text already sits in a separate leading label, so the check itself
        // gets an empty label. Note that prepareControl clears p.label in that case, so this
        // branch is then skipped.
        if (p.label != null) check.setLabel((options & 1) == 0 ? p.label : "");
        if (p.image != null) check.setImage(p.image);
        if (p.description != null) check.setTooltip(p.description, 0);
        if (p.helpURL != null) check.setHelp(p.helpURL, 0);
        p.mount(check, false, false, false, false, false);
        return controller;
    }

    /**
     * Adds a radio-style button.
     *
     * @param parent the parent container.
     * @param controller a controller for the radio button or {@code null}.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @param properties optional properties like label, tooltip or help id.
     * @return the supplied controller or {@code null}.
     */
    public <T extends IController> T addRadio(Object parent, T controller, Object layoutData, int options, String... properties) {
        if (!isContainerValid(parent)) return null;
        final ControlMount p = new ControlMount((TlkComposite) parent, controller, null, layoutData, options, properties);
        p.overrideStyles(0, 0);
        p.prepareControl();
        TlkRadio radio = new TlkRadio(p.container, p.style);
        adaptControl(radio);
        if (p.label != null) radio.setLabel(p.label);
        if (p.image != null) {
        	// With option bit 0x80 the image fills the radio's background instead of being shown
        	// as an icon.
        	if ((options & 0x80) == 0) radio.setImage(p.image);
        	else radio.setBackground(p.image);
        }
        if (p.description != null) radio.setTooltip(p.description, 0);
        if (p.helpURL != null) radio.setHelp(p.helpURL, 0);
        p.mount(radio, false, false, false, false, false);
        return controller;
    }

    /**
     * Adds a grouped button control using the requested button style.
     *
     * @param parent the parent container.
     * @param controller a controller for the button set or {@code null}.
     * @param layout the child layout definition or data.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @param labels button labels.
     * @param images button icons.
     * @param descriptions button tooltips.
     * @param helpURLs properties of the set itself.
     * @return the supplied controller or {@code null}.
     */
    public <T extends IController> T addButtonSet(Object parent, T controller, Object layout, Object layoutData, int options, String[] labels, String[] images, String[] descriptions, String... helpURLs) {
        // The check-set bit is tested first, then the radio-set bit; the remaining case builds
        // plain buttons.
        if ((options & 0x800) != 0) return addCheckSet(parent, controller, layout, layoutData, options, labels, images, descriptions, helpURLs);
        if ((options & 0x10) != 0) return addRadioSet(parent, controller, layout, layoutData, options, labels, images, descriptions, helpURLs);
        if (!isContainerValid(parent)) return null;
        final ControlMount p = new ControlMount(parent, controller, null, layoutData, options, helpURLs);
        p.prepareControl();
        // When no layout is given, the column count equals the number of labels, so all buttons
        // sit in a single row. labels must not be null here, because its length is read before any
        // null check.
        TlkComposite composite = (TlkComposite) addComposite(p.container, null, layout != null ? layout : labels.length, p.layoutData, p.style);
        // Bit 1 is cleared before the buttons are created with p.style, so none of them gets its
        // own leading label.
        p.overrideStyles(1, 0);
        p.mount(composite, true, false, false, false, false);
        for (int i = 0; i < labels.length; i++) {
            // Each button receives the label, image and tooltip at index i; a missing entry
            // becomes null. The help URLs belong to the set and are not passed to the buttons.
            addButton(composite, p.controller, ld(1, true, false), p.style, new String[] { labels != null && labels.length > i ? labels[i] : null, images != null && images.length > i ? images[i] : null, descriptions != null && descriptions.length > i ? descriptions[i] : null });
        }
        adaptControl(composite);
        return controller;
    }

    /**
     * Adds a checkbox set using the requested layout for the children.
     *
     * @param parent the parent container.
     * @param controller a controller for the checkbox set or {@code null}.
     * @param layout the child layout definition or data.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @param labels checkbox labels.
     * @param images checkbox icons.
     * @param descriptions checkbox tooltips.
     * @param helpURLs properties of the set itself.
     * @return the supplied controller or {@code null}.
     */
    public <T extends IController> T addCheckSet(Object parent, T controller, Object layout, Object layoutData, int options, String[] labels, String[] images, String[] descriptions, String... helpURLs) {
        if (!isContainerValid(parent)) return null;
        final ControlMount p = new ControlMount((TlkComposite) parent, controller, null, layoutData, options, helpURLs);
        p.prepareControl();
        TlkComposite composite = (TlkComposite) addComposite(p.container, null, layout != null ? layout : labels.length, p.layoutData, p.style);
        p.overrideStyles(1, 0);
        p.mount(composite, true, false, false, false, false);
        for (int i = 0; i < labels.length; i++) {
            // Each check spans one column. The image and tooltip arrays may be shorter than
            // labels; missing entries become null.
            addCheck(composite, p.controller, ld(1, 16384, -1), p.style, labels != null && labels.length > i ? labels[i] : null, images != null && images.length > i ? images[i] : null, descriptions != null && descriptions.length > i ? descriptions[i] : null);
        }
        adaptControl(composite);
        return controller;
    }

    /**
     * Adds a radio set using the requested layout for the children.
     *
     * @param parent the parent container.
     * @param controller a controller for the radio set or {@code null}.
     * @param layout the child layout definition or data.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @param labels radio labels.
     * @param images radio icons.
     * @param descriptions radio tooltips.
     * @param helpURLs properties of the set itself.
     * @return the supplied controller or {@code null}.
     */
    public <T extends IController> T addRadioSet(Object parent, T controller, Object layout, Object layoutData, int options, String[] labels, String[] images, String[] descriptions, String... helpURLs) {
        if (!isContainerValid(parent)) return null;
        final ControlMount p = new ControlMount((TlkComposite) parent, controller, null, layoutData, options, helpURLs);
        p.prepareControl();
        // Unlike the check set, the container composite receives the controller as well as each
        // radio button.
        TlkComposite composite = (TlkComposite) addComposite(p.container, p.controller, layout != null ? layout : labels.length, p.layoutData, p.style);
        p.overrideStyles(1, 0);
        p.mount(composite, true, false, false, false, false);
        for (int i = 0; i < labels.length; i++) {
            // Option bit 0x80 switches the fill value from 16384 to 4 for each radio button.
            addRadio(composite, p.controller, ld(1, (options & 0x80) != 0 ? 4 : 16384, -1), p.style, labels != null && labels.length > i ? labels[i] : null, images != null && images.length > i ? images[i] : null, descriptions != null && descriptions.length > i ? descriptions[i] : null);
        }
        adaptControl(composite);
        return controller;
    }

    /**
     * Date time inputs are not supported by the html toolkit.
     *
     * @param parent the parent container.
     * @param controller a controller for the date time surface or {@code null}.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @param properties optional properties like label, tooltip or help id.
     * @return always {@code null}.
     */
    public <T extends IController> T addDateTime(Object parent, T controller, Object layoutData, int options, String... properties) {
        return null;
    }

    /**
     * Hyperlinks are not supported by the html toolkit.
     *
     * @param parent the parent container.
     * @param controller a controller for the hyperlink or {@code null}.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @param properties optional properties like label, tooltip or help id.
     * @return always {@code null}.
     */
    public <T extends IController> T addHyperlink(Object parent, T controller, Object layoutData, int options, String... properties) {
        return null;
    }

    /**
     * Adds a tree surface.
     *
     * @param parent the parent container.
     * @param controller a controller for the tree or {@code null}.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @param titleOptions the label of the tree.
     * @param columnTitles the column header specification.
     * @param items the column specifications.
     * @return the supplied controller or {@code null}.
     */
    public <T extends IController> T addTree(Object parent, T controller, Object layoutData, int options, String titleOptions, String columnTitles, String[] items) {
        if (!isContainerValid(parent)) return null;
        final ControlMount p = new ControlMount(parent, controller, null, layoutData, options, titleOptions, null);
        // The grab flag is read from style bit 0x200 before prepareControl, since that call may
        // change p.style.
        boolean hGrab = (p.style & 0x200) != 0;
        p.prepareControl();
        TlkTree tree = new TlkTree(p.container, p.style);
         tree.setColumns(columnTitles, items);
        if (p.description != null) tree.setTooltip(p.description, 0);
        if (p.helpURL != null) tree.setHelp(p.helpURL, 0);
        adaptControl(tree);
        p.mount(tree, true, false, false, hGrab, false);
        return controller;
    }

    /**
     * Adds a table surface.
     *
     * @param parent the parent container.
     * @param controller a controller for the table or {@code null}.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @param titleOptions the label of the table.
     * @param columnTitles the column header specification.
     * @param columns the columns to create.
     * @return the supplied controller or {@code null}.
     */
    public <T extends IController> T addTable(Object parent, T controller, Object layoutData, int options, String titleOptions, String columnTitles, String[] columns) {
        if (!isContainerValid(parent)) return null;
        final ControlMount p = new ControlMount(parent, controller, null, layoutData, options, titleOptions, null);
        // The grab flag is read before overrideStyles and prepareControl change p.style.
        boolean hGrab = (p.style & 0x200) != 0;
        p.overrideStyles(0, 0);
        p.prepareControl();
        TlkTable table = new TlkTable(p.container, p.style);
        table.setColumns(columnTitles,columns);
        if (p.description != null) table.setTooltip(p.description, 0);
        if (p.helpURL != null) table.setHelp(p.helpURL, 0);
        adaptControl(table);
        p.mount(table, true, false, true, hGrab, false);
        return controller;
    }

    /**
     * Adds a drawing canvas.
     *
     * @param parent the parent container.
     * @param controller a controller for the canvas or {@code null}.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @param properties optional properties like label, tooltip or help id.
     * @return the supplied controller or {@code null}.
     */
    public <T extends IController> T addCanvas(Object parent, T controller, Object layoutData, int options, String... properties) {
        if (!isContainerValid(parent)) return null;
        final ControlMount p = new ControlMount(parent, controller, null, layoutData, options, properties);
        p.overrideStyles(0, 0);
        p.prepareControl();
        TlkCanvas canvas = new TlkCanvas(p.container, p.style);
        if (p.description != null) canvas.setTooltip(p.description, 0);
        if (p.helpURL != null) canvas.setHelp(p.helpURL, 0);
        adaptControl(canvas);
        p.mount(canvas, true, false, false, false, false);
        return controller;
    }

    /**
     * Adds an image surface.
     *
     * @param parent the parent container.
     * @param controller a controller for the image or {@code null}.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @param properties optional properties like label, tooltip or help id.
     * @return the supplied controller or {@code null}.
     */
    public <T extends IController> T addImage(Object parent, T controller, Object layoutData, int options, String... properties) {
        if (!isContainerValid(parent)) return null;
        final ControlMount p = new ControlMount(parent, controller, null, layoutData, options, properties);
        p.overrideStyles(0, 0);
        p.prepareControl();
        TlkImage canvas = new TlkImage(p.container, p.style);
        if (p.description != null) canvas.setTooltip(p.description, 0);
        if (p.helpURL != null) canvas.setHelp(p.helpURL, 0);
        adaptControl(canvas);
        p.mount(canvas, true, false, false, false, false);
        return controller;
    }

    /**
     * Adds an html preview surface.
     *
     * @param parent the parent container.
     * @param controller a controller for the html preview or {@code null}.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @param properties optional properties like label, tooltip or help id.
     * @return the supplied controller or {@code null}.
     */
    public <T extends IController> T addHtml(Object parent, T controller, Object layoutData, int options, String... properties) {
        if (!isContainerValid(parent)) return null;
        final ControlMount p = new ControlMount(parent, controller, null, layoutData, options, properties);
        p.overrideStyles(0, 0);
        p.prepareControl();
        TlkHtml html = new TlkHtml(p.container, p.style);
        if (p.description != null) html.setTooltip(p.description, 0);
        if (p.helpURL != null) html.setHelp(p.helpURL, 0);
        adaptControl(html);
        p.mount(html, true, false, false, false, false);
        return controller;
    }

    /**
     * Adds a graph surface.
     *
     * @param parent the parent container.
     * @param controller a controller for the graph or {@code null}.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @param properties optional properties like label, tooltip or help id.
     * @return the supplied controller or {@code null}.
     */
    public <T extends IController> T addGraph(Object parent, T controller, Object layoutData, int options, String... properties) {
        if (!isContainerValid(parent)) return null;
        final ControlMount p = new ControlMount(parent, controller, null, layoutData, options, properties);
        boolean hGrab = (p.style & 0x200) != 0;
        p.overrideStyles(0, 0);
        p.prepareControl();
        TlkGraph graph = new TlkGraph(p.container, p.style);
        if (p.description != null) graph.setTooltip(p.description, 0);
        if (p.helpURL != null) graph.setHelp(p.helpURL, 0);
        adaptControl(graph);
        p.mount(graph, true, false, false, hGrab, false);
        return controller;
    }

    /**
     * Adds an already created control and optionally binds it to a controller.
     *
     * @param parent the parent container.
     * @param object the control object to add.
     * @param controller a controller for the control or {@code null}.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     * @param properties optional properties like label, tooltip or help id.
     * @return the supplied controller.
     */
    public <T extends IController> T addControl(Object parent, ITlkControl object, T controller, Object layoutData, int options, String... properties) {
        // The control is rejected only when the parent is invalid and the object is also a
        // TlkControl. A foreign control passes even under an invalid parent.
        if (!isContainerValid(parent) && object instanceof TlkControl) return null;
        final ControlMount p = new ControlMount(parent, controller, null, layoutData, options, properties);
        boolean hGrab = (p.style & 0x200) != 0;
        p.overrideStyles(0, 0);
        p.prepareControl();
        if (p.description != null) object.setTooltip(p.description, 0);
        if (p.helpURL != null) object.setHelp(p.helpURL, 0);
        adaptControl(object);
        p.mount(object, true, false, false, hGrab, false);
        return controller;
    }

    /**
     * Lets an external provider contribute child controls into the parent.
     *
     * @param parent the parent container.
     * @param object the provider that creates nested controls.
     * @param layout the child layout definition or data.
     * @param layoutData the layout data or {@code null}.
     * @param options optional style flags.
     */
    public void addControls(Object parent, ITlkControlProvider object, Object layout, Object layoutData, int options) {
        if (!isContainerValid(parent)) return;
        // The instanceof test also filters out null, so a null provider does nothing.
        if (object instanceof ITlkControlProvider) {
            object.connect(editor, this);
            // The provider is connected to the editor and this toolkit before it fills, so its
            // controls are created through this toolkit.
            object.fill((ITlkComposite) parent, layout, layoutData, options);
        }
    }

    /**
     * Forces future layouts to use the given layout kind.
     *
     * @param layout the layout name, e.g. {@code "grid"}.
     */
    public void overrideLayout(String layout) {
        this.layout = layout;
    }

    private String currentLayout() {
        // When no override is set, grid is the default layout, and lt and ld only produce layout
        // objects for grid.
        return layout != null ? layout : GRIDLAYOUT;
    }

    /**
     * Converts a layout definition into a concrete layout object.
     *
     * @param data the layout definition, a column count for grid layouts.
     * @param options layout option flags.
     * @return the resolved layout object or {@code null}.
     */
    public Object lt(Object data, int options) {
        // Only an Integer under the grid layout becomes a layout. Every other input, including a
        // layout object, returns null.
        if (GRIDLAYOUT.equals(currentLayout()) && data instanceof Integer) return new TlkGridLayout(((Integer) data), false, false, options);
        return null;
    }

    /**
     * Lays out the root composite again.
     */
    public void reflow() {
        // A root composite that is null, disposed or not a TlkComposite is skipped without error.
        if (rootComposite != null && isContainerValid(rootComposite)) {
            rootComposite.layout();
        }

    }

    /**
     * Creates layout data for children with the default layout strategy.
     *
     * @param cols the number of columns spanned by the child.
     * @return the created layout data.
     */
    public Object ld(int cols) {
        return ld(cols, false, false);
    }

    /**
     * Creates layout data for children with the default layout strategy.
     *
     * @param cols the number of columns spanned by the child.
     * @param hFill whether horizontal filling is requested.
     * @param hGrab whether the child should grab horizontal space.
     * @return the created layout data.
     */
    public Object ld(int cols, boolean hFill, boolean hGrab) {
        return ld(cols, hFill, false, false, hGrab);
    }

    /**
     * Creates layout data for children with the default layout strategy.
     *
     * @param cols the number of columns spanned by the child.
     * @param hFill whether horizontal filling is requested.
     * @param vFill whether vertical filling is requested.
     * @param vGrab whether the child should grab vertical space.
     * @param hGrab whether the child should grab horizontal space.
     * @return the created layout data.
     */
    public Object ld(int cols, boolean hFill, boolean vFill, boolean vGrab, boolean hGrab) {
        // vFill takes precedence over hFill. A vGrab of true yields 0 for the grab and trim
        // arguments, while false yields -1.
        return ld(cols, vFill ? 524292 : hFill ? 4 : 0, vGrab ? 0 : -1, hGrab ? 524288 : 0, vGrab ? 0 : -1);
    }

    /**
     * Creates layout data for host layouts.
     *
     * @param cols the number of columns spanned by the child.
     * @param fill fill flags for the child.
     * @param grab grab flags for the child.
     * @return the created layout data.
     */
    public Object ld(int cols, int fill, int grab) {
        return ld(cols, fill, grab, 0, 0);
    }

    /**
     * Creates layout data for host layouts.
     *
     * @param cols the number of columns spanned by the child.
     * @param fill fill flags for the child.
     * @param grab grab flags for the child.
     * @param indent indentation flags for the child.
     * @param trim trim flags for the child.
     * @return the created layout data.
     */
    public Object ld(int cols, int fill, int grab, int indent, int trim) {
        StringBuilder sf = new StringBuilder();
        // For the grid layout this returns a TlkGridData. For any other layout kind the result is
        // an empty String, which setLayoutData still passes through to the control.
        if (GRIDLAYOUT.equals(currentLayout())) return new TlkGridData(cols, fill, grab, indent, trim);

        return sf.toString();
    }

    /**
     * Converts character-based height hints into pixel or toolkit units.
     *
     * @param heightChars the requested height in characters.
     * @return the converted height.
     */
    public int hc(int heightChars) {
        // Positive character counts are scaled by ten, so 5 characters become 50. Zero and
        // negative values pass through unchanged and keep their meaning as hints.
        return heightChars > 0 ? heightChars * 10 : heightChars;
    }

    /**
     * Converts character-based width hints into pixel or toolkit units.
     *
     * @param widthChars the requested width in characters.
     * @return the converted width.
     */
    public int wc(int widthChars) {
        // The same rule applies as for heights: 8 characters become 80, while zero and negative
        // values are returned as they are.
        return widthChars > 0 ? widthChars * 10 : widthChars;
    }

    /**
     * An Integer is a column span and is decremented. Layout data objects reduce their own span in
     * place. Other values are returned unchanged.
     */
    private Object reduceSpan(Object ld) {
        if (ld instanceof Integer) {
            // No lower bound is enforced: a span of 0 becomes -1.
            ld = (Integer) ld - 1;
        } else if (ld instanceof ITlkLayout.ITlkLayoutData) {
            ((ITlkLayout.ITlkLayoutData) ld).reduceSpan();
        }
        return ld;
    }

    /**
     * Returns the html payload of a color object.
     *
     * @param object the color object.
     * @return the html color payload.
     */
    public Object getColor(Object object) {
        return object;
    }

    /**
     * Returns the rgb integer of a color object.
     *
     * @param object the color object.
     * @return the rgb integer.
     */
    public static int getColorRgbInt(Object object) {
    	return CTLKBase.color2RgbInt(object);
    }

	/**
	 * Returns the rgb integer of a color object.
	 *
	 * @param object the color object.
	 * @return the rgb integer.
	 */
	public int color2RgbInt(Object object) {
        return CTLKBase.color2RgbInt(object);
	}

    /**
     * Converts an rgb integer into a color value.
     *
     * @param rgb the rgb integer.
     * @return the color value.
     */
    public Object rgbInt2Color(int rgb) {
		// The color value is a hex string produced by CTLKBase.
		return CTLKBase.rgbInt2Hex(rgb);
	}

	/**
	 * Returns the html payload of a font object.
	 *
	 * @param object the font object.
	 * @return the html font payload.
	 */
    public Object getFont(Object object) {
        return object;
    }

    /**
     * Returns the height of the given font object.
     *
     * @param object the font object.
     * @return the font height.
     */
    public int fontHeight(Object object) {
		return CTLKBase.fontHeight(object);
    }

    /**
     * Returns the width of the given font object.
     *
     * @param object the font object.
     * @return the font width.
     */
	public int fontWidth(Object object) {
        return CTLKBase.fontWidth(object);
		}

    /**
     * Returns the html payload of an image object.
     *
     * @param object the image object.
     * @return the html image payload.
     */
    public Object getImage(Object object) {
        return object;
    }

    /**
     * Checks whether the given object can be interpreted as image data.
     *
     * @param object the candidate image object.
     * @return {@code true} if the object is an image.
     */
    public boolean isImage(Object object) {
        // Strings and byte arrays are both taken as images; no content check is made.
        return object instanceof String || object instanceof byte[];
    }

    /**
     * Image packing is not supported by the html toolkit.
     *
     * @param object the source image object.
     * @param h the requested height hint.
     * @return always {@code null}.
     */
    public byte[] packImage(Object object, int h) {
        return null;
    }

    /**
     * No-op for the html toolkit.
     */
    public void updateCommandEnableStatus() {

    }

    /**
     * Shows or hides a control and its registered label.
     *
     * @param show whether the control should be visible.
     * @param object the control to update.
     * @return {@code true} if the visibility changed.
     */
    public boolean showControl(boolean show, ITlkControl object) {
        if (object == null) return false;
        boolean result = false;
        // The visibility code is 0 to show and 2 to hide.
        result |= object.setVisible(show ? 0 : 2);
        // The registered leading label follows the visibility of its control, recursively.
        if (object.getData("LABEL_CONTROL") instanceof ITlkLabel) //$NON-NLS-1$
            result |= showControl(show, (ITlkLabel) object.getData("LABEL_CONTROL")); //$NON-NLS-1$
        return result;
    }

    /**
     * Opens an existing or newly created dialog for an editor container.
     *
     * @param id the dialog identifier.
     * @param container the container that owns the dialog.
     * @param listener optional dialog lifecycle listener.
     * @return the opened dialog or {@code null}.
     */
    public ITlkDialog openDialog(String id, ITlkPart container, de.brariro.toolkits.ui.part.dialog.ITlkDialog.ITlkDialogListener listener) {
        ITlkDialog dialog = null;
        if (container instanceof ITlkPartContainer) {
            ITlkPart child = ((ITlkPartContainer) container).getCurrentChildEditor();
            // If the container's current child already has this id, it is reused and reopened.
            // Otherwise a new dialog instance is created.
            if (child != null && Utils.equals(child.getId(), id)) dialog = (ITlkDialog) child;
            else dialog = Dialogs.newInstance(id, (ITlkPartContainer) container, -1);
            if (dialog != null) dialog.open(listener);
        }
        return dialog;
    }

    /**
     * Opens an existing or newly created dialog for an editor container.
     *
     * @param id the dialog identifier.
     * @param container the container that owns the dialog.
     * @param elements the elements that should contribute to the dialog.
     * @param isSelection unused.
     * @param listener optional dialog lifecycle listener.
     * @return the opened dialog or {@code null}.
     */
    public ITlkDialog openDialog(String id, ITlkPart container, List<? extends IElement> elements, boolean isSelection, de.brariro.toolkits.ui.part.dialog.ITlkDialog.ITlkDialogListener listener) {
        ITlkDialog dialog = null;
        if (container instanceof ITlkPartContainer) {
            ITlkPart child = ((ITlkPartContainer) container).getCurrentChildEditor();
            // Reuse rules match the simpler overload: the current child is reused when its id
            // matches, and a new instance is created otherwise.
            if (child != null && Utils.equals(child.getId(), id)) dialog = (ITlkDialog) child;
            else dialog = Dialogs.newInstance(id, (ITlkPartContainer) container, -1);
            if (dialog != null) dialog.open(elements, listener);
        }
        return dialog;
    }

    /**
     * Opens an existing or newly created dialog for an editor container.
     *
     * @param id the dialog identifier.
     * @param container the container that owns the dialog.
     * @param context the contextual element for the dialog.
     * @param cell the selected cell or {@code null}.
     * @param options optional dialog configuration flags.
     * @param listener optional dialog lifecycle listener.
     * @return the opened dialog or {@code null}.
     */
    public ITlkDialog openDialog(String id, ITlkPart container, IElement context, ICell cell, int options, de.brariro.toolkits.ui.part.dialog.ITlkDialog.ITlkDialogListener listener) {
        ITlkDialog dialog = null;
        if (container instanceof ITlkPartContainer) {
            ITlkPart child = ((ITlkPartContainer) container).getCurrentChildEditor();
            // The current child with a matching id is reused; otherwise a new instance is created,
            // and the context, cell and options are then passed on open.
            if (child != null && Utils.equals(child.getId(), id)) dialog = (ITlkDialog) child;
            else dialog = Dialogs.newInstance(id, (ITlkPartContainer) container, -1);
            if (dialog != null) dialog.open(context, cell, options, listener);
        }
        return dialog;
    }

    /**
     * The method is deprecated and not implemented
     */
    @Deprecated
    public Object getDisplay() {
        return null;
    }

    /**
     * The method is deprecated and not implemented
     */
    @Deprecated
    public Object getData(Object key) {
        return null;
    }

    /**
     * The method is deprecated and not implemented
     */
    @Deprecated
    public void setData(Object key, Object object) {
    }

    /**
     * The method is deprecated and not implemented
     */
    @Deprecated
    public Object getData(Object key, String id) {
        return null;
    }

    /**
     * The method is deprecated and not implemented
     */
    @Deprecated
    public void setData(Object key, String id, Object object) {
    }

    /**
     * Holds the parent, controller, style, layout and positional properties for a single control
     * while it is created. It is used in three steps: prepareControl, then constructing the
     * control, then mount.
     */
    class ControlMount {
        Object container;

        IController controller;

        int style;

        Object layout;

        Object layoutData;

        String label;

        String image;

        String description;

        String helpURL;

        ITlkLabel labelControl;

        /**
         * Properties are positional: index 0 is the label, 1 the image, 2 the description
         * (tooltip) and 3 the help URL. A shorter or null array leaves the remaining fields null,
         * so callers can pass only a label, or nothing at all.
         */
        public ControlMount(Object container, IController controller, Object layout, Object layoutData, int style, String... properties) {
            this.container = container;
            this.controller = controller;
            this.style = style;
            this.layout = layout;
            this.layoutData = layoutData;
            this.label = properties != null && properties.length > 0 ? properties[0] : null;
            this.image = properties != null && properties.length > 1 ? properties[1] : null;
            this.description = properties != null && properties.length > 2 ? properties[2] : null;
            this.helpURL = properties != null && properties.length > 3 ? properties[3] : null;
        }

        public void prepareControl() {
            if (controller != null) {
                controller.setToolkit(HtmlToolkit.this);
                // A controller still owned by the editor is moved to the toolkit's default owner,
                // when one is set. A controller with any other owner keeps it.
                if (controller.getOwner() == HtmlToolkit.this.editor && HtmlToolkit.this.defaultOwner != null) {
                    controller.setOwner(HtmlToolkit.this.defaultOwner);
                }
            }
            // style bit 1 requests a separate leading label control
            if ((style & 1) != 0) {
                // The label gets the I18n.General__ suffix exactly once; a label that already ends
                // with it is left alone, and an empty or null label stays as it is.
                if (!Utils.isEmpty(label) && !label.endsWith(I18n.General__)) label += I18n.General__;
                // The leading label always spans one column, and it is created before the control
                // so that it comes first in the container's child order.
                labelControl = addLabel(container, 1, 0, label, null, description, helpURL);
                // The label now takes one column of the requested span, so the control's layout
                // data shrinks by one. An Integer span of 3, for example, becomes 2.
                layoutData = reduceSpan(layoutData);
                // Label, image, tooltip and help now belong to the label control; clearing them
                // keeps the main control from showing them a second time.
                label = null;
                image = null;
                description = null;
                helpURL = null;
                // Clearing style bit 1 stops a later prepareControl or nested creation from adding
                // a second leading label.
                overrideStyles(1, 0);
            }
        }

        /**
         * Removal is applied before addition, so a bit given in both arguments ends up set.
         */
        public void overrideStyles(int removeStyles, int addStyles) {
            style &= ~removeStyles;
            style |= addStyles;
        }

        public void mount(ITlkControl control, boolean hFill, boolean vFill, boolean vGrab, boolean hGrab, boolean notWorkAround) {
            // A layout is applied only to composites; for any other control it is ignored.
            if (layout != null && control instanceof TlkComposite) setLayout((TlkComposite) control, layout, notWorkAround);
            // Layout data is applied only when present. An Integer is turned into grid data using
            // the fill and grab flags passed to mount; other types are passed through or dropped
            // by setLayoutData.
            if (layoutData != null && control != null) setLayoutData(control, layoutData, hFill, vFill, vGrab, hGrab);
            // Only an AbstractController is registered and bound to the control. Any other
            // controller is given the toolkit in prepareControl but is not attached here.
            if (controller instanceof AbstractController) {
                addController(controller);
                ((AbstractController) controller).setControl(control, 0);
                // Slot 3 holds the leading label control, and slot 0 the main control.
                if (labelControl != null) ((AbstractController) controller).setControl(labelControl, 3);
                setData(control, "CONTROLLER", controller); //$NON-NLS-1$
            }
            // The label reference is always written, even when it is null, so showControl and wrap
            // see the current state rather than a stale label.
            control.setData("LABEL_CONTROL", labelControl); //$NON-NLS-1$
        }

        /**
         * Strings and ITlkLayout instances are applied as they are. Anything else goes through lt,
         * which returns null unless the value is an Integer under the grid layout.
         */
        protected void setLayout(ITlkComposite composite, Object layout, boolean notWorkAround) {
            if (layout instanceof String || layout instanceof ITlkLayout) {
                composite.setLayout(layout);
            } else {
                composite.setLayout(lt(layout, 0));
            }
        }

        protected void setLayoutData(ITlkControl tlkControl, Object layoutData, boolean hFill, boolean vFill, boolean vGrab, boolean hGrab) {
            // Anything that is not a String, layout data or an Integer is silently ignored.
            if (layoutData instanceof String || layoutData instanceof ITlkLayout.ITlkLayoutData) {
                tlkControl.setLayoutData(layoutData);
            } else if (layoutData instanceof Integer) {
                tlkControl.setLayoutData(ld((Integer) layoutData, hFill, vFill, vGrab, hGrab));
            }

        }
    }

    public void overrideLayout(java.lang.Class<?> clazz) {

    }

}
