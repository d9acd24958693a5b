package de.brariro.toolkits.pattern.preferences;

/**
 * Abstract preference cell carrying a version and an update flag.
 * 
 */
public abstract class AbstractUpdatablePreferenceCell extends AbstractPreferenceCell {

	public boolean doNotUpdate;

	/**
	 * Nothing here sets it, so version starts at 0 and doNotUpdate at false.
	 */
	public int version;

}
