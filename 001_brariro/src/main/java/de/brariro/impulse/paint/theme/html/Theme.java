/*
 * Keeps the shared style state for a plot tree: line width, fonts, an 80-slot color table and a
 * print-mode flag. Fonts and colors are sent to the counterpart through chSend only when they
 * change. Line width and print mode are stored locally only.
 */
package de.brariro.impulse.paint.theme.html;

import de.brariro.impulse.paint.ITheme;
import de.brariro.impulse.paint.control.html.PlotTree;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.ui.html.channel.Proxy;
import de.brariro.toolkits.ui.tlk.html.PTLK;

public abstract class Theme extends Proxy implements ITheme{

	protected PlotTree plotTree;
	/**
	 * Holds color indexes 0 through 79; setColor and getColor ignore any other index.
	 */
	private Object[] colors = new Object[80];
	private boolean printMode;
	protected int lineWidth = 1;
	protected Object font;
	protected Object markerFont;

	public Theme(PlotTree plotTree) {
		super(plotTree, 0);
		this.plotTree = plotTree;
	}

	/*
	 * 
	 * Style
	 * 
	 */

	public void setLineWidth(int width) {
		if (!Utils.equals(this.lineWidth,width))
		 {
			this.lineWidth = width;
		 }
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setFont(Object font) {
		// The font is resolved through PTLK before the comparison, so equality is checked on the
		// resolved font, not on the argument.
		font = PTLK.getFont(plotTree,font);
		if (!Utils.equals(this.font,font))
		 {
			this.font = font;
			chSend("Font", font);
		 }
	}

	public Object getFont() {
		return font;
	}

	public String getFontName() {
		return PTLK.fontName(font);
	}


	public float getFontHeight() {
		return PTLK.fontHeight(font);
	}


	public void setMarkerFont(Object font) {
		// Unlike setFont, the marker font is stored and sent as given, without being resolved.
		if (!Utils.equals(this.markerFont,font))
		 {
			this.markerFont = font;
			chSend("MarkerFont", font);
		 }
	}

	public Object getMarkerFont() {
		return markerFont;
	}

	/*
	 * 
	 * Scheme
	 * 
	 */

	public void setColor(int idx, Object color) {
		// Indexes out of range are dropped silently. The slot keeps the raw color value, while the
		// message carries the color that PTLK resolves for the plot tree.
		if (idx >= 0 && idx < 80 && !Utils.equals(colors[idx],color))
		 {
			colors[idx] = color;
			chSend("Color", idx, PTLK.getColor(plotTree, color));
		 }
	}

	public Object getColor(int idx) {
		if (idx >= 0 && idx < 80)
			return colors[idx];
		return null;
	}

	/*
	 * 
	 * PrintMode
	 */

	public void setPrintMode(boolean mode) {
		if (!Utils.equals(this.printMode,mode))
		 {
			this.printMode = mode;
		 }
	}
	
	public boolean isPrintMode()
	{
		return printMode;
	}
	
}
