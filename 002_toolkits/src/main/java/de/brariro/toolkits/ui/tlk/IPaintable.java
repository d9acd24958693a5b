package de.brariro.toolkits.ui.tlk;

/**
 * A paintable Interface. Is implemented by the calling painter application.
 * 
 * 
 */
@Deprecated
public interface IPaintable {

	/**
	 * Called if the Application should draw something.
	 * 
	 * @param painter
	 *            the painter
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 * @param width
	 *            the width
	 * @param height
	 *            the height
	 * @param caller
	 *            the caller
	 * @param element
	 *            the element
	 */
	public void paint(ITlkPainter painter, int x, int y, int width, int height, Object caller, Object element);

}
