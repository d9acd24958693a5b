/*
 * Empty marker interface with no members for implementers to provide.
 */
package de.brariro.toolkits.pattern.provider;

public interface IContext {
}
