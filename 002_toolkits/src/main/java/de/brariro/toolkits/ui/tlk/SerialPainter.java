/*
 * Implements the painter interface, with every drawing, state and resource method doing nothing
 * and every query answering null or 0. Its only working part is an ITlkPainter.Serialization of
 * the given size, created with no toolkit. getBytes returns that serialization's bytes. None of
 * the painter calls on this class touch that serialization, so what callers draw through it has no
 * effect on those bytes.
 */
package de.brariro.toolkits.ui.tlk;

import org.eclipse.swt.graphics.Point;

public class SerialPainter implements ITlkPainter {

	/**
	 * Created once in the constructor and never replaced.
	 */
	ITlkPainter.Serialization serialization;

	public SerialPainter(int width, int height) {
		// Casting null to TLK picks the constructor that takes a TLK as its first parameter.
		serialization = new ITlkPainter.Serialization((TLK) null, width, height);
	}

	public byte[] getBytes() {
		return serialization.getBytes();
	}

	@Override
	public ITlkPainter newPainter(Object subject, boolean isNew) {
		return null;
	}

	@Override
	public Object newColor(int red, int green, int blue, int alpha, boolean isNew) {
		return null;
	}

	@Override
	public Object getColor(Object subject) {
		return null;
	}

	@Override
	public Object newImage(byte[] array, boolean isNew) {
		return null;
	}

	@Override
	public Object newImage(byte[] array, int x, int y, boolean isNew) {
		return null;
	}

	@Override
	public Object newImage(int width, int height, boolean isNew) {
		return null;
	}

	@Override
	public Object newPath(boolean isNew) {
		return null;
	}

	@Override
	public void dispose(Object subject) {
	}

	@Override
	public Object getDevice() {
		return null;
	}

	@Override
	public void dispose() {
	}

	@Override
	public Point size(Object image) {
		return null;
	}

	@Override
	public int width(Object image) {
		return 0;
	}

	@Override
	public int height(Object image) {
		return 0;
	}

	@Override
	public Object pushState() {
		return null;
	}

	@Override
	public void popState() {
	}

	@Override
	public Object getImage() {
		return null;
	}

	@Override
	public void popState(Object state) {
	}

	@Override
	public void restoreState() {
	}

	@Override
	public Object getForeground() {
		return null;
	}

	@Override
	public void setForeground(Object color) {
	}

	@Override
	public Object getBackground() {
		return null;
	}

	@Override
	public void setBackground(Object color) {
	}

	@Override
	public int getAlpha() {
		return 0;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public Object getFont() {
		return null;
	}

	@Override
	public void setFont(Object font) {
	}

	@Override
	public int getFontHeight() {
		return 0;
	}

	@Override
	public Object getLineAttributes() {
		return null;
	}

	@Override
	public void setLineAttributes(Object lineAttributes) {
	}

	@Override
	public void setLineWidth(float lineWidth) {
	}

	@Override
	public void setLineStyle(int lineStyle) {
	}

	@Override
	public void setLineCap(int lineCap) {
	}

	@Override
	public void clip(int x, int y, int width, int height) {
	}

	@Override
	public void setClipping(int x, int y, int width, int height) {
	}

	@Override
	public void clearClipping() {
	}

	@Override
	public void setTransform(float m00, float m10, float m01, float m11, float m02, float m12) {
	}

	@Override
	public void clearTransform() {
	}

	@Override
	public void translate(float dx, float dy) {
	}

	@Override
	public void rotate(float degrees) {
	}

	@Override
	public void scale(float widthRatio, float heightRatio) {
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
	}

	@Override
	public void drawPoint(int x, int y) {
	}

	@Override
	public void drawString(String text, int x, int y, boolean isTransparent) {
	}

	@Override
	public void drawText(String text, int x, int y, boolean isTransparent) {
	}

	@Override
	public void drawRectangle(int x, int y, int width, int height) {
	}

	@Override
	public void fillRectangle(int x, int y, int width, int height) {
	}

	@Override
	public void fillGradientRectangle(int x, int y, int w, int h, boolean vertical) {
	}

	@Override
	public void drawRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight) {
	}

	@Override
	public void fillRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight) {
	}

	@Override
	public void drawOval(int x, int y, int width, int height) {
	}

	@Override
	public void fillOval(int x, int y, int width, int height) {
	}

	@Override
	public void drawArc(int x, int y, int width, int height, int startAngle, int endAngle) {
	}

	@Override
	public void fillArc(int x, int y, int width, int height, int startAngle, int endAngle) {
	}

	@Override
	public void drawPolyline(int[] pointArray) {
	}

	@Override
	public void drawPolygon(int[] pointArray) {
	}

	@Override
	public void fillPolygon(int[] pointArray) {
	}

	@Override
	public void drawImage(Object image, int srcX, int srcY, int srcWidth, int srcHeight, int destX, int destY, int destWidth, int destHeight, int alpha) {
	}

	@Override
	public void drawImage(Object image, int srcX, int srcY, int srcWidth, int srcHeight, int destX, int destY, int destWidth, int destHeight) {
	}

	@Override
	public void drawImage(Object image, int x, int y) {
	}

	@Override
	public void moveTo(Object path, int x, int y) {
	}

	@Override
	public void lineTo(Object path, int x, int y) {
	}

	@Override
	public void cubicTo(Object path, float cx1, float cy1, float cx2, float cy2, float ex, float ey) {
	}

	@Override
	public void fillPath(Object path) {
	}

	@Override
	public void drawPath(Object path) {
	}

	@Override
	public void drawFocus(int x, int y, int width, int height) {
	}

	@Override
	public void drawImage(Object image, int x, int y, int destWidth, int destHeight) {
	}
}
