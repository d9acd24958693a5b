package de.brariro.toolkits.pattern.element.initializer;

import de.brariro.toolkits.pattern.registry.IRegisteredObjects;
import de.brariro.toolkits.pattern.registry.Registration;

/**
 * The Class RegistryTextCellSynchronizer.
 */
public class RegistryTextCellSynchronizer extends RegistryObjectCellSynchronizer {

	/**
	 * Only registered texts with this base id become children.
	 */
	private String baseId;

	/**
	 * Instantiates a new registry text cell synchronizer.
	 *
	 * @param baseId the base id
	 * @param baseType the base type
	 * @param childType the child type
	 */
	public RegistryTextCellSynchronizer(String baseId, String baseType, String childType) {
		// Always uses Registration.texts and starts with synchronization off, so only
		// initialization applies until setSynchronizer(true) is called.
		super(Registration.texts, baseType, childType, false);
		this.baseId = baseId;
	}

	/**
	 * Instantiates a new registry text cell synchronizer.
	 *
	 * @param baseId the base id
	 * @param childType the child type
	 */
	public RegistryTextCellSynchronizer(String baseId, String childType) {
		super(Registration.texts, childType, false);
		this.baseId = baseId;
	}

	@Override
	protected Iterable<?> getObjectChildren(Object object) {
		// Same base check as the parent, with the result narrowed to the base id.
		if (object instanceof IRegisteredObjects)
			return ((IRegisteredObjects) object).getAllWithBaseId(baseId);
		return null;
	}

}
