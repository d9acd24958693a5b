/*
 * Supplies the property model, feature checks, certificate data and new instances of a multiton
 * registry descriptor by calling static methods of the described class through invokeClassMethod.
 * getPropertyModel picks a registry interface from the cell's type and the context. It passes that
 * interface and this descriptor to the class method, along with the inherited model as the last
 * argument. For configurations and applicants it then seeds the returned model with the properties
 * field as defaults.
 */
package de.brariro.toolkits.pattern.preferences.registry;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryDescriptor;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;

/**
 * ICell based implementation of {@link IRegistryDescriptor.MultitonPreference} using class methods
 * to retrieve the property model and supported features.
 */
public abstract class AbstractMultitonDescriptorPreference<E> extends AbstractMultitonPreference implements IRegistryDescriptor.MultitonPreference<E> {

    @Override
    public IPropertyModel getPropertyModel(ICell cell, Object context) {
        // Declares IRegistryObject as the type of the class method's first parameter; a subclass
        // whose class method expects a narrower type calls the three-argument overload itself.
        return getPropertyModel(cell, context, IRegistryObject.class);
    }

    /**
     * Retrieves the property model via the class method "getPropertyModel".
     *
     * @param cell
     * @param context
     * @param registryClass type of the first parameter of the class method
     * @return the {@link IPropertyModel}
     */
    protected IPropertyModel getPropertyModel(ICell cell, Object context, final Class<? extends IRegistryObject> registryClass) {
        // The order of checks matters: a Preference cell maps to Preference.class only in a
        // "properties" context and to NativeBuild.class only in a "nativeBuild" context. A
        // Preference cell in any other context falls through to the Configuration and Applicant
        // checks. Any other cell gives null, and the class method still receives that null.
        Class<?> clazz = cell instanceof IRegistryObject.Preference && ICell.IS_PROPERTYMODEL_CONTEXT(context, "properties") ? IRegistryObject.Preference.class : cell instanceof IRegistryObject.Preference && ICell.IS_PROPERTYMODEL_CONTEXT(context, "nativeBuild") ? IRegistryObject.NativeBuild.class : cell instanceof IRegistryObject.Configuration ? IRegistryObject.Configuration.class : cell instanceof IRegistryObject.Applicant ? IRegistryObject.Applicant.class : null;
        // super.getPropertyModel is evaluated before the call in every case, whether or not the
        // class method exists or returns a model.
        IPropertyModel result = invokeClassMethod("getPropertyModel", new Class[]{registryClass, Object.class}, new Object[]{this, clazz}, super.getPropertyModel(cell, context));
        // Only configuration and applicant models get the properties table as defaults; preference
        // and native-build models are returned as the class method built them.
        if (result != null && (clazz == IRegistryObject.Configuration.class || clazz == IRegistryObject.Applicant.class))
            result.setDefaults(properties);
        return result;
    }

    @Override
    public boolean supports(Object c1, Object c2) {
        // The last argument, false, is what the caller sees when the class method gives no answer.
        return invokeClassMethod("supports", new Class[]{Object.class, Object.class}, new Object[]{c1, c2}, false);
    }

    @Override
    public String getCertificate() {
        // Certificate and id both come from the annotation on the described class, not from any
        // field of this cell.
        return RegistryAnnotation.Access.getCertificate(getClazz());
    }

    @Override
    public String getCertificationId() {
        return RegistryAnnotation.Access.getId(getClazz());
    }

    @Override
    public E newInstance() {
        // Passes null for both arguments of the two-argument newInstance.
        return newInstance(null, null);
    }

}
