package de.brariro.toolkits.pattern.threading;

/**
 * Defines the interface to an executable task. It provide a progress monitor.
 * The progress monitor will be NULL if on invoking no progress support applies
 * 
 *
 */
public interface IExecutable {

  /**
   * Must accept a null monitor; Actives.runFinally always passes null.
   */
  public void execute(IProgress monitor);


}
