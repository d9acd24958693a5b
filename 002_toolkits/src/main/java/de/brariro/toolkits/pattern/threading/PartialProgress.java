/*
 * Forwards progress to a reference but scales each done amount by part: with part 0.25, done(0.4)
 * reports 0.1.
 */
package de.brariro.toolkits.pattern.threading;

@SuppressWarnings("javadoc")
public class PartialProgress extends ReferencedProgress  {

  float part;

  public PartialProgress(IProgress reference, float part) {
    super(reference);
    this.part = part;
  }

  @Override
  public void done(double done) {
    super.done(done * part);
  }


}
