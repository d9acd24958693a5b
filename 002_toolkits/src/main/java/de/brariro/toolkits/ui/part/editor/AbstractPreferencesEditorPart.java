/*
 * Editor part that shows one group of controls per preferences document, each group with store,
 * discard, reload and reset buttons. Subclasses fill preferences in initPreferences, which the
 * parent and session constructors call after the base constructor. installListener registers the
 * part on each preference document once, and updateLocalControls passes each loaded preference
 * cell to the toolkit on element events. The inner PreferencesControls provider builds the groups
 * when filled, looking up a control provider for each document's cell type.
 */
package de.brariro.toolkits.ui.part.editor;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.ElementSaveEvent;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IDocument;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.ide.Ide;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.ui.controller.base.ButtonController;
import de.brariro.toolkits.ui.part.dialog.Dialogs;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;

import java.io.File;
import java.util.List;

/**
 * 
 * The Class AbstractPreferencesEditorPart.
 * 
 */
public abstract class AbstractPreferencesEditorPart extends AbstractEditorPart {

    /**
     * Preference documents shown by this part. updateLocalControls and fillThis check the list for
     * null, but installListener and removeListener(false) iterate it directly, so it has to be set
     * before either runs.
     */
    protected List<IDocument> preferences;
    /**
     * Separate from listenElementsInstalled but following the same rule: registrations are added
     * once and removed only by removeListener with restore=false.
     */
    protected boolean         listnersInstalled;
    protected IElement        resources;

    /**
     * The Constructor.
     * 
     * @param parent
     * @param style
     */
    public AbstractPreferencesEditorPart(ITlkPartContainer parent, int style) {
        super(parent, style);
        // Runs after the base constructor, so preferences are not yet set when
        // collectElementsToListen is called. The no-argument constructor does not call it.
        initPreferences();
    }

    /**
     * The Constructor.
     * 
     * @param session
     * @param style
     */
    public AbstractPreferencesEditorPart(ITlkPartContainer.ITlkPartSession session, int style) {
        super(session, style);
        initPreferences();
    }

    /**
     * The Constructor.
     */
    public AbstractPreferencesEditorPart() {
    }

    /**
     * Inits the preferences.
     */
    protected void initPreferences() {
    }

    /*
     * (non-Javadoc)
     * @see de.brariro.toolkits.ui.part.editor.AbstractEditorPart#installListener()
     */
    @Override
    protected void installListener() {
        super.installListener();
        if (!listnersInstalled) {
            for (IDocument preference : preferences) {
                preference.addListener(this);
            }
            listnersInstalled = true;
        }
        // Fetched again on every installListener call as the element for the file-system root
        // path.
        resources = Elements.getElement(new File("/"));
    }

    /*
     * (non-Javadoc)
     * @see de.brariro.toolkits.ui.part.editor.AbstractEditorPart#removeListener(boolean)
     */
    @Override
    protected void removeListener(boolean restore) {
        super.removeListener(restore);
        if (!restore && listnersInstalled) {
            for (IDocument preference : preferences) {
                preference.removeListener(this);
            }
            listnersInstalled = false;
        }
    }

    /*
     * (non-Javadoc)
     * @see de.brariro.toolkits.ui.part.editor.AbstractEditorPart#updateLocalControls(de.brariro.toolkits.pattern.element.
     * IElementEvent)
     */
    @Override
    protected void updateLocalControls(IElementEvent event) {
        super.updateLocalControls(event);
        if (preferences != null) {
            for (IDocument preference : preferences)
                if (preference != null && preference.isBound() && preference.hasCell()) {
                    // Each loaded preference cell is passed together with its own cell type,
                    // unlike the base-cell update in updateControllers. Unbound documents and
                    // those without a cell are skipped.
                    tlk().update(preference.getCell(), event, preference.getCellType());
                }
        }
    }

    /**
     * The Class PreferencesControls.
     * 
     */
    public class PreferencesControls extends AbstractControlProvider {

        public PreferencesControls() {
            super();
        }

        public PreferencesControls(Class<? extends ICell> cellClass) {
            super(cellClass);
        }

        @Override
        protected boolean fillThis() {
            // Adds one group per preference document to this provider's container. It reports true
            // even when preferences is null and nothing was built.
            if (preferences != null) {
                for (IDocument preference : preferences)
                    fillPreferences(container(), preference.getCellType());
            }
            return true;
        }

