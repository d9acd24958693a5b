/*
 * Adds read-side queries to IProgress. isDone returns the completed fraction and isDoing the
 * current activity text.
 */
package de.brariro.toolkits.pattern.threading;

public interface IProgressStatus  extends IProgress {
  
  String getLabel();

  boolean isActive();

  double isDone();

  String isDoing();

  long getDuration();

  int getTimeout();

  boolean hadTimeout();

  boolean hadDestruction();

  

}
