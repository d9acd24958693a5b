/*
 * Sets up the default theme: it shares three image sets with the plot tree when it is built, and
 * it works out the minimum sample size for each diagram type, mostly from the inherited line
 * width.
 */
package de.brariro.impulse.paint.theme.html;

import de.brariro.impulse.paint.IPaint;
import de.brariro.impulse.paint.control.html.PlotTree;
import de.brariro.toolkits.ui.tlk.html.PTLK;

public class DefaultTheme extends Theme implements IPaint{


	public DefaultTheme(PlotTree plotTree) {
		super(plotTree);
		PTLK.shareImages(plotTree,"de.brariro.impulse.images.paint");
		PTLK.shareImages(plotTree,"de.brariro.impulse.images.info.revassoc");
		PTLK.shareImages(plotTree,"de.brariro.impulse.images.info.assoc");
	}

	/*
	 * 
	 * Style
	 * 
	 */

	public int getMinimumSampleSize(int diagramType, int style) {
		// With lineWidth 1, type 2 gives 4 and type 5 gives 6. Types 7 and 10 are fixed at 10 and
		// 2. Type 8 and any unlisted type fall to the default of 5.
		int sampleSize = 0;
		switch (diagramType) {
		case 1:
			sampleSize = 1 + lineWidth;
			break;
		case 2:
			sampleSize = 3 + lineWidth;
			break;
		case 3:
			sampleSize = 1 + lineWidth;
			break;
		case 4:
			sampleSize = lineWidth;
			break;
		case 5:
			sampleSize = 5 + lineWidth;
			break;
		case 6:
			sampleSize = 5 + lineWidth;
			break;
		case 7:
			sampleSize = 10;
			break;
		case 9:
			sampleSize = 1 + lineWidth;
			break;
		case 10:
			sampleSize = 2;
			break;
		default:
			sampleSize = 5;
			break;
		}
		return sampleSize;
	}

	public void overideMinimumSampleSize(int diagramType, int size) {
	}
}
