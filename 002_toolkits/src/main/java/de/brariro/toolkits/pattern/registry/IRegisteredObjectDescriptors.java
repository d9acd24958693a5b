/*
 * Registry object that maps ids to subclasses of E and creates instances.
 */
package de.brariro.toolkits.pattern.registry;

public interface IRegisteredObjectDescriptors<E> extends IRegistryObject {

	public Class<? extends E> getClass(String id);

	public E newInstance();

}
