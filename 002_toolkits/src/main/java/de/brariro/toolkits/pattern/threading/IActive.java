package de.brariro.toolkits.pattern.threading;

/**
 * A life cycle control container to hold executables and control an parallel performing.
 *
 */
public interface IActive {
  
 
  /**
   * Schedules a single executable to the Active.
   * @param executable The executable to schedule
   * @return The active itself for chained calls.
   */
  public IActive schedule(IExecutable executable);

  
  /**
   * Schedules a single executable to the Active which is only performed if
   * all other tasks were performed.
   * @param executable The executable to schedule
   * @return The active itself for chained calls.
   */
  public IActive scheduleFinally(IExecutable executable);
  
  /**
   * Starts the life cycle.
   */
  public void start();
  

  /**
   * Stops the life cycle.
   */
  public void stop();
  
  /**
   * Returns a flag to indicate if this active is running or not.
   * @return true if this active is running.
   */
  public boolean isRunning();
 

}
