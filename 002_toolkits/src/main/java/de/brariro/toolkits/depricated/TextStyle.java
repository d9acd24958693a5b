/*
 * Holds foreground, background and font style integers; the constructor takes foreground before
 * background.
 */
package de.brariro.toolkits.depricated;

public class TextStyle {
  
  
  public int background,foreground,fontStyle;

  public TextStyle(int foreground,int background, int style) {
    super();
    this.background=background;
    this.foreground=foreground;
    this.fontStyle=style;
  
  }
}
