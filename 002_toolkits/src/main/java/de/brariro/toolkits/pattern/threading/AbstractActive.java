/*
 * Holds a queue of tasks, one final task and a status, and execute drains them on the calling
 * thread, running queued tasks in order before the final one. Nothing here calls execute or starts
 * a thread. start and stop only change the status that the schedule methods and the continuous
 * wait in execute read. stop also cancels the held progress, which ends execute at its next check
 * when that same object was passed in.
 */
package de.brariro.toolkits.pattern.threading;

import de.brariro.toolkits.pattern.element.IElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AbstractActive implements IActive {

  public static final int INITIALIZED = 0;
  public static final int STARTED = 1;
  public static final int STOPPING = 2;
  public static final int STOPPED = 3;

  protected String name;

  int runMode;
  int syncMode;
  List<IElement> synchronize;


  protected int status;
  protected IProgress progress;
  protected List<IExecutable> executables = Collections.synchronizedList(new ArrayList<>());
  protected IExecutable finalExecutable = null;
  
  protected AbstractActive(String name,
      IProgress progress,
      int runMode,
      int syncMode,
      List<IElement> synchronize) {
    this.name = name;
    this.runMode = runMode;
    this.syncMode = syncMode;
    this.synchronize = synchronize;
    this.progress = progress;
    this.status = INITIALIZED;

  }

  @Override
  public boolean isRunning() {
    // STOPPING still counts as running; INITIALIZED, STOPPED or any other value reports false.
    if (status == STARTED || status == STOPPING) return true;
    return false;
  }

  public IProgress getProgress() {
    return progress;
  }

  public void setProgress(IProgress progress) {
    this.progress = progress;
  }

  public int getStatus() {
    return status;
  }

  @Override
  public IActive schedule(IExecutable executable) {
    // After stop, new tasks are ignored without notice, yet this is still returned for chaining.
    if (this.status == INITIALIZED || this.status == STARTED)
      synchronized (executables) {
        executables.add(executable);
      }
    return this;
  }

  @Override
  public IActive scheduleFinally(IExecutable executable) {
    // Only one final task is held, so a later call replaces the earlier one.
    if (this.status == INITIALIZED || this.status == STARTED)
      this.finalExecutable = executable;
    return this;
  }

  @Override
  public void start() {
    this.status = STARTED;
  }

  @Override
  public void stop() {
    status = STOPPING;
    if (progress!=null) progress.cancel();
  }

  protected void execute(IProgress progress) {
    // In normal mode the loop ends once the queue and the final slot are both empty: scheduling A
    // and B, then scheduleFinally F, runs A, B, F and returns. Continuous mode keeps waiting for
    // more work.
    while (!executables.isEmpty() || finalExecutable!=null || runMode==Actives.IActivesImplementation.RUNMODE_CONTINUOUSLY) {
      if (progress == null ? false : progress.isCanceled()) return;

      IExecutable executable = null;
      
      if (runMode==Actives.IActivesImplementation.RUNMODE_CONTINUOUSLY) {
        // Polls every 1 ms until work arrives, returning once stopped or canceled while waiting.
        while (executables.isEmpty() && finalExecutable==null) {
          if (status == STOPPING || (progress == null ? false : progress.isCanceled())) return;
          Actives.sleep(1);
        }
      }
      
      if (executables.isEmpty()) {
        executable = finalExecutable;
        finalExecutable = null;
      } else 
      synchronized (executables) {
          executable = executables.remove(0);
      }
      
      // Task exceptions are swallowed so the following tasks still run.
      try {
        executable.execute(progress);
      } catch (Exception e) {

      }
    }
  }

}
