/*
 * Describes a control showing a text and an image; the image is typed as a plain Object and both
 * setters return a boolean.
 */
package de.brariro.toolkits.ui.tlk.controls;

/**
 * A toolkit abstraction for label controls.
 *
 */
public interface ITlkLabel extends ITlkControl{
	
	public final static String Label="Label";
	public final static String Image="Image";
	public final static String[] Properties=new String[] { Label,Image };
	
	boolean setLabel(String value);
	String getLabel();
	boolean setImage(Object value);
	Object getImage();
	
}
