package de.brariro.toolkits.pattern.preferences.registry;

import de.brariro.toolkits.pattern.registry.IRegistryDescriptor;

/**
 * ICell based implementation of {@link IRegistryDescriptor} delegating to the synced registry object for retrieving the
 * class and new instances.
 * 
 */
public class AbstractSingletonDescriptorPreference<T> extends AbstractSingletonPreference implements IRegistryDescriptor<T> {

    @Override
    public Class<? extends T> getClazz() {
        // Null when no registry object has been synced or it is not a descriptor.
        return (registryObject instanceof IRegistryDescriptor ? ((IRegistryDescriptor) registryObject).getClazz() : null);
    }

    @Override
    public T newInstance() {
        // Unchecked cast; the synced descriptor must produce instances of T.
        return (T) (registryObject instanceof IRegistryDescriptor ? ((IRegistryDescriptor<?>) registryObject).newInstance() : null);
    }

}
