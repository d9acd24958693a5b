/*
 * Holds an item's state: up to 16 text columns, an image and user data, each mirrored over the
 * channel when it changes. container is the owning control and stays that control even for nested
 * items, whose parent is another TlkItem. Text is a plain String while only column 0 is used and
 * becomes a 16-slot array once another column is set.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.ui.html.channel.Proxy;
import de.brariro.toolkits.ui.tlk.controls.ITlkItem;
import de.brariro.toolkits.ui.tlk.html.PTLK;

public class TlkItem extends Proxy implements ITlkItem {

	protected TlkControl container;

	protected Object text = null;
	private Object image = null;

	public TlkItem(TlkControl parent, int style) {
		super(parent, style);
		this.container = parent;
	}

	public TlkItem(TlkControl container, TlkItem parent, int style) {
		super(parent, style);
		this.container = container;
	}

	public TlkControl getControl() {
		return container;
	}

	public boolean setText(int index, String text) {
		// Columns outside 0..15 and unchanged values return false; isNativeValid is not consulted
		// here.
		if (!Utils.equals(getText(index), text) && (index < 16 && index >= 0)) {

			if (index == 0 && (this.text == null || this.text instanceof String)) {
				this.text = text;
			} else if (this.text instanceof String[] && ((String[]) this.text).length > index) {
				((String[]) this.text)[index] = text;
			} else {
				// With text "a", setText(2, "x") gives an array holding "a" at 0 and "x" at 2,
				// with the other slots null.
				String[] texts = new String[16];
				if (this.text instanceof String) {
					texts[0] = (String) this.text;
				}
				this.text = texts;
				((String[]) this.text)[index] = text;
			}
			chSend("Text", index, text);
			return true;
		}
		return false;
	}

	public String getText(int index) {
		if (index == 0 && text instanceof String) {
			return (String) text;
		} else if ((index < 16 && index >= 0) && text instanceof String[] && ((String[]) text).length > index) {
			return ((String[]) text)[index];
		}
		return null;
	}

	public boolean setImage(Object image) {
		if (!Utils.equals(this.image, image) && isNativeValid()) {
			this.image = image;
			// The first value is 1 when the image is a String, else 0; the second is what
			// PTLK.getImage returns for the container and image.
			chSend("Image", this.image instanceof String ? 1 : 0, PTLK.getImage(container, image));
			return true;
		}
		return false;
	}

	public Object getImage() {
		return image;
	}


	@Override
	public void setData(Object data) {
		// Compares by reference, so an equal but distinct object is still stored and sent.
		if (getData() != data && isNativeValid()) {
			super.setData(data);
			chSend("Data", data);
		}
	}

	@Override
	public void chReceive(int id, String event, Object data) {

		super.chReceive(id, event, data);
	}
}
