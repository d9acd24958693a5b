/*
 * Keeps the children of a cover cell in step with the objects of a RegisteredObjects source.
 * initializeCells first runs the inherited synchronization. When the source is a RegisteredObjects
 * and the cover has a cell, it then registers multiton cell types as dynamic children of the
 * cover's type, mirrors each registered object into a SingletonPreference child cell, and merges
 * versioned XML defaults into the cover and into each object's preferences cell. The flags set
 * through init decide whether the object and XML steps run and whether the registry is switched
 * into shadow mode afterwards. Descriptors that carry a multiton are left out of the mirrored
 * children.
 */
package de.brariro.toolkits.pattern.registry;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.Cell;
import de.brariro.toolkits.pattern.element.CellDescriptor;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.initializer.AbstractElementCellSynchronizer;
import de.brariro.toolkits.pattern.element.serializer.ICellSerializer;

import java.io.ByteArrayInputStream;
import java.util.Collection;
import java.util.Collections;

/**
 * ICell synchronizer based on the objects of an {@link IRegisteredObjects}.
 * If a {@link RegistryDescriptor#multiton} exists, its cell type is added as
 * dynamic child type of the root cell.
 * 
 *
 */
public class RegistryObjectCellSynchronizer<T extends IRegistryObject> extends AbstractElementCellSynchronizer<T> {

	/**
	 * All three steps are on by default. init(boolean, boolean, boolean) changes them and returns
	 * this so it can be chained after the constructor.
	 */
	boolean initForObjects = true;
	boolean initForXml = true;
	boolean makeShadow = true;

	/**
	 * Object - Cell synchronizer. The source root must be an
	 * {@link IRegisteredObjects}.
	 * 
	 * @param sourceRoot
	 * @param sourceType
	 * @param childTypes
	 */
	public RegistryObjectCellSynchronizer(IRegisteredObjects<?> sourceRoot, String sourceType, String... childTypes) {
		super(sourceRoot, sourceType, childTypes);
	}

	public RegistryObjectCellSynchronizer<T> init(boolean initForObjects, boolean initForXml, boolean makeShadow) {
		this.initForObjects = initForObjects;
		this.initForXml = initForXml;
		this.makeShadow = makeShadow;
		return this;
	}

	@Override
	public boolean initializeCells(IElement element, ICover cover, boolean force, boolean enforce) {
		boolean changed = super.initializeCells(element, cover, force, enforce);

		if (sourceRoot instanceof RegisteredObjects && cover != null && cover.getCell() != null) {
			// The non-short-circuit | makes each step run even after an earlier one reported a
			// change.
			changed = changed | initializeMultitonClasses(cover.getCell());

			if (initForObjects)
				changed = changed | initializeFromRegistryObjects(cover.getCell());

			if (initForXml)
				changed = changed | initializeFromRegistryXml(cover.getCell());
		}

		return changed;
	}

	public boolean initializeMultitonClasses(ICell cover) {
		if (sourceRoot instanceof RegisteredObjects) {
			Collection<IRegistryObject> objects = ((RegisteredObjects) sourceRoot).getAll();
			// Adds the multiton type of every descriptor that has one as a dynamic child of the
			// cover's cell descriptor. It always returns false because no cell is added or removed
			// here.
			final CellDescriptor cellDesc = Elements.cells.get(cover.getType());
			objects.stream().filter(item -> item instanceof RegistryDescriptor).filter(item -> ((RegistryDescriptor<?>) item).multiton != null)
					.forEach(item -> {
						Class multiton = ((RegistryDescriptor<?>) item).multiton;
						cellDesc.addDynamicChild(Elements.cells.getType(multiton));
					});
		}
		return false;
	}

	public boolean initializeFromRegistryObjects(ICell cover) {
		boolean changed = false;
		if (sourceRoot instanceof RegisteredObjects) {
			IRegisteredObjects<?> sourceRoot = (IRegisteredObjects<?>) this.sourceRoot;

			{
				// These setters change the synchronizer's own settings, not just this call. Cells
				// without a matching object get removed, only the direct level is synchronized,
				// and each child type maps to its registered cell class, or to Cell when the type
				// is unknown.
				setRemoveUnused(true);
				setRecursive(false);
				Class[] targetClasses = new Class[this.childTypes.length];
				for (int i = 0; i < childTypes.length; i++)
					targetClasses[i] = Elements.cells.get(childTypes[i]) != null ? Elements.cells.get(childTypes[i]).getClazz() : Cell.class;
				setTargetClasses(targetClasses);
			}

			if (cover != null)
				changed = changed | synchronize(sourceRoot, cover);

			// After synchronizing, the registry is put into shadow mode with the cover as its
			// preferences cell. This step does not depend on cover being non-null.
			if (makeShadow) {
				((RegisteredObjects) sourceRoot).setShadowMode(true);
				((RegisteredObjects) sourceRoot).setPreferences(cover);
			}
		}
		return changed;
	}

