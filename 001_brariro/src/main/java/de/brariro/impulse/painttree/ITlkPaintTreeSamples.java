package de.brariro.impulse.painttree;

import de.brariro.impulse.samples.IReadableSamples;

/**
 * A row that paints a samples source.
 */
public interface ITlkPaintTreeSamples extends ITlkPaintTreeRow {

	boolean setSamples(IReadableSamples samples);

	/**
	 * The style's getType is the diagram type that ITlkPaintTreeRow.isCombinable tests.
	 */
	boolean setPaintStyle(ITlkPaintTree.PaintStyle style);

}
