package de.brariro.toolkits.pattern.registry;

/**
 * A non grouped database for {@link RegistryDescriptor}
 *
 * @param <E> Literal of Instance the descriptor refers to
 */

public class RegisteredDescriptors<E> extends AbstractRegisteredDescriptors<RegistryDescriptor<E>, E> {

	/**
	 * Binds the registry id to entries described by RegistryDescriptor.
	 */
	public RegisteredDescriptors(String id) {
		super(id, RegistryDescriptor.class, true, false);
	}

}
