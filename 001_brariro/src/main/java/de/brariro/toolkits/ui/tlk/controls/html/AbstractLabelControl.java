/*
 * Base for controls that carry a text label and an image, keeping the last values locally and
 * forwarding changes over the channel.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.ui.html.channel.TextChannel;
import de.brariro.toolkits.ui.tlk.controls.ITlkLabel;
import de.brariro.toolkits.ui.tlk.html.PTLK;

public class AbstractLabelControl extends TlkControl implements ITlkLabel {
	protected String label;
	protected Object image;

	public AbstractLabelControl(int parentId, TextChannel channel, int style) {
		super(parentId, channel, style);
	}

	public AbstractLabelControl(Object parent, int style) {
		super(parent, style);
	}


	@Override
	public boolean setLabel(String label) {
		// Returns true only when the value differs and the native side is valid, in which case the
		// cache is updated and the change sent. Otherwise nothing is sent and the cached label
		// stays.
		if (!Utils.equals(this.label, label))
			if (isNativeValid()) {
				this.label = label;
				chSend("Label", label);
				return true;
			}
		return false;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public boolean setImage(Object image) {
		if (!Utils.equals(this.image, image))
			if (isNativeValid()) {
				this.image = image;
				// The flag is 1 when the image is a String or null and 0 for any other object, and
				// it is sent with what PTLK.getImage makes of the image.
				chSend("Image", image instanceof String || image == null ? 1 : 0, PTLK.getImage(this, image));
				return true;
			}
		return false;
	}

	@Override
	public Object getImage() {
		return image;
	}
}
