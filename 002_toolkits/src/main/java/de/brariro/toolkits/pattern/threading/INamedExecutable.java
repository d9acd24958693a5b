package de.brariro.toolkits.pattern.threading;

/**
 * Defines the interface to a named executable task. It provides an executable
 * with a name and an integer value for order sorting.
 * The progress monitor will be NULL if on invoking no progress support applies.
 * 
 * 
 *
 */
public interface INamedExecutable extends IExecutable  {
  
  /**
   * Return the name.
   */
  public String getLabel();
  
  
  /**
   * Helper to specify an order of execution.
   */
  public int getPriority();

}
