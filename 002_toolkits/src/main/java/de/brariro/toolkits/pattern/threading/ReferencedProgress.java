/*
 * Forwards every progress call to a reference that can be replaced. With a null reference the
 * calls do nothing, isCanceled reports false and cancel returns false.
 */
package de.brariro.toolkits.pattern.threading;

@SuppressWarnings("javadoc")
public class ReferencedProgress implements IProgress {
  private IProgress reference;

  public IProgress getReference() {
    return reference;
  }

  public ReferencedProgress(IProgress reference) {
    super();
    this.reference = reference;
  }

  /**
   * Changing the reference redirects later calls; reports already sent stay with the old one.
   */
  public void setReference(IProgress reference) {
    this.reference = reference;
  }

  @Override
  public void doing(String action) {
    if (reference != null) {
      reference.doing(action);
    }
  }

  /**
   * Subclasses such as PartialProgress override this method to change the amount before it is
   * forwarded.
   */
  @Override
  public void done(double worked) {
    if (reference != null) {
      reference.done(worked);
    }
  }

  @Override
  public boolean isCanceled() {
    return (reference != null ? reference.isCanceled() : false);
  }

  @Override
  public boolean cancel() {
    if (reference != null) return reference.cancel();
    return false;
  }

@Override
public void setTimeout(int millies) {
  if (reference != null) {
    reference.setTimeout(millies);
  }  
}

@Override
public void incTimeout(int millies) {
  if (reference != null) {
    reference.incTimeout(millies);
  }  
}

}
