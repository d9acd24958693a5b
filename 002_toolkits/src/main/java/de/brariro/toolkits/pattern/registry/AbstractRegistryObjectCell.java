/*
 * Preference cell that mirrors one registry object. init copies the object's label, description,
 * enabled flag, id and first group label into the cell; sync keeps a live reference; matches
 * compares ids. updateCells swaps existing updatable children for newer versions of the same class
 * and name, then appends clones of cells not yet present.
 */
package de.brariro.toolkits.pattern.registry;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.information.IInformationGroup;
import de.brariro.toolkits.pattern.preferences.AbstractPreferenceCell;
import de.brariro.toolkits.pattern.preferences.AbstractUpdatablePreferenceCell;

import java.util.List;

public abstract class AbstractRegistryObjectCell extends AbstractPreferenceCell {

	public String id;
	/**
	 * Not serialized; only sync sets it.
	 */
	public transient IRegistryObject registryObject;
	public String group;

	public boolean matches(IRegistryObject object) {
		return id.equals(object.getId());
	}

	public boolean init(IRegistryObject object) {
		setName(object.getLabel());
		this.description = object.getDescription();
		this.enabled = object.isEnabled();
		this.id = object.getId();
		// Null when the object has no groups; only the first group's label is kept.
		this.group = object.getGroups().isEmpty() ? null : object.getGroups().get(0).getLabel();
		return true;
	}

	public void sync(IRegistryObject object) {
		registryObject = object;
	}

	public void updateCells(List<ICell> newCells) {
		// Loops over an array copy because the body removes and inserts children.
		for (Object cell : getChildren(AbstractUpdatablePreferenceCell.class).toArray()) {
			ICell updateCell = null;
			for (ICell newCell : newCells) {
				// A match needs the same class and name, a strictly higher version and no
				// doNotUpdate flag on the old cell: version 2 replaces 1, while equal versions are
				// left as they are.
				if (newCell != null && Utils.equals(cell.getClass(), newCell.getClass())
						&& Utils.equals(newCell.getName(), ((ICell) cell).getName())
						&& ((AbstractUpdatablePreferenceCell) newCell).version > ((AbstractUpdatablePreferenceCell) cell).version
						&& !((AbstractUpdatablePreferenceCell) cell).doNotUpdate) {
					updateCell = newCell;
					break;
				}
			}
			if (updateCell != null) {
				int idx = indexOf((ICell) cell);
				ICell newCell = updateCell.clone();
				if (newCell != null) {
					// The old cell's enabled state carries into the clone, which then takes the
					// old cell's index.
					newCell.setValue("enabled", Boolean.valueOf(((ICell) cell).getValueAsBoolean("enabled")));
					removeChild((ICell) cell);
					insertChild(newCell, idx);
				}
			}
		}

		// A new cell whose name matches no child is added as a clone.
		for (ICell newCell : newCells) {
			if (getChild(newCell.getName()) == null)
				addChild(newCell.clone());
		}

	}

}
