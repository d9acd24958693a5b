/*
 * Declares one boolean query, isEnabled, for an object's enabled state.
 */
package de.brariro.toolkits.pattern.general;

public interface IEnabled {
	boolean isEnabled();
}
