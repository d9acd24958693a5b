/*
 * Cell whose control provider shows cells in a tree with Name, Tags and Description columns.
 * fillThis builds the tree through fillTree, whose CellTreeController hands its cell filtering to
 * Controls.filterCells, so subclasses change the filtering by overriding that method. Drag and
 * drop are enabled on the tree.
 */
package de.brariro.toolkits.pattern.preferences;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.Cell;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.base.CellTreeController;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;

public abstract class AbstractPreferencesCell extends Cell {

	// getControls ///////////////////////////////////////////////////////////////////////////////////////

	public static ITlkControlProvider getControls() {
		// The provider is bound to this abstract class itself.
		return new Controls(AbstractPreferencesCell.class);
	}

	public static class Controls extends AbstractControlProvider {

		public Controls(Class<? extends ICell> clazzType) {
			super(clazzType);
		}

		@Override
		protected boolean fillThis() {
			// Column labels are paired by position with the getter names used as column data
			// sources.
			fillTree(container(), new String[] { I18n.General_Tags, I18n.General_Description },
					new Object[] { "getTags", "getDescription" });
			return true;
		}

		void fillTree(ITlkComposite parent, String[] columns, Object[] providerPaths) {
			IController t = tlk().addTree(
					parent,
					new CellTreeController(editor(), null) {
						@Override
						protected boolean filterCells(ICell cell, ICell cell2) {
							// Delegating to Controls.this lets a subclass override of filterCells
							// take effect inside the controller.
							return Controls.this.filterCells(cell, cell2);
						}
					}.initFirstItemExpanded(true).initShowRoot(true).initCheckSource("enabled", true, false)
							.initColumnDataSources(true, providerPaths), tlk().ld(cols(), 4, 0, 524288, 0),
					2114, null, I18n.General_Name, columns);
			t.initDragSupport(1, null);
			t.initDropSupport(1, null);
		}

		/**
		 * The base returns false for every pair of cells.
		 */
		protected boolean filterCells(ICell cell, ICell cell2) {
			return false;
		}

	}

}
