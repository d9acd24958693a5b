package de.brariro.toolkits.pattern.element.initializer;

import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.registry.AbstractRegistryObject;
import de.brariro.toolkits.pattern.registry.AbstractRegistryObjectCell;
import de.brariro.toolkits.pattern.registry.IRegisteredObjects;
import de.brariro.toolkits.pattern.registry.IRegistryObject;

/**
 * The Class RegistryObjectCellSynchronizer.
 */
public class RegistryObjectCellSynchronizer extends CellSynchronizer {


	/**
	 * Instantiates a new registry object cell synchronizer.
	 *
	 * @param base the base
	 * @param childType the child type
	 * @param synchronize the synchronize
	 */
	public RegistryObjectCellSynchronizer(IRegisteredObjects base, String childType, boolean synchronize) {
		// No base type is given, so getCellType returns null.
		super(base, childType, null, synchronize);
	}

	/**
	 * Instantiates a new registry object cell synchronizer.
	 *
	 * @param base the base
	 * @param baseType the base type
	 * @param childType the child type
	 * @param synchronize the synchronize
	 */
	public RegistryObjectCellSynchronizer(IRegisteredObjects base, String baseType, String childType, boolean synchronize) {
		super(base, childType, baseType, synchronize);
	}

	/**
	 * Instantiates a new registry object cell synchronizer.
	 *
	 * @param base the base
	 * @param childClazz the child clazz
	 * @param synchronize the synchronize
	 */
	public RegistryObjectCellSynchronizer(IRegisteredObjects base, Class<? extends AbstractRegistryObjectCell> childClazz, boolean synchronize) {
		// The child type name is looked up from the registered cell class.
		super(base, Elements.cells.getType(childClazz), null, synchronize);
	}

	@Override
	protected boolean matches(ICell cell, Object object) {
		// Cells or objects of any other kind never match.
		if (cell instanceof AbstractRegistryObjectCell && object instanceof IRegistryObject)
			return ((AbstractRegistryObjectCell) cell).matches((IRegistryObject) object);
		return false;
	}

	@Override
	protected boolean initCell(ICell cell, Object object) {
		// Mismatched kinds are not initialized and report false.
		if (cell instanceof AbstractRegistryObjectCell && object instanceof IRegistryObject)
			return ((AbstractRegistryObjectCell) cell).init((IRegistryObject) object);
		return false;

	}

	@Override
	protected Iterable<?> getObjectChildren(Object object) {
		// Any base other than IRegisteredObjects yields null instead of an empty list.
		if (object instanceof IRegisteredObjects)
			return ((IRegisteredObjects) object).getAll();
		return null;
	}

	@Override
	protected boolean sync(Object object, ICell childObject, int preferencesIndex) {
		// The cell becomes the object's preferences first, then it is synced from the object.
		if (childObject instanceof AbstractRegistryObjectCell && object instanceof IRegistryObject) {
			if (object instanceof AbstractRegistryObject && childObject instanceof IRegistryObject.SingletonPreference)
				((AbstractRegistryObject) object).setPreferences((IRegistryObject.SingletonPreference) childObject);
			((AbstractRegistryObjectCell) childObject).sync((IRegistryObject) object);
		}
		// Reports true even when the kinds do not fit and nothing was done.
		return true;
	}

}
