package de.brariro.toolkits.pattern.preferences.registry;

import de.brariro.toolkits.pattern.registry.IRegistryObject;

/**
 * Preference implementation without singleton enabling on default. 
 */
public class AbstractMultitonPreference extends AbstractNonSingletonPreference implements IRegistryObject.MultitonPreference{


}
