/*
 * Holds grid cell settings in public mutable fields: column span plus horizontal and vertical
 * alignment and hint values. The three-argument constructor leaves valign and vhint at zero.
 */
package de.brariro.toolkits.ui.tlk.layout;

public class TlkGridData implements ITlkLayout.ITlkLayoutData {

	public int columns;

	public int halign;

	public int hhint;

	public int valign;

	public int vhint;

	public TlkGridData(int columns, int halign, int hhint, int valign, int vhint) {
		super();
		this.columns = columns;
		this.halign = halign;
		this.hhint = hhint;
		this.valign = valign;
		this.vhint = vhint;
	}

	public TlkGridData(int columns, int halign, int hhint) {
		super();
		this.columns = columns;
		this.halign = halign;
		this.hhint = hhint;
	}

	/**
	 * Lowers the column span by one with no lower bound, so a span of 1 becomes 0.
	 */
	@Override
	public void reduceSpan() {
		columns--;
	}

}
