/*
 * A versioned information cell that serves as a registry configuration. It takes its property
 * model from its container and builds its editor through a four-section control provider.
 * getPropertyModel answers only for configuration cells, and only when the container can provide
 * property models; otherwise it returns null without consulting the inherited implementation.
 */
package de.brariro.toolkits.pattern.preferences.registry;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.cells.VersionedInformationCell;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.IPropertyModelProvider;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.IRegistryObject.Configuration;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;

/**
 * Simple {@link IRegistryObject.Configuration} iteration implementation which supports only controllers
 * 
 */
public class AbstractPreferenceConfiguration extends VersionedInformationCell implements IRegistryObject.Configuration{

    /**
     * The <em>properties</em> field annotation.
     */
    @FieldAnnotation(annotation = properties.class)
    public String[][] properties;


    @Override
    public IPropertyModel getPropertyModel(ICell cell, Object context) {
        // Both conditions must hold. For example, a non-configuration cell gets null even if the
        // container is an IPropertyModelProvider, and so does a configuration cell whose container
        // is not one.
        if (cell instanceof Configuration && this.getCellContainer() instanceof IPropertyModelProvider) {
            return ((IPropertyModelProvider) this.getCellContainer()).getPropertyModel(cell, context);
        }
        return null;
    }

    @Override
    public String[][] getProperties() {
        // Returns the field itself, which stays null until the properties table has been set.
        return properties;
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
            // Four sections run in order, one fewer than in the preference providers.
            fillSection1();
            fillSection2();
            fillSection3();
            fillSection4();
            return true;
        }

        protected void fillSection1(){
            // Uses the same name, description, enable, icon, group and help layout call as the
            // preference variant, but with the second and seventh flags off.
            fillNameDescriptionEnableIconGroupHelp(true, false, true, true, true,true,false);
        }

        protected void fillSection2(){
        }

        protected void fillSection3(){
        }

        protected void fillSection4(){
        }

    }

    /**
     * The <em>properties</em> field annotation.
     */
    static class properties{

        /**
         * Only a label and a description are given for this field, with no help URL.
         */
        public static final String label = I18n.General_Properties;
        public static final String description = I18n.General_Properties_Description;

    }

}
