package de.brariro.toolkits.pattern.element.initializer;

import de.brariro.toolkits.pattern.registry.Registration;
import de.brariro.toolkits.pattern.registry.text.RegisteredTexts;

/**
 * The Class RegistryTextCellSynchronizer2.
 */
public class RegistryTextCellSynchronizer2 extends RegistryObjectCellSynchronizer {

	private String referenceId;

	/**
	 * Instantiates a new registry text cell synchronizer2.
	 *
	 * @param baseType the base type
	 * @param childType the child type
	 */
	public RegistryTextCellSynchronizer2(String baseType, String childType) {
		super(Registration.texts, baseType, childType, false);
		// The child type also serves as the reference id that selects the texts.
		this.referenceId = childType;
	}

	@Override
	protected Iterable<?> getObjectChildren(Object object) {
		// This requires RegisteredTexts, which is narrower than the parent's check. Any other base
		// gets null.
		if (object instanceof RegisteredTexts)
			return ((RegisteredTexts) object).getAllWithReferenceId(referenceId);
		return null;
	}

}
