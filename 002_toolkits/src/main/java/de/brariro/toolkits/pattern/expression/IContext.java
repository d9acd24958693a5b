/*
 * Store of values looked up by string key, also settable from positional arguments.
 */
package de.brariro.toolkits.pattern.expression;

interface IContext {

	public abstract void set(Object... args);

	public abstract Object set(String key, Object value);

	public abstract Object get(String key);

}
