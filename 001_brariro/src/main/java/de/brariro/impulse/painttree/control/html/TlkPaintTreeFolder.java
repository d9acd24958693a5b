/*
 * A tree row that also carries an integer folder mode, starting at 0, and sends FolderMode only
 * when the mode changes. It can be created at a tree's root or under a parent row.
 */
package de.brariro.impulse.painttree.control.html;

import de.brariro.impulse.painttree.ITlkPaintTreeFolder;
import de.brariro.toolkits.core.Utils;

public class TlkPaintTreeFolder extends TlkPaintTreeRow implements ITlkPaintTreeFolder {
	protected int folderMode = 0;

	public TlkPaintTreeFolder(TlkPaintTree tree, int idx) {
		super(tree, idx);
	}

	public TlkPaintTreeFolder(TlkPaintTreeRow parentItem, int idx) {
		super(parentItem, idx);

	}

	public int getFolderMode() {
		return folderMode;
	}

	public void setFolderMode(int folderMode) {
		if (!Utils.equals(this.folderMode, folderMode)) {
			this.folderMode = folderMode;
			chSend("FolderMode", folderMode);
		}
	}

}
