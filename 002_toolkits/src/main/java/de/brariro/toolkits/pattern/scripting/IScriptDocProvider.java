package de.brariro.toolkits.pattern.scripting;

/**
 * Looks up documentation text for reflective members.
 */
public interface IScriptDocProvider {
	
	/**
	 * @param cmf a method, field or class
	 * @return the documentation for the given input object, or null.
	 */
	String provide(Object cmf);
	
}
