/*
 * Tree folder item holding an integer folder mode, which is sent to the client as "FolderMode"
 * only when it changes.
 */
package de.brariro.impulse.paint.control.html;

import de.brariro.impulse.paint.IFolderItem;
import de.brariro.toolkits.core.Utils;

public class FolderItem extends TreeItem implements IFolderItem {

	protected int folderMode = 0;

	public FolderItem(PlotTree plotTree, int style) {
		super(plotTree, style);
	}

	public FolderItem(TreeItem parent, int style) {
		super(parent, style);
	}

	public int getFolderMode() {
		return folderMode;
	}

	public void setFolderMode(int folderMode) {
		// Setting the same mode again sends nothing.
		if (!Utils.equals(this.folderMode, folderMode)) {
			this.folderMode = folderMode;
			chSend("FolderMode", folderMode);

		}
	}

}
