/*
 * A singleton registry preference cell that mirrors a separate registry object stored by sync. Id,
 * label, description, icon, help URL, groups, licensing, certificate, property model and supports
 * are all read from that object. Each falls back to the cell's own value or a neutral default when
 * nothing is synced or the object's value is empty. init copies id and enabled state from a
 * descriptor, matches compares the cell name with an object id, and updateCells refreshes
 * updatable children from a list of default cells. The Controls provider builds the editor,
 * including a button that creates and opens a source-level preference.
 */
package de.brariro.toolkits.pattern.preferences.registry;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.Cell;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.element.initializer.IUpdatableCell;
import de.brariro.toolkits.pattern.information.IInformationGroup;
import de.brariro.toolkits.pattern.license.ILicensorCert;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryDescriptor;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.ui.controller.base.ButtonController;
import de.brariro.toolkits.ui.part.dialog.Dialogs;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.utils.keys.IKey;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/**
 * Simple Singleton type implementation which supports only controllers and synchronize with a {@link #sync(IRegistryObject)}ed {@link IRegistryObject registryObject}.
 * 
 */
public abstract class AbstractSingletonPreference extends Cell implements IRegistryObject.SingletonPreference {

    /**
     * The synced registry object.
     */
    public transient IRegistryObject registryObject;

    /**
     * The <em>enabled</em> field annotation.
     */
    @FieldAnnotation(annotation = enabled.class)
    public boolean enabled = true;

    /**
     * The <em>properties</em> field annotation.
     */
    @FieldAnnotation(annotation = properties.class)
    public String[][] properties;

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isFieldEnabled(Field field) {
        // The name field is never editable here, because init sets the name from the descriptor id
        // and matches depends on it.
        if (field != null && field.getName().equals("name")){
            return false;
        }
        return super.isFieldEnabled(field);
    }

    @Override
    public IRegistryObject getRegistryObject() {
        return registryObject;
    }

    @Override
    public IRegistryObject.SingletonPreference getPreferences() {
        return this;
    }

    @Override
    public void preferenceModified(IElementEvent event) {
        IRegistryObject registryObject = getRegistryObject();
        if (registryObject != null) {
            // Modifications are forwarded only to a synced registry object and are dropped
            // otherwise.
            registryObject.preferenceModified(event);
        }
    }

    @Override
    public boolean matches(IRegistryObject data) {
        // A null argument gives false. Otherwise the cell name is compared with the object's id,
        // so after init(descr) the same descr matches as long as its id is unchanged.
        return data != null ? Utils.equals(this.getName(),data.getId()) : false;
    }

    @Override
    public boolean init(IRegistryObject descr) {
        // descr must not be null; the method always reports success.
        this.setName(descr.getId());
        this.enabled = descr.isEnabled();
        return true;
    }

    @Override
    public void sync(IRegistryObject registryObject) {
        // Replaces any earlier object; syncing null makes every delegating getter return to its
        // fallback.
        this.registryObject = registryObject;
    }

    public void updateCells(List<ICell> defaults) {
        // Iterates over an array snapshot because the loop body removes and inserts children of
        // this cell.
        for (Object child : getChildren(IUpdatableCell.class).toArray()) {
            ICell defaultCell = null;
            // A default matches only when both its class and its name equal the child's; if
            // several match, the last one in the list wins.
            for (ICell defaultChild : defaults)
                if (defaultChild != null && Utils.equals(child.getClass(), defaultChild.getClass()) && Utils.equals(defaultChild.getName(), ((ICell) child).getName()))
                    defaultCell = defaultChild;
            if (defaultCell != null) {
                // The index is taken before removal so that the clone is inserted at the child's
                // old position.
                int i = indexOf((ICell) child);
                ICell defaultClone = defaultCell.clone();
                if (defaultClone != null) {
                    // The replacement keeps the child's enabled value; if clone returns null, the
                    // old child stays in place.
                    defaultClone.setValue("enabled", ((ICell) child).getValueAsBoolean("enabled"));
                    this.removeChild((ICell) child);
                    this.insertChild(defaultClone, i);
                }
            }

        }
        // Defaults whose name has no child yet are appended as clones. For example, with children
        // [A disabled] and defaults [A, B], A is replaced by a clone of default A that is still
        // disabled, and then a clone of B is appended.
        for (ICell sp : defaults)
            if (this.getChild(sp.getName()) == null) {
                this.addChild(sp.clone());
            }

    }

