/*
 * Information cell without a version field of its own; it can be removed only when the parent's
 * version is even and the superclass also allows it.
 */
package de.brariro.toolkits.pattern.element.cells;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.information.IGroupedInformation;

public class VersionedInformationHolderCell extends InformationCell implements IGroupedInformation {

  public VersionedInformationHolderCell() {
    super();
  }

  @Override
  public boolean canBeRemoved(final ICell parent) {
    return (parent.getValueAsInt("version") & 1) == 0 && super.canBeRemoved(parent);
  }
}
