/*
 * Default paint tree theme that shares three image sets with the tree when it is built. It works
 * out a minimum sample size from the diagram type and the inherited line width.
 */
package de.brariro.impulse.painttree.theme.html;

import de.brariro.impulse.painttree.control.html.TlkPaintTree;
import de.brariro.toolkits.ui.tlk.html.PTLK;

public class TlkPaintTreeDefaultTheme extends TlkPaintTreeTheme
{

	public TlkPaintTreeDefaultTheme(TlkPaintTree plotTree)
	{
		super( plotTree );

		PTLK.shareImages( plotTree, "de.brariro.impulse.images.paint" );
		PTLK.shareImages( plotTree, "de.brariro.impulse.images.info.revassoc" );
		PTLK.shareImages( plotTree, "de.brariro.impulse.images.info.assoc" );
	}

	/**
	 * For example, type 2 with lineWidth 1 gives 4. Types 7 and 10 ignore the line width, and
	 * unlisted types such as 5 and 8 get 5. lineStyle is not read.
	 */
	public int getMinimumSampleSize(int diagramType, int lineStyle)
	{
		// minimum size depends on the diagram type id
		int diagramInfoSpace = 0;
		switch (diagramType)
		{
			case 1 :
				diagramInfoSpace = 1 + lineWidth;
				break;
			case 2 :
				diagramInfoSpace = 3 + lineWidth;
				break;
			case 3 :
				diagramInfoSpace = 1 + lineWidth;
				break;
			case 4 :
				diagramInfoSpace = lineWidth;
				break;
			case 6 :
				diagramInfoSpace = 5 + lineWidth;
				break;
			case 7 :
				diagramInfoSpace = 10;
				break;
			case 9 :
				diagramInfoSpace = 1 + lineWidth;
				break;
			case 10 :
				diagramInfoSpace = 2;
				break;
			default :
				diagramInfoSpace = 5;
				break;
		}

		return diagramInfoSpace;
	}

	public void overideMinimumSampleSize(int diagramType, int lineStyle)
	{

	}

}
