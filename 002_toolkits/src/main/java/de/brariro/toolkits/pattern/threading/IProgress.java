package de.brariro.toolkits.pattern.threading;

/**
 * A simple try of a progress monitor.
 *
 */
public interface IProgress extends ICancelable {

  /**
   * Callening while in progress.
   * @param doingInfo The doing information
   */
  public void doing(String doingInfo);

  /**
   * Adds an increment rather than setting a value; Progress clamps the running total to 0..1.
   */
  public void done(double done);

  public void setTimeout(int millies);

  public void incTimeout(int millies);
}
