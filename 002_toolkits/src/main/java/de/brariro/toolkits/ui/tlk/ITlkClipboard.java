/*
 * Declares clipboard access for element lists, text and image bytes, with a has/get pair for text
 * and image. Each prepare method takes one kind of content together with a map, and setContent
 * takes such a map.
 */
package de.brariro.toolkits.ui.tlk;

import de.brariro.toolkits.pattern.element.IElement;

import java.util.List;
import java.util.Map;

public interface ITlkClipboard {

	int PROXY_ID = -12;

	public final static String Text = "Text";

	public final static String Image = "Image";

	/**
	 * Lists the names of the two non-element content kinds.
	 */
	public final static String[] Properties = { Text, Image };


	void dispose();
	
	List<IElement> getElements();

	boolean hasText();
	String getText();

	boolean hasImage();
	byte[] getImage();

	void setElements(List<IElement> elementList);
	void setImage(byte[] data);
	void setText(String data);

	void prepareText(String text, Map<Object, Object> map);
	void prepareElements(List<IElement> elementList, Map<Object, Object> map);
	void prepareImage(byte[] data, Map<Object, Object> map);
	void setContent(Map<Object, Object> map);

}
