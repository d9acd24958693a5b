package de.brariro.toolkits.pattern.general;

/**
 * Implemented by items that can report whether a default icon id applies to them.
 */
public interface IDefaultIconId {

	/**
	 * 
	 * Checks if is use all cell item default icon id.
	 *
	 * @return true, if is use all cell item default icon id
	 */
	boolean hasDefaultIconId();

}
