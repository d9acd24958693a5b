/*
 * An action item in a parent control whose enabled, tooltip, visible, menu, binding and selection
 * states are cached. Each is pushed over the channel only when it changes and the native side is
 * valid. Selection changes coming back from the channel update the cache and notify the one
 * registered listener.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.ui.html.channel.Messages;
import de.brariro.toolkits.ui.tlk.controls.ITlkActionItem;
import de.brariro.toolkits.ui.tlk.controls.ITlkMenu;

public class TlkActionItem extends TlkItem implements ITlkActionItem {
	private boolean enabled = true;
	private String tooltip;
	@SuppressWarnings("unused")
	private boolean visible = true;
	private boolean selection;
	private ITlkMenu menu;
	private String binding;

	private IActionItemSelectionListener actionItemSelectionListener;


	protected TlkActionItem(TlkControl parent, int style) {
		super(parent, style);
	}

	@Override
	public boolean setEnabled(boolean enabled) {
		if (isNativeValid() && this.enabled != enabled) {
			chSend("Enabled", enabled);
			this.enabled = enabled;
			return true;
		} else
			return false;
	}

	@Override
	public boolean setTooltip(String tooltip, int pos) {
		if (isNativeValid() && !Utils.equals(this.tooltip, tooltip)) {
			chSend("Tooltip", tooltip);
			this.tooltip = tooltip;
			return true;
		} else
			return false;
	}


	@Override
	public boolean setVisible(boolean visible) {
		if (isNativeValid() && this.visible != visible) {
			chSend("Visible", visible);
			this.visible = visible;
			return true;
		} else
			return false;
	}

	@Override
	public boolean setMenu(ITlkMenu menu) {
		if (isNativeValid() && this.menu != menu) {
			chSend("Menu", menu);
			this.menu = menu;
			return true;
		} else
			return false;
	}

	@Override
	public boolean setBinding(String id) {
		if (isNativeValid() && this.binding != id) {
			chSend("Binding", id);
			this.binding = id;
			return true;
		} else
			return false;
	}

	@Override
	public ITlkMenu getMenu() {
		// Returns null while the native side is invalid, even if a menu was set earlier.
		return isNativeValid() ? this.menu : null;
	}

	@Override
	public void select(boolean selection) {
		// Unlike the setters this returns nothing, and the cached value is updated before sending.
		if (this.selection != selection && isNativeValid()) {
			this.selection = selection;
			chSend("Selection", selection);
		}
	}

	@Override
	public boolean getSelection() {
		return selection;
	}

	@Override
	public void onSelection(IActionItemSelectionListener actionItemSelectionListener) {
		// Holds a single listener; a later call replaces the earlier one, and null removes it.
		this.actionItemSelectionListener = actionItemSelectionListener;
	}

	@Override
	public void chReceive(int id, String event, Object value) {
		// A Selection event from the channel updates the cache without echoing it back, then calls
		// the listener with the new value. All other events go to the superclass.
		if (Utils.equals(event, "Selection")) {
			selection = Messages.t0(value);
			if (actionItemSelectionListener != null)
				actionItemSelectionListener.handle(getSelection());
		} else
			super.chReceive(id, event, value);
	}
}
