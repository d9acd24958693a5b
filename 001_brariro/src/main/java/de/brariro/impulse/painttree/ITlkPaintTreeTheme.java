package de.brariro.impulse.painttree;

/**
 * Fonts, colors and line width of a paint tree.
 */
public interface ITlkPaintTreeTheme {

}
