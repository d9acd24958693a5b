/*
 * Declares a final generic class with no members, so it cannot be subclassed.
 */
package de.brariro.toolkits.pattern.pageable;

public final class PageableOld<E> {
}
