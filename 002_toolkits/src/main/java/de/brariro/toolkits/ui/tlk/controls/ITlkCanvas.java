package de.brariro.toolkits.ui.tlk.controls;

/**
 * A toolkit abstraction for a canvas. The canvas allows drawing on a control and defines a custom paint action 
 * executed by a job. This drawing paintings are mainly used if custom re-painting 
 * is required.    
 *
 */
public interface ITlkCanvas extends ITlkControl {

	/*
	 * Data key definitions	
	 */
	public final static String Painter="Painter"; // Defines the job identifier of the paint job
	/**
	 * The value is passed as a plain Object, so its type is set by the painter job that reads it.
	 */
	public final static String PaintData="PaintData"; // The data to paint
	public final static String[] Properties=new String[] {Painter,PaintData}; 
	
	/**
	 * The value names the paint job by its identifier, not a painter instance.
	 */
	void setPainter(String value);
	void setPaintData(Object value);
	
}
