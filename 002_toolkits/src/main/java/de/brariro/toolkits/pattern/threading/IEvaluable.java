package de.brariro.toolkits.pattern.threading;

/**
 * Like IExecutable, but returns a value and may throw; it is used by the timeout variants in
 * Actives.
 */
@SuppressWarnings("javadoc")
public interface IEvaluable {
  
  /**
   * Defines the interface to an executable task. It provide a progress monitor.
   * The progress monitor will be NULL if on invoking no progress support applies
   */
  public Object evaluate(IProgress progress) throws Throwable ;



}
