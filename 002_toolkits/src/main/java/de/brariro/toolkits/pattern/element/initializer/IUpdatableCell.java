/*
 * Marker type whose instances the updatable initializer collects from a document's root cell.
 */
package de.brariro.toolkits.pattern.element.initializer;

import de.brariro.toolkits.pattern.element.ICell;

public interface IUpdatableCell extends ICell {}
