package de.brariro.toolkits.pattern.bundles;

/**
 * A singleton pattern for bundles.
 * <ul>
 * <li>enforces creation of the singleton on start</li>
 * </ul>
 */
public interface Singleton {

	/**
	 * Called on start to force creation of the singleton instance.
	 */
	public void instance();

}
