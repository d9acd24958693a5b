/*
 * Abstract base for items shown in a plot tree. It is a channel proxy that keeps text,
 * description, color and image locally and sends each one to the client only when the new value
 * differs. It keeps the owning tree, which is used to convert colors and images, and clears that
 * reference on dispose. The selection predicates classify an item by its concrete class.
 */
package de.brariro.impulse.paint.control.html;

import de.brariro.impulse.paint.IPaint;
import de.brariro.impulse.paint.IPaintItem;
import de.brariro.impulse.paint.IPlotTree;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.ui.html.channel.Proxy;
import de.brariro.toolkits.ui.tlk.html.PTLK;

abstract public class PaintItem extends Proxy implements IPaintItem, IPaint {

	public static final String ITEM = "ITEM";

	protected PlotTree plotTree;
	protected String text, description;
	protected Object color, image;

	public PaintItem(PlotTree plotTree, int style) {
		super(plotTree, style);
		this.plotTree = plotTree;
	}

	/**
	 * Child constructor: the proxy parent is the parent item, while the tree is passed explicitly.
	 */
	public PaintItem(PlotTree plotTree, PaintItem parent, int style) {
		super(parent, style);
		this.plotTree = plotTree;
	}

	public boolean isDisposed() {
		return super.isDisposed();
	}

	public void dispose() {
		// After this, hasTree returns false and getPlotTree returns null.
		plotTree = null;
		super.dispose();
	}

	public boolean hasTree() {
		return plotTree != null ? true : false;
	}

	public PlotTree getPlotTree() {
		return plotTree;
	}

	public PaintItem item() {
		return this;
	}

	public Object object() {
		return this;
	}

	/**
	 * A disposed item is not reported as any kind of selection.
	 */
	public boolean isTreeItemSelection() {
		return this instanceof TreeItem && !isDisposed() ? true : false;
	}

	public boolean isPlotItemSelection() {
		return this instanceof PlotItem && !isDisposed() ? true : false;
	}

	public boolean isCursorItemSelection() {
		return this instanceof CursorItem && !isDisposed() ? true : false;
	}

	public boolean isMarkerSelection() {
		return false;
	}

	public boolean isSamplesSelection() {
		return false;
	}

	public abstract boolean isVisible();

	public String getText() {
		return text;
	}

	public boolean setText(String text) {
		// Setters return true only when the value changed and a message was sent. Otherwise the
		// field and the client are left as they were.
		if (!Utils.equals(this.text, text)) {
			this.text = text;
			chSend("Text", text);
			return true;
		}
		return false;
	}

	public String getDescription() {
		return description;
	}

	public boolean setDescription(String description) {
		if (!Utils.equals(this.description, description)) {
			this.description = description;
			chSend("Description", description);
			return true;
		}
		return false;
	}

	public final Object getColor() {
		return color;
	}

	public final boolean setColor(Object color) {
		if (!Utils.equals(this.color, color)) {
			this.color = color;
			// The field keeps the caller's object, and the client receives the form PTLK converts
			// against this tree.
			chSend("Color", PTLK.getColor(plotTree, color));
			return true;
		}
		return false;
	}

	public int getStyle() {
		return super.getStyle();
	}

	public boolean setImage(Object image) {
		if (!Utils.equals(this.image, image)) {
			this.image = image;
			// The first argument tells the client whether the image was given as a String (1) or
			// as something else (0).
			chSend("Image", image instanceof String ? 1 : 0, PTLK.getImage(plotTree, image));
			return true;
		}
		return false;
	}

	public Object getImage() {
		return image;
	}

	public IPlotTree getTree() {
		return getPlotTree();
	}

}
