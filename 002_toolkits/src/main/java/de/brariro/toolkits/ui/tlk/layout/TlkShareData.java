/*
 * Holds per-child data for a two-part layout: the side or slot it belongs to (position), its
 * stacking layer and its visibility. Both constructors start visible, and the one-argument form
 * uses layer 0.
 */
package de.brariro.toolkits.ui.tlk.layout;

/**
 * Layout data objects for a two sided layouts
 */
public class TlkShareData implements ITlkLayout.ITlkLayoutData {

	public int position;

	public boolean visible;

	public int layer;

	public TlkShareData(int position, int layer) {
		super();
		this.position = position;
		this.visible = true;
		this.layer = layer;
	}

	public TlkShareData(int position) {
		super();
		this.position = position;
		this.visible = true;
		this.layer = 0;
	}

	@Override
	public void reduceSpan() {

	}

}
