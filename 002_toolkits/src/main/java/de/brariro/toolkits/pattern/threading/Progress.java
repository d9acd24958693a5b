/*
 * Tracks one progress run. done is -1 while inactive; start resets it to 0 and records the start
 * time, and done adds increments clamped to 0..1. Timeout and destruction values are only stored
 * and read back. timeoutOccured and destructionOccured set flags that start does not clear. Most
 * setters call changed, an empty hook that subclasses can override to react.
 */
package de.brariro.toolkits.pattern.threading;

import de.brariro.toolkits.core.Utils;

@SuppressWarnings("javadoc")
public class Progress implements IProgress, IProgressStatus {

  private String label;
  private double done = -1;
  private boolean canceled;
  private long started;
  private String doing;
  private int totalTimeout;
  private int incTimeout;
  private int destruction;
  private boolean hadTimeout;
  private boolean hadDestruction;

  public Progress() {	  
  }
  
  public Progress(String label) {
    super();
    this.label = label;
  }
  
    
  public boolean start() {
    // Returns false without resetting anything while already active; end must be called before a
    // restart.
    if (done  >=0) return false;
    done = 0D;
    canceled = false;
    started = Utils.millies();
    incTimeout=0;
    changed();
    return true;
  }

  public void end() {
    done = -1;
  }

  @Override
  public String getLabel() {
    return label;
  }

  @Override
  public boolean isActive() {
    if (done>=0) return true;
    return false;
  }

  @Override
  public double isDone() {
    return done;
  }

  @Override
  public String isDoing() {
    return doing;
  }

  @Override
  public long getDuration() {
    return Utils.millies()-started;
  }


  /* (non-Javadoc)
   * @see de.brariro.toolkits.pattern.threading.IProgress#doing(java.lang.String)
   */
  @Override
  public void doing(String doing) {
    this.doing=doing;
    changed();
  }

  /* (non-Javadoc)
   * @see de.brariro.toolkits.pattern.threading.IProgress#done(double)
   */
  @Override
  public void done(double done) {
    // Increments are ignored while inactive. Starting from 0.7, done(0.5) gives 1, not 1.2.
    if (isActive()) {
      this.done+=done;
    if (this.done>1) this.done=1;
    if (this.done<0) this.done=0;
    changed();
    }
  }

  /* (non-Javadoc)
   * @see de.brariro.toolkits.pattern.threading.IProgress#isCanceled()
   */
  @Override
  public boolean isCanceled() {
    return canceled;
  }

  @Override
  public boolean cancel() {
    canceled=true;
    changed();
    return true;
  }

  @Override
  public int getTimeout() {
    // The larger value wins: with setTimeout(1000), and incTimeout(500) called 2000 ms after
    // start, getTimeout gives 2500.
    return totalTimeout > incTimeout?totalTimeout:incTimeout;
  }

  @Override
  public void setTimeout(int millies) {
    totalTimeout=millies;
    changed();
  }

  @Override
  public void incTimeout(int millies) {
    // Stored as elapsed time plus millies, so it extends the limit from now rather than adding to
    // the previous value.
    incTimeout= (int)(getDuration() + millies);
    changed();
  }

  @Override
  public boolean hadTimeout() {
    return hadTimeout;
  }

  public void timeoutOccured() {
    hadTimeout=true;
  }

  public void setDestruction(int millies) {
    destruction=millies;
    changed();
  }

  public int getDestruction() {
    return destruction;
  }
  
  @Override
  public boolean hadDestruction() {
    return hadDestruction;
  }

  public void destructionOccured() {
    hadDestruction=true;
  }

  protected void changed() {

  }


}
