package de.brariro.impulse.painttree;

/**
 * A row that groups other rows.
 */
public interface ITlkPaintTreeFolder extends ITlkPaintTreeRow {

}
