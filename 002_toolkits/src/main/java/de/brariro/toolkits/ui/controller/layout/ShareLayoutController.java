/*
 * Drives a TlkShareLayout built from two layout values. The share value and maximize mode are held
 * here, stored as hints (the share value under the null key, maximize under "maximize") and pushed
 * into the control through configureLayout. The init methods chain and configure things before a
 * control is attached. setControl installs the layout and a listener that writes changes made in
 * the control back to the hints. doUpdateHints reloads each value from its hint when the matching
 * flag is set, then reapplies both.
 */
package de.brariro.toolkits.ui.controller.layout;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.ui.controller.base.AbstractCompositeController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.layout.TlkShareLayout;

public class ShareLayoutController extends AbstractCompositeController {
	private TlkShareLayout layout;
	private float shareValue;
	private int maximize;
	private boolean shareHint = true;
	private boolean maximizeHint = true;

	public ShareLayoutController(ITlkPart part, String selector, int layoutA, int layoutB) {
		super(part, selector);
		layout = new TlkShareLayout(layoutA, layoutB);
	}

	public ShareLayoutController initMinA(int layoutA) {
		layout.initMinA(layoutA);
		return this;
	}

	public ShareLayoutController initMinB(int layoutB) {
		layout.initMinB(layoutB);
		return this;
	}

	/**
	 * Sets starting values without writing hints or touching the control; doUpdateHints replaces
	 * them from hints when the flags allow.
	 */
	public ShareLayoutController initDefaults(float shareValue, int maximize) {
		this.shareValue = shareValue;
		this.maximize = maximize;
		return this;
	}

	/**
	 * A false flag only stops that value from being read back in doUpdateHints; the setters still
	 * write its hint.
	 */
	public ShareLayoutController initHints(boolean shareHint, boolean maximizeHint) {
		this.shareHint = shareHint;
		this.maximizeHint = maximizeHint;
		return this;
	}

	@Override
	public void setControl(ITlkControl control, int id) {
		super.setControl(control, id);
		access(c -> {
			c.setLayout(layout);
			// Changes made in the control are mirrored into hints through layoutChanged.
			c.onLayout((s, v) -> layoutChanged(s, v));
		});
	}

	public int getMaximize() {
		return maximize;
	}

	public void setMaximize(int maximize) {
		this.maximize = maximize;
		setHint("maximize", String.valueOf(maximize));
		access(c -> c.configureLayout("maximize", maximize));
	}

	/**
	 * Unlike setMaximize, this sends the "maximizing" option to the control instead of "maximize";
	 * the hint is written the same way.
	 */
	public void maximize(int maximize) {
		this.maximize = maximize;
		setHint("maximize", String.valueOf(maximize));
		access(c -> c.configureLayout("maximizing", maximize));
	}

	public float getShareValue() {
		return shareValue;
	}

	public void setShareValue(float shareValue) {
		this.shareValue = shareValue;
		setHint(null, String.valueOf(shareValue));
		access(c -> c.configureLayout("value", shareValue));
	}

	@Override
	public boolean doUpdateHints() {
		if (shareHint)
			shareValue = Utils.parseFloat(getHint(null), shareValue);
		if (maximizeHint)
			maximize = Utils.parseInt(getHint("maximize"), maximize);
		access(c -> {
			c.configureLayout("value", shareValue);
			c.configureLayout("maximize", maximize);
		});
		return true;
	}

	/**
	 * Only "maximize" and "value" are mirrored, and other keys are ignored. The control already
	 * holds the new value, so only the hint is updated.
	 */
	protected void layoutChanged(String s, Object v) {
		if ("maximize".equals(s)) {
			setHint("maximize", String.valueOf(v));
		} else if ("value".equals(s)) {
			setHint(null, String.valueOf(v));
		}
	}

}
