package de.brariro.toolkits.pattern.threading;

import java.util.concurrent.CancellationException;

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

  /**
   * Reports worked; more tells whether further work follows.
   */
  public default void done(double worked, boolean more) {
    done(worked);
  }

  /**
   * Throws an unchecked {@link CancellationException} once canceled, so it may be called where no
   * checked exception can pass, such as inside a Comparator.
   */
  public default void throwIfCanceled() {
    if (isCanceled())
      throw new CancellationException();
  }

  public void setTimeout(int millies);

  public void incTimeout(int millies);
}
