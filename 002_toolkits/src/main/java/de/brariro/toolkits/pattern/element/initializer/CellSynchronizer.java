package de.brariro.toolkits.pattern.element.initializer;

import de.brariro.toolkits.pattern.element.Cell;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.synchronization.AbstractCellSynchronizer;

import java.io.InputStream;

/**
 * The Class CellSynchronizer.
 */
public class CellSynchronizer extends AbstractCellSynchronizer implements IElementInitializer {

	private String baseType;

	/**
	 * Decides whether a call that is not initializing still synchronizes. It is independent of the
	 * synchronize2 argument of initializeCells.
	 */
	private boolean synchronize;

	/**
	 * Instantiates a new synchronizer initializer.
	 */
	public CellSynchronizer() {
		super();
	}

	/**
	 * Instantiates a new synchronizer initializer.
	 * 
	 * @param baseObject
	 *            the base object
	 * @param childType
	 *            the child type
	 * @param baseType
	 *            the base type
	 * @param synchronize
	 *            the synchronize
	 */
	public CellSynchronizer(Object baseObject, String childType, String baseType, boolean synchronize) {
		// Children use the class registered for childType, or Cell when childType is not
		// registered.
		super(baseObject, Elements.cells.get(childType) != null ? Elements.cells.get(childType).getClazz() : Cell.class);
		this.baseType = baseType;
		this.synchronize = synchronize;
	}

	@Override
	public boolean initializeCells(IElement element, ICover cover, boolean initialize, boolean synchronize2) {
		// The synchronize2 argument is ignored. Only the stored flag enables a pure
		// synchronization pass.
		if (initialize || isSynchronizer()) {
			// Removal is switched on only for a pass that is not initializing.
			setRemove(!initialize);
			boolean changed = false;
			// A missing cover or cover cell yields false.
			if (cover != null && cover.getCell() != null) {
				changed |= synchronizeCell(cover.getCell());
			}
			return changed;
		}

		return false;
	}

	@Override
	public String getCellType(IElement element) {
		// Ignores the element. This may be null when no base type was given.
		return baseType;
	}

	@Override
	public InputStream getInitialResourceData(IElement values) {
		return null;
	}

	/**
	 * Sets the initial cell type.
	 * 
	 * @param type
	 *            the new initial cell type
	 */
	public void setInitialCellType(String type) {
		this.baseType = type;
	}

	/**
	 * Checks if is synchronizer.
	 * 
	 * @return true, if is synchronizer
	 */
	public boolean isSynchronizer() {
		return synchronize;
	}

	/**
	 * Sets the synchronizer.
	 * 
	 * @param synchronize
	 *            the new synchronizer
	 */
	public void setSynchronizer(boolean synchronize) {
		this.synchronize = synchronize;
	}

}
