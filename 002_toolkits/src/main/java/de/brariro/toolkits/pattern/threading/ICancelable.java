package de.brariro.toolkits.pattern.threading;

/**
 * An interface to provide canceling of actions.
 * 
 * 
 *
 */
@SuppressWarnings("javadoc")
public interface ICancelable {

	/**
	 * Returns the information of cancel.
	 * @return
	 */
	public abstract boolean isCanceled();
	
  /**
   * cancels this 
   */
  public boolean cancel();

}
