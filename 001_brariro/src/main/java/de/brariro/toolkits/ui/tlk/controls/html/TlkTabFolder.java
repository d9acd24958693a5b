/*
 * Exposes a folder's children as tabs by position and tracks which tab is selected. Outgoing
 * selection goes through select, which sends the tab object itself over the channel. Incoming
 * Selection events carry an index, which getTabAt maps back to a tab before the listener is told.
 * The layout methods are overridden to do nothing.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.ui.html.channel.Messages;
import de.brariro.toolkits.ui.tlk.controls.ITlkTab;
import de.brariro.toolkits.ui.tlk.controls.ITlkTabFolder;
import de.brariro.toolkits.ui.tlk.layout.ITlkLayout;

/**
 * The tab folder is a container containing tabs.
 * 
 *
 */
public class TlkTabFolder extends TlkComposite implements ITlkTabFolder {

	private ITlkTab selection;
	private ITabSelectionListener tabSelectionListener;

	public TlkTabFolder(Object parent, int style) {
		super(parent, style);
	}

	public ITlkTab[] getTabs() {
		return children != null ? children.toArray(new TlkTab[children.size()]) : new TlkTab[0];
	}

	public ITlkTab getTabAt(int index) {
		// Returns null for a negative or too large index, or when there are no children.
		return children != null && index >= 0 && index < children.size() ? (ITlkTab) children.get(index) : null;
	}

	public int indexOf(ITlkTab tab) {
		return children != null ? children.indexOf(tab) : -1;
	}

	public void select(ITlkTab tabItem) {
		// A null tab is ignored, so select(int) with an index out of range changes nothing.
		if (this.selection != tabItem && tabItem != null && isNativeValid()) {
			this.selection = tabItem;
			chSend("Selection", this.selection);
		}
	}

	public void select(int index) {
		select(getTabAt(index));
	}

	public ITlkTab getSelection() {
		return selection;
	}

	public void onSelection(ITabSelectionListener tabSelectionListener) {
		this.tabSelectionListener = tabSelectionListener;
	}

	@Override
	public void setLayout(Object layout) {
		// Not supported
	}

	@Override
	public void configureLayout(String siteId, Object layout) {
		// Not supported
	}

	@Override
	public void onLayout(ITlkLayout.ILayoutConfigurationListener layoutConfigurationListener) {
		// Not supported
	}

	@Override
	public void chReceive(int id, String event, Object data) {
		if (Utils.equals(event, "Selection")) {
			int tabIndex = Messages.i0(data);
			// An index out of range sets selection to null, and the listener still gets the raw
			// index together with that null.
			this.selection = getTabAt(tabIndex);
			if (tabSelectionListener != null)
				tabSelectionListener.handle(tabIndex, selection);
		} else
			super.chReceive(id, event, data);
	}
}
