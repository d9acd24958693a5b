/*
 * Abstract base whose subclasses supply only the task body in execute.
 */
package de.brariro.toolkits.pattern.threading;

public abstract class AbstractExecutable implements IExecutable {

  @Override
  public abstract void execute(IProgress monitor);

}
