package de.brariro.toolkits.pattern.threading;

/**
 * Returned by Actives.watch, with separate finished and timeout states.
 */
@SuppressWarnings("javadoc")
public interface IExecution {

  void finish();

  boolean isFinished();
  
  void timeout();

  boolean hasTimeout();

  
  

}
