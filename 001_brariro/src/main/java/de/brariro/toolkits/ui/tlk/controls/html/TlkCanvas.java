/*
 * A control that forwards a painter name and paint data over the channel, each only when it
 * differs from the cached value and the native side is valid.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.ui.tlk.controls.ITlkCanvas;

public class TlkCanvas extends TlkControl implements ITlkCanvas {
	private String painter;
	private Object paintData;

	public TlkCanvas(Object parent, int style) {
		super(parent, style);
	}

	@Override
	public void setPainter(String painter) {
		if (!Utils.equals(this.painter, painter))
			if (isNativeValid()) {
				// The value is sent before it is cached, and there is no return value to tell the
				// caller whether anything changed.
				this.chSend("Painter", painter);
				this.painter = painter;
			}
	}

	@Override
	public void setPaintData(Object data) {
		if (!Utils.equals(this.paintData, data))
			if (isNativeValid()) {
				this.chSend("PaintData", data);
				this.paintData = data;
			}
	}
}
