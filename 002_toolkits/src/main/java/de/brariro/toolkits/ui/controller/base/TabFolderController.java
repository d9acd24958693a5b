/*
 * Keeps the selected tab across sessions through the hint stored under the key "TabFolder": every
 * tab selection writes its index there, and doUpdateHints restores it. The restore happens only
 * until selectIndex has been called, so an explicit selection is never overwritten by the stored
 * hint.
 */
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkObject;
import de.brariro.toolkits.ui.tlk.controls.ITlkTab;
import de.brariro.toolkits.ui.tlk.controls.ITlkTabFolder;

/**
 * The class manages a tab folder control.
 *
 */
public class TabFolderController extends AbstractController<ITlkTabFolder> {
	
	/**
	 * Set by selectIndex; once true, doUpdateHints stops restoring from the hint.
	 */
	boolean indexSelected;
	
	private static String HINT_KEY = "TabFolder";

	/**
	 * @param part The part.
	 * @param source The source property (source owner or property name).
	 */
	public TabFolderController(ITlkPart part, Object source) {
		super(part, source);
	}
	
	protected boolean isControlValid() {
		return control instanceof ITlkTabFolder;
	}
	
	public void setControl(ITlkControl control, int grp) {
		super.setControl(control,grp);
		access(folder -> {
			folder.onSelection((offset,tab) -> tabSelected(offset,tab));
		});
	}
	
	public boolean doUpdateHints() {
		if (!indexSelected)
			selectIndex(Utils.parseInt(getHint(HINT_KEY), 0));
		return true;
	}
	
	public void doUpdateControl(IElementEvent event) {
		super.doUpdateControl(event);
		access(folder -> {
			folder.setEnabled(enabled);
		});
	}

	public int getSelectedIndex() {
		// Gives -1 when there is no control to access.
		return (int)access(-1L,(ITlkObject.IAccessWithResultLong<ITlkTabFolder>) folder -> folder.indexOf(folder.getSelection()));
	}
	
	public void selectIndex(int offset) {
		access(folder -> folder.select(offset));
		indexSelected = true;
	}
	
	protected void tabSelected(int offset, ITlkTab tab) {
		setHint(HINT_KEY, String.valueOf(offset));
	}
	
}
