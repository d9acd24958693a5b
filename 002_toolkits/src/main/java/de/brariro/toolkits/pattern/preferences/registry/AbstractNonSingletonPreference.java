/*
 * A versioned information cell that acts as its own registry preference. Its id is the cell URI,
 * it returns itself as its preferences, and it exposes the properties table. It keeps a licensed
 * marker only in memory and answers false to every supports query. The nested Controls provider
 * lays out the editor in five sections, of which only the first and third add controls.
 */
package de.brariro.toolkits.pattern.preferences.registry;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.cells.VersionedInformationCell;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

/**
 * Simple {@link IRegistryObject.Preference} iteration implementation which supports only controllers
 */
public class AbstractNonSingletonPreference extends VersionedInformationCell implements IRegistryObject.Preference{

    /**
     * The <em>properties</em> field annotation.
     */
    @FieldAnnotation(annotation = properties.class)
    public String[][] properties;


    @Override
    public String getId(){
        // The id is derived from the cell URI, so it changes whenever the cell's URI changes.
        return getCellUri();
    }

    @Override
    public IRegistryObject.Preference getPreferences(){
        return this;
    }

    @Override
    public IPropertyModel getPropertyModel(ICell cell, Object context) {
        return super.getPropertyModel(cell, context);
    }

    @Override
    public String[][] getProperties() {
        return properties;
    }

    @Override
    public boolean supports(Object context, Object value) {
        // No context and value pair is supported at this level; subclasses that support features
        // override this.
        return false;
    }

    /**
     * Being transient, the licensed state is skipped by Java serialization and reads as null again
     * until setLicensed is called.
     */
    transient Object licensed;

    @Override
    public void setLicensed(Object licensed) {
        this.licensed = licensed;
    }

    @Override
    public Object isLicensed() {
        // Returns exactly the object last passed to setLicensed, or null if it was never set.
        return licensed;
    }

    /**
     * Initialize with predefined IControlProvider
     */
    public static ITlkControlProvider getControls(){
        // Each call builds a new provider bound to this class as its cell type.
        return new Controls(AbstractNonSingletonPreference.class);
    }


    protected static class Controls extends AbstractControlProvider {

        public Controls(Class<? extends ICell> type) {
            super(type);
        }

        @Override
        public boolean fillThis() {
            // The five calls run in a fixed order, which is the order their controls appear in;
            // subclasses add controls by overriding the empty section hooks.
            fillSection1();
            fillSection2();
            fillSection3();
            fillSection4();
            fillSection5();
            return true;
        }

        protected void fillSection1(){
            fillNameDescriptionEnableIconGroupHelp(true, true, true, true, true,true,true);
        }

        protected void fillSection2(){
        }

        protected void fillSection3(){


            // Edits the properties field as a tab folder spanning the full column count of the
            // container.
            fillPropertyTabFolder(container(), field("properties"), cols(), tlk().ld(cols(), 4, 0),
                    256);



        }

        protected void fillSection4(){

        }

        protected void fillSection5(){
        }

    }

    /**
     * The <em>properties</em> field annotation.
     */
    static class properties{

        /**
         * Label, description and help URL of the properties field are taken from the shared I18n
         * constants.
         */
        public static final String label = I18n.General_DefaultProperties;
        public static final String description = I18n.General_DefaultProperties_Description;
        public static final String helpURL = I18n.General_DefaultProperties_HelpUrl;

    }

}