        /**
         * Fill controls for the current preferences.
         * 
         * @param parent
         */
        protected void fillPreferences(ITlkComposite parent, String cellType) {
            try {
                // The group label comes from the cell registry for this cell type, and the
                // controls come from Dialogs for the same type. When no provider is found, the
                // group still gets its button row.
                String id = Elements.cells.getLabel(cellType);
                ITlkControlProvider controls = Dialogs.getControls(cellType);
                ITlkComposite comp = tlk().addComposite(parent, null, cols(), null, 1048576, id, cellType);

                if (controls != null) {
                    controls.initOwner(cellType);
                    AbstractPreferencesEditorPart.this.tlk.addControls(comp, controls, cols(), cols(), 0);
                }
                // Button row with four columns, one for each button added below.
                ITlkComposite buttons = tlk().addComposite(comp, null, 4, tlk().ld(cols(), 4, -1, 4, -1), 0, null, null);

                // Store button. Each controller is owned by cellType, and getCell leads to the
                // preference document through its container. It is enabled only while that
                // document is dirty. isAffected also reacts to save events and to changes of its
                // cell, so the enablement is rechecked after editing or saving.
                tlk().addButton(buttons, new ButtonController(editor(), null) {
                    @Override
                    public boolean enabled(Object data) {
                        IDocument preference = getCell() != null ? getCell().getDocumentContainer() : null;
                        return (preference != null && preference.isBound() && preference.isDirty());
                    }

                    @Override
                    public boolean isAffected(IElementEvent evt) {
                        return super.isAffected(evt) || evt instanceof ElementSaveEvent || (evt != null && evt.hasModificationOf(getCell()));
                    }

                    @Override
                    public void execute(String id, Object data) {
                        IDocument preference = getCell() != null ? getCell().getDocumentContainer() : null;
                        if (preference != null && preference.isBound()) {
                            preference.save();
                        }
                    }
                }.setOwner(cellType), tlk().ld(1, true, false), 0, new String[] { I18n.General_Store, "de-toem-toolkits-tlk-css-general-save-image",
                        I18n.General_Store_Description });

                // Discard button. It shares Store's enablement rule but calls load() instead of
                // save(), so unsaved changes in the document are replaced by a reload.
                tlk().addButton(buttons, new ButtonController(editor(), null) {
                    @Override
                    public boolean enabled(Object data) {
                        IDocument preference = getCell() != null ? getCell().getDocumentContainer() : null;
                        return (preference != null && preference.isBound() && preference.isDirty());
                    }

                    @Override
                    public boolean isAffected(IElementEvent evt) {
                        return super.isAffected(evt) || evt instanceof ElementSaveEvent || (evt != null && evt.hasModificationOf(getCell()));
                    }

                    @Override
                    public void execute(String id, Object data) {
                        IDocument preference = getCell() != null ? getCell().getDocumentContainer() : null;
                        if (preference != null && preference.isBound()) {
                            preference.load();
                        }
                    }
                }.setOwner(cellType), tlk().ld(1, true, false), 0, new String[] { I18n.General_Discard, null, I18n.General_Discard_Description });

                // Reload button. It is always enabled and reloads the document only after a yes/no
                // question.
                tlk().addButton(buttons, new ButtonController(editor(), null) {
                    @Override
                    public boolean enabled(Object data) {
                        return true;
                    }

                    @Override
                    public void execute(String id, Object data) {
                        Ide.openYesNoQuestion(I18n.General_Preferences_Reload, I18n.General_Preferences_Reload_Question, result -> {
                            // 1 is the "yes" answer
                            if (result == 1) {
                                IDocument preference = getCell() != null ? getCell().getDocumentContainer() : null;
                                if (preference != null && preference.isBound()) {
                                    preference.load();
                                }
                            }
                        });
                    }
                }.setOwner(cellType), tlk().ld(1, true, false), 0, new String[] { I18n.General_Preferences_Reload, null });

                // Reset button. It is always enabled and asks first. Unlike Reload, the document
                // is resolved before the answer is checked; on yes its resource data is cleared
                // with null and the document is loaded again.
                tlk().addButton(buttons, new ButtonController(editor(), null) {
                    @Override
                    public boolean enabled(Object data) {
                        return true;
                    }

                    @Override
                    public void execute(String id, Object data) {
                        // As in Reload, this callback acts only on the "yes" answer (1).
                        Ide.openYesNoQuestion(I18n.General_Preferences_Reset, I18n.General_Preferences_Reset_Question, result -> {
                            IDocument preference = getCell() != null ? getCell().getDocumentContainer() : null;
                            if (result == 1 && preference != null && preference.isBound()) {
                                preference.clearResourceData(null);
                                preference.load();
                            }
                        });
                    }
                }.setOwner(cellType), tlk().ld(1, true, false), 0, new String[] { I18n.General_Preferences_Reset, null, I18n.General_Preferences_Reset_Description });

            } catch (Throwable e) {
                // A failure while building one group is logged here. Because fillThis loops
                // outside this method, the remaining preference groups are still built.
                SystemLog.error(e);
            }

        }
    }
}
