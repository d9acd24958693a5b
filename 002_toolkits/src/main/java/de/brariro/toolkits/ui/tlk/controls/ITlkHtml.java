package de.brariro.toolkits.ui.tlk.controls;

/**
 * A toolkit abstraction for controls that can display HTML content.
 *
 */
public interface ITlkHtml extends ITlkControl {
	
	public final static String Html="Html";
	/**
	 * HTML content is set as one string through setHtml.
	 */
	public final static String[] Properties=new String[] { Html };
	
	void setHtml(String value);

}