    @Override
    public String getId() {

        IRegistryObject registryObject = getRegistryObject();
        // A null or empty id on the registry object counts as absent and falls back to the cell's
        // own id; the label, description, icon and help getters below follow the same rule.
        return registryObject != null && !Utils.isEmpty(registryObject.getId()) ? registryObject.getId() : super.getId();
    }

    @Override
    public String getLabel() {

        IRegistryObject registryObject = getRegistryObject();
        return registryObject != null && !Utils.isEmpty(registryObject.getLabel()) ? registryObject.getLabel() : super.getLabel();
    }

    @Override
    public String getDescription() {

        IRegistryObject registryObject = getRegistryObject();
        return registryObject != null && !Utils.isEmpty(registryObject.getDescription()) ? registryObject.getDescription() : super.getDescription();
    }

    @Override
    public String getIconId() {

        IRegistryObject registryObject = getRegistryObject();
        return registryObject != null && !Utils.isEmpty(registryObject.getIconId()) ? registryObject.getIconId() : super.getIconId();
    }

    @Override
    public String getHelpURL() {

        IRegistryObject registryObject = getRegistryObject();
        return registryObject != null && !Utils.isEmpty(registryObject.getHelpURL()) ? registryObject.getHelpURL() : super.getHelpURL();
    }

    @Override
    public List<IInformationGroup> getGroups() {

        IRegistryObject registryObject = getRegistryObject();
        // Returns the object's own group list when synced, and an empty immutable list otherwise.
        if (registryObject != null)
            return registryObject.getGroups();
        return Collections.emptyList();
    }

    @Override
    public boolean belongsTo(IInformationGroup grp) {

        IRegistryObject registryObject = getRegistryObject();
        if (registryObject != null)
            return registryObject.belongsTo(grp);
        return false;
    }

    @Override
    public IPropertyModel getPropertyModel(ICell cell, Object context) {
        IRegistryObject registryObject = getRegistryObject();
        // Unlike the multiton descriptor, this mapping ignores the context: any Preference cell
        // maps to Preference.class.
        Class<?> clazz = cell instanceof IRegistryObject.Preference ? IRegistryObject.Preference.class : cell instanceof IRegistryObject.Configuration ? IRegistryObject.Configuration.class : cell instanceof IRegistryObject.Applicant ? IRegistryObject.Applicant.class : null;
        IPropertyModel result = registryObject != null ? registryObject.getPropertyModel(cell, context) : null;
        if (result != null && (clazz == IRegistryObject.Configuration.class || clazz == IRegistryObject.Applicant.class))
            result.setDefaults(properties);
        // When nothing is synced or the object returns null, the inherited model is used, and the
        // properties defaults are not applied to it.
        return result != null ? result : super.getPropertyModel(cell, context);
    }

    @Override
    public String[][] getProperties() {
        return properties;
    }

    @Override
    public boolean supports(Object context, Object value) {
        IRegistryObject registryObject = getRegistryObject();
        // Reports no support while no registry object is synced.
        return registryObject != null ? registryObject.supports(context, value) : false;
    }

    @Override
    public String getCertificate() {
        IRegistryObject registryObject = getRegistryObject();
        // No certificate, null, while unsynced.
        return registryObject != null ? registryObject.getCertificate() : null;
    }

    @Override
    public void setLicensed(Object licensed) {
        IRegistryObject registryObject = getRegistryObject();
        // Has no effect while unsynced, so the licensed state is stored only in the registry
        // object.
        if (registryObject != null)
            registryObject.setLicensed(licensed);
    }

