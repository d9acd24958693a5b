package de.brariro.toolkits.ui.tlk.controls;

/**
 * A toolkit abstraction for image controls e.g. {@link ITlkLabel} 
 * controls showing an image.
 *
 */
public interface ITlkImage extends ITlkLabel{
	
	public final static String Scale="Scale";
	public final static String Align="Align";
	public final static String Adapt="Adapt";
	public final static String[] Properties=new String[] { Scale, Align, Adapt };
	
	/**
	 * Each axis can be scaled on its own.
	 */
	void setScale(boolean width, boolean height);
	void setAlign(int horizontal, int vertical);
	/**
	 * One int argument picks whether the foreground or the background is used to adapt the colors.
	 */
	void setAdaptColors(int foregroundOrBackground);
	
}