	public boolean initializeFromRegistryXml(ICell cover) {
		boolean changed = false;
		if (sourceRoot instanceof RegisteredObjects) {
			RegisteredObjects sourceRoot = (RegisteredObjects) this.sourceRoot;
			ICell initCell = cover;
			// The registry's own XML is merged into the cover first. Each object's XML is merged
			// into its preferences cell only when optionscell.isChild(cover) holds.
			String initXml = sourceRoot.registryXml;

			// read xml init for cover
			if (initCell != null && !Utils.isEmpty(initXml))
				changed = changed | synchronizeInitXml(initCell, initXml);

			// read xml init for registered object
			for (IRegistryObject iregister : (Collection<IRegistryObject>) sourceRoot.getAllObjects()) {
				if (iregister instanceof AbstractRegistryObject) {
					ICell optionscell = ((AbstractRegistryObject) iregister).preferences;
					String xml = ((AbstractRegistryObject) iregister).registryXml;
					if (optionscell != null && !Utils.isEmpty(xml)) {
						if (optionscell.isChild(cover))
							changed = changed | synchronizeInitXml(optionscell, xml);
					}
				}
			}
		}

		return changed;
	}

	@Override
	protected Iterable<T> getSourceChildren(Object source, Object child) {
		if (source instanceof IRegisteredObjects) {
			// Descriptors with a multiton are removed here, so they are never mirrored as child
			// cells.
			Collection<T> all = ((IRegisteredObjects) source).getAllObjects();
			all.removeIf(item -> item instanceof RegistryDescriptor && ((RegistryDescriptor<?>) item).multiton != null);
			return all;
		}
		return Collections.EMPTY_LIST;
	}

	@Override
	protected boolean matches(T sourceChild, ICell targetChild, int index) {
		// Matching is left to the target cell's SingletonPreference.matches. Any other cell, or a
		// null source, never matches.
		if (targetChild instanceof IRegistryObject.SingletonPreference && sourceChild != null)
			return ((IRegistryObject.SingletonPreference) targetChild).matches(sourceChild);

		return false;
	}

	@Override
	protected boolean sync(T sourceChild, ICell targetChild, int index) {
		// Links the object to its cell as preferences before the cell pulls values from the
		// object. It returns true even when the types do not fit.
		if (targetChild instanceof IRegistryObject.SingletonPreference)
			if (sourceChild instanceof AbstractRegistryObject) {
				((AbstractRegistryObject) sourceChild).setPreferences((IRegistryObject.SingletonPreference) targetChild);
				((IRegistryObject.SingletonPreference) targetChild).sync(sourceChild);
			}
		return true;
	}

	@Override
	protected ICell add(T sourceChild, Object targetParent, int index) {
		((AbstractRegistryObject) sourceChild).setPreferences(null);
		ICell newCell = Elements.cells.newInstance(primaryChildType);
		if (newCell instanceof IRegistryObject.SingletonPreference && targetParent instanceof ICell
				&& ((IRegistryObject.SingletonPreference) newCell).init(sourceChild)) {
			((ICell) targetParent).addChild(newCell);
			return newCell;
		}
		return null;
	}

	@Override
	protected boolean remove(ICell cell) {
		// Detaches the cell from its container. It returns false for a null cell or one without a
		// container.
		if (cell != null && cell.getCellContainer() != null) {
			cell.getCellContainer().removeChild(cell);
			return true;
		}
		return false;
	}

	private boolean synchronizeInitXml(ICell cover, String initXml) {
		boolean changed = false;

		/* Create a cover cell */
		ICellSerializer.ICellReader reader = Elements.serializers.newInstance("de.brariro.serializer.genericXmlReader", null, null, null, null,
				new ByteArrayInputStream(("<extension>" + initXml + "</extension>").getBytes()));

		// The XML is wrapped in an extension element before reading, so several top-level entries
		// parse as children of one root.
		if (reader != null) {
			final ICover coverReader = reader.run(null);
			if (coverReader != null && coverReader.getCell() != null) {

				/* Traverse each cell to compare and synchronize version */
				for (ICell stdCell : coverReader.getCell().getChildren()) {
					// Example: a default with version 3 against a user cell with version 2
					// replaces the user cell, at the same index, by a clone of the default. Equal
					// or higher user versions are left untouched, and a missing user cell is
					// appended as a clone.
					final int version = stdCell.getValueAsInt("version");
					ICell userCell = cover.getChild(stdCell.getName());
					final int userVersion = userCell != null ? userCell.getValueAsInt("version") : 0;

					int index = userCell != null ? cover.indexOf(userCell) : -1;
					ICell userCellContainer = null;
					if (userCell != null && version > userVersion) {
						/* Merge if newer version */
						cover.removeChild(userCell);
						userCellContainer = stdCell.clone();
						cover.insertChild(userCellContainer, index);
						{
							/* Copy also user children if possible */
							for (final ICell userCellChild : userCell.getChildren()) {
								// Only user children whose version differs from the old user
								// cell's version, and whose name is not already in the new clone,
								// are copied over.
								if (userVersion != userCellChild.getValueAsInt("version")) {
									if (userCellContainer.getChild(userCellChild.getName()) == null)
										userCellContainer.addChild(userCellChild.clone());
								}
							}
						}
						changed = true;
					} else if (userCell == null) {
						/* Merge if no cell */
						cover.addChild(userCellContainer = stdCell.clone());
						changed = true;
					}
				}

			}
		}
		// True when any user cell was replaced or added.
		return changed;
	}
}