    @Override
    public Object isLicensed() {
        IRegistryObject registryObject = getRegistryObject();
        // While unsynced this answers Boolean false rather than null.
        return registryObject != null ? registryObject.isLicensed() : false;
    }

    /**
     * Initialize with predefined IControlProvider
     */
    public static ITlkControlProvider getControls() {
        // Each call builds a new provider bound to this class as its cell type.
        return new Controls(AbstractSingletonPreference.class);
    }

    /**
     * Simple controller implementation
     */
    protected static class Controls extends AbstractControlProvider {

        public Controls(Class<? extends ICell> type) {
            super(type);
        }

        @Override
        public boolean fillThis() {
            fillSection1();
            fillSection2();
            fillSection3();
            fillSection4();
            fillSection5();
            return true;
        }

        protected void fillSection1() {
            fillLabelIdDescriptionEnableHelp(true, true, true, true);
            // The certificate control reads its value through the getCertificate getter, so it
            // shows the synced object's certificate.
            fillCertificate(container(), cellValue("getCertificate"), cols(), 8192, IKey.providers.get(ILicensorCert.class));

        }

        protected void fillSection2() {
        }

        protected void fillSection3() {

            // Edits the properties field as a tab folder spanning the full column count of the
            // container, as in the non-singleton preference.
            fillPropertyTabFolder(container(), field("properties"), cols(), tlk().ld(cols(), 4, 0), 256);

        }

        protected void fillSection4() {
            // The button offers to create a source-level implementation of the edited descriptor.
            tlk().addButton(container(), new ButtonController(editor(), null) {
                @Override
                protected boolean enabled(Object val) {
                    ICell cell = getCell();
                    // Enabled only for a descriptor cell inside a container. It is disabled when
                    // the container already has a child named after the cell's label, or when the
                    // descriptor's supports check fails for the code passed here.
                    if (cell instanceof IRegistryDescriptor && cell.getCellContainer() != null) {
                        if (cell.getCellContainer().hasChild(cell.getLabel()))
                            return false;
                        if (!((IRegistryDescriptor<?>) cell).supports(32768, null))
                            return false;
                        return super.enabled(val);
                    }
                    return false;
                }

                @Override
                public void execute(String arg0, Object value) {
                    ICell cell = getCell();
                    if (cell instanceof IRegistryDescriptor && cell.getCellContainer() != null) {
                        // Asks the described class's static createJavaPreference method, with no
                        // arguments, for a new preference; null is the result when that method
                        // gives none.
                        Object result = ((IRegistryDescriptor<?>) cell).invokeClassMethod("createJavaPreference", new Class[0], new Object[0], null);
                        // Only a multiton descriptor preference opens a dialog, with the cell's
                        // container as parent; any other result goes straight on to super.execute.
                        if (result instanceof AbstractMultitonDescriptorPreference) {
                            String path = Dialogs.getForCell((ICell) result);
                            // With no dialog registered for the new cell, the method returns early
                            // and super.execute is skipped.
                            if (path == null)
                                return;
                            tlk.openDialog(path, getPart(), cell.getCellContainer(), (ICell) result, -1, null);
                        }
                    }

                    // Reached after the dialog is opened, or when the cell is not a descriptor
                    // inside a container, or when the result is not a multiton descriptor
                    // preference.
                    super.execute(arg0, value);
                }

            }, cols(), 0, new String[]{"Create source-level implemention"});
        }

        protected void fillSection5() {
        }

    }

    /**
     * The <em>properties</em> field annotation.
     */
    static class properties {

        /**
         * Label, description and help URL of the properties field are taken from the shared I18n
         * constants.
         */
        public static final String label = I18n.General_DefaultProperties;
        public static final String description = I18n.General_DefaultProperties_Description;
        public static final String helpURL = I18n.General_DefaultProperties_HelpUrl;

    }

    /**
     * The <em>enabled</em> field annotation.
     */
    static class enabled {

        /**
         * The enabled field gets a label and a description, with no help URL.
         */
        public static final String label = I18n.General_Enable;
        public static final String description = I18n.General_EnableDescription;

    }
}
