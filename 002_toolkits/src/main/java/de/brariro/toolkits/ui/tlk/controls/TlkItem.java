/*
 * Base item owned by a container control that stores its text and image. Both setters report
 * whether the stored value actually changed, and dispose drops the container link.
 */
package de.brariro.toolkits.ui.tlk.controls;

import de.brariro.toolkits.core.Utils;

public class TlkItem extends TlkObject implements ITlkItem {

	protected String text = null;
	protected Object image = null;
	protected ITlkControl container = null;

	public TlkItem(ITlkControl container, int style) {
		super(style);
		this.container = container;
	}

	public void dispose() {
		container = null;
		super.dispose();
	}

	/**
	 * Returns true only when Utils.equals finds the new text different from the stored one, so
	 * callers can tell whether anything changed.
	 */
	public boolean setText(String text) {
		if (!Utils.equals(this.text, text)) {
			this.text = text;
			return true;
		}
		return false;
	}

	public String getText() {
		return text;
	}

	public boolean setImage(Object image) {
		if (!Utils.equals(this.image, image)) {
			this.image = image;
			return true;
		}
		return false;
	}

	public Object getImage() {
		return image;
	}
	
	/**
	 * The base item reports no item at any point and returns null.
	 */
	public TlkItem detectItem( int x, int y) {
		return null;
	}

}
