/*
 * Keeps an image control's scaling, alignment and colour adaptation in fields and pushes each
 * change over the channel. Every setter sends only when a value differs and the native side is
 * valid. It sends before storing, so the fields hold the last value sent. Scaling and alignment
 * travel as pairs, so changing either value of a pair resends both.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.ui.tlk.controls.ITlkImage;

/**
 * The control displays an image.
 * 
 *
 */
public class TlkImage extends AbstractLabelControl implements ITlkImage {

	private boolean scale;
	private boolean keepAspect;
	// center alignment
	private int horizontalAlign = 16777216;
	private int verticalAlign = 16777216;
	private int adaptColors;

	public TlkImage(Object parent, int style) {
		super(parent, style);
	}

	public void setScale(boolean scale, boolean keepAspect) {
		if ((!Utils.equals(this.scale, scale) || !Utils.equals(this.keepAspect, keepAspect)) && isNativeValid()) {
			chSend("Scale", scale, keepAspect);
			this.scale = scale;
			this.keepAspect = keepAspect;
		}
	}

	public void setAlign(int horizontalAlign, int verticalAlign) {
		if ((!Utils.equals(this.horizontalAlign, horizontalAlign) || !Utils.equals(this.verticalAlign, verticalAlign))
				&& isNativeValid()) {
			chSend("Align", horizontalAlign, verticalAlign);
			this.horizontalAlign = horizontalAlign;
			this.verticalAlign = verticalAlign;
		}
	}

	public void setAdaptColors(int adaptColors) {
		if (!Utils.equals(this.adaptColors, adaptColors) && isNativeValid()) {
			chSend("Adapt", adaptColors);
			this.adaptColors = adaptColors;
		}
	}


}
