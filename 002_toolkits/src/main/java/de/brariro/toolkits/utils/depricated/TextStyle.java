/*
 * Holds three integer values for a text style: foreground, background and font style.
 */
package de.brariro.toolkits.utils.depricated;

public class TextStyle {

	public int background;
	public int foreground;
	public int fontStyle;
	
	
	
	public TextStyle(int foreground, int background, int fontStyle) {
		this.background = background;
		this.foreground = foreground;
		this.fontStyle = fontStyle;
	}




}
