/*
 * Base theme for a paint tree that is attached to the tree as a channel proxy and stores fonts, a
 * 128-slot color table, line width and print mode. The font, marker font and color setters send to
 * the client only when the value differs from the stored one, so repeating the same value sends
 * nothing. Line width and print mode are kept locally and send no message.
 */
package de.brariro.impulse.painttree.theme.html;

import de.brariro.impulse.painttree.ITlkPaintTreeTheme;
import de.brariro.impulse.painttree.control.html.TlkPaintTree;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.ui.html.channel.Proxy;
import de.brariro.toolkits.ui.tlk.html.PTLK;

public abstract class TlkPaintTreeTheme extends Proxy implements ITlkPaintTreeTheme
{

	protected TlkPaintTree plotTree;
	private Object[] colors = new Object[128];
	private boolean printMode;
	protected int lineWidth = 1;;
	protected Object font;;
	protected Object markerFont;

	public TlkPaintTreeTheme(TlkPaintTree plotTree)
	{
		super( plotTree, 0 );
		this.plotTree = plotTree;
	}

	public void setLineWidth(int lineWidthT)
	{
		if (!Utils.equals( lineWidth, lineWidthT ))
		{
			lineWidth = lineWidthT;
		}
	}

	public int getLineWidth()
	{
		return lineWidth;
	}

	public void setFont(Object data)
	{
		// The raw data is resolved through PTLK first, so the comparison, the stored field and the
		// message all use the resolved font.
		Object fontP = PTLK.getFont( plotTree, data );
		if (!Utils.equals( font, fontP ))
		{
			font = fontP;
			chSend( "Font", fontP );
		}

	}

	public Object getFont()
	{
		return font;
	}

	public String getFontName()
	{
		return PTLK.fontName( font );
	}

	public float getFontHeight()
	{
		return PTLK.fontHeight( font );
	}

	public void setMarkerFont(Object data)
	{

		// Unlike setFont, the marker font is stored and sent as given, without PTLK resolution.
		if (!Utils.equals( markerFont, data ))
		{
			markerFont = data;
			chSend( "MarkerFont", data );
		}

	}

	public Object getMarkerFont()
	{
		return markerFont;
	}

	public void setColor(int index, Object colorData)
	{
		// Out-of-range indexes are ignored without error. The slot stores the raw colorData, while
		// the message carries the color resolved by PTLK.
		if (index >= 0 && index < colors.length)
		{

			if (!Utils.equals( colors[index], colorData ))
			{
				colors[index] = colorData;
				chSend( "Color", index, PTLK.getColor( plotTree, colorData ) );
			}
		}
	}

	public Object getColor(int index)
	{

		// Returns null both for out-of-range indexes and for slots that were never set.
		if (index < 0 || index >= colors.length) return null;
		return colors[index];
	}

	public void setPrintMode(boolean printMode)
	{
		if (!Utils.equals( this.printMode, printMode ))
		{
			this.printMode = printMode;
		}
	}

	public boolean isPrintMode()
	{
		return printMode;
	}

}
