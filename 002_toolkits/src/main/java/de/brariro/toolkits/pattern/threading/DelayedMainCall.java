/*
 * Coalesces bursts of call into a single doCall on the main thread. The first call starts a
 * background loop that checks every 50 ms whether more than delay ms have passed since callTime.
 * It then runs doCall on the main thread and waits for it, after clearing calling, which ends the
 * loop.
 */
package de.brariro.toolkits.pattern.threading;

import de.brariro.toolkits.core.Utils;

/**
 * An abstract class to implement a main-thread-call, that will be called only once if in that thread no longer calls appeared.
 *
 */
@SuppressWarnings("javadoc")
public abstract class DelayedMainCall {

  public static final int MODE_DELAY_AFTER_LAST_CALL = 0;
  public static final int MODE_DELAY_AFTER_FIRST_CALL = 1;

  private int mode =MODE_DELAY_AFTER_LAST_CALL;
  private int delay = 100;

  private long callTime = 0;
  private boolean calling = false;

  /**
   * Constructor with a default mode MODE_DELAY_AFTER_LAST_CALL= 0.
   */
  public DelayedMainCall(int delay) {
    this.delay=delay;
    this.mode=MODE_DELAY_AFTER_LAST_CALL;
  }

  public DelayedMainCall(int delay, int mode) {
    this.delay=delay;
    this.mode=mode;
  }

  public DelayedMainCall() {
  }

  public int getDelay() {
    return delay;
  }

  public void setDelay(int delay) {
    this.delay = delay;
  }


  public boolean isCalling() {
    return calling;
  }

  /**
   * The call command.
   */
  public void call() {
    // In after-last-call mode every call restarts the delay, even one made while a wait is
    // pending. With delay 100 and calls at 0 and 80, doCall fires after 180 at the earliest.
    if (mode==MODE_DELAY_AFTER_LAST_CALL) callTime = Utils.millies();
    if (calling) return;
    calling = true;

    // In after-first-call mode the clock starts only here, so later calls made during the wait do
    // not delay it.
    if (mode==MODE_DELAY_AFTER_FIRST_CALL) callTime = Utils.millies();
    Actives.run(new IExecutable() {
      @Override
      public void execute(IProgress progress) {
        while (calling) {
          // implementation is non-null here, because Actives.run resolved it before queuing this
          // task.
          Actives.implementation.sleep(50);
          if (calling)
            if (Utils.millies()-callTime>delay) {
              Actives.runInMain(new IExecutable() {
                @Override
                public void execute(IProgress monitor) {
                  calling = false;
                  DelayedMainCall.this.doCall();
                }
              },true);
            }
        }}});
  }
  
  public void call(boolean force) {
    if (force) 
      doCall();
    else
      call();
    
  }

  /**
   * The call command
   */
  protected abstract void doCall();


  /**
   * Reset the calling
   */
  public void reset() {
    calling = false;
  }


}
