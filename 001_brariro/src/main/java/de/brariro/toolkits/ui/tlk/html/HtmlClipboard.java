/*
 * Holds clipboard contents (an element list, text and image bytes) in static fields that every
 * instance shares, and sends text and image changes over a text channel, flushing after each send.
 * Elements are kept only locally, wrapped by TransferElement.create. The prepare methods only fill
 * a map under the keys "text", "image" and "elements", and setContent applies that map in that
 * order. Incoming "Text" and "Image" messages update the same static fields, so a later read on
 * any instance sees them.
 */
package de.brariro.toolkits.ui.tlk.html;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.constant.ConstantByteArrayElement;
import de.brariro.toolkits.pattern.element.constant.TransferElement;
import de.brariro.toolkits.ui.html.channel.Messages;
import de.brariro.toolkits.ui.html.channel.SimpleEndpoint;
import de.brariro.toolkits.ui.html.channel.TextChannel;
import de.brariro.toolkits.ui.tlk.ITlkClipboard;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HtmlClipboard extends SimpleEndpoint implements ITlkClipboard {

  /**
   * Static, so a value set through one instance is visible through every other instance.
   */
  private static List<IElement> elements;
  private static String text;
  private static byte[] image;

  public HtmlClipboard(TextChannel channel) {
    super(-12, channel);

  }

  /**
   * @see de.brariro.toolkits.ui.tlk.ITlkClipboard#getElements()
   */
  @Override
  public List<IElement> getElements() {
    if (elements != null) {
      // A stored element list takes precedence, and the text fallback below is used only when no
      // list is stored.
      return Elements.extractBoundElements(elements, false);
    } else {
      String text = getText();
      // Only text starting with "<?xml" is parsed as a document, so "hello" falls through to the
      // empty list.
      if (text != null && text.startsWith("<?xml")) {
        IElement element = new ConstantByteArrayElement(null, IElement.DOCUMENT, text);
        if (element.isBound() && element.isDocument() && element.asDocument().hasCell())
          return Elements.getElements(element.asDocument().getCell());
      }
    }
    return Collections.emptyList();
  }
 
  /**
   * @see de.brariro.toolkits.ui.tlk.ITlkClipboard#hasText()
   */
  @Override
  public boolean hasText() {
    // Always true, because getText returns "" when no text is stored.
    return true;
  }

  /**
   * @see de.brariro.toolkits.ui.tlk.ITlkClipboard#getText()
   */
  @Override
  public String getText() {
    // A null field maps to "", so callers never receive null text.
    return text != null ? text : ""; //$NON-NLS-1$
  }

  /**
   * @see de.brariro.toolkits.ui.tlk.ITlkClipboard#hasImage()
   */
  @Override
  public boolean hasImage() {
    if (HtmlClipboard.image != null)
      return  true;
    return false;
  }

  /**
   * @see de.brariro.toolkits.ui.tlk.ITlkClipboard#getImage()
   */
  @Override
  public byte[] getImage() {
    return HtmlClipboard.image;
  }
  
  /**
   * @see de.brariro.toolkits.ui.tlk.ITlkClipboard#setElements(java.util.List)
   */
  @Override
  public void setElements(List<IElement> elements) {
    // Elements are only stored here and never sent on the channel, unlike text and images.
    HtmlClipboard.elements = TransferElement.create(elements);
  }

  /**
   * @see de.brariro.toolkits.ui.tlk.ITlkClipboard#setImage(byte[])
   */
  @Override
  public void setImage(byte[] icon) {
    HtmlClipboard.image= icon;
    // Each send is flushed at once, so the other end gets the image without waiting for later
    // messages.
    chSend("Image", icon, true); //$NON-NLS-1$
    chFlush();
  }

  /**
   * @see de.brariro.toolkits.ui.tlk.ITlkClipboard#setText(java.lang.String)
   */
  @Override
  public void setText(String s) {
    HtmlClipboard.text = s;

    chSend("Text", s, true); //$NON-NLS-1$
    chFlush();
  }

  /**
   * @see de.brariro.toolkits.ui.tlk.ITlkClipboard#prepareText(java.lang.String, java.util.Map)
   */
  @Override
  public void prepareText(String text, Map<Object, Object> content) {
    // Only records the value in the map; nothing is stored or sent until setContent receives that
    // map.
    content.put("text", text); //$NON-NLS-1$
  }

  /**
   * @see de.brariro.toolkits.ui.tlk.ITlkClipboard#prepareElements(java.util.List, java.util.Map)
   */
  @Override
  public void prepareElements(List<IElement> elements, Map<Object, Object> content) {
    content.put("elements", elements); //$NON-NLS-1$
  }

  /**
   * @see de.brariro.toolkits.ui.tlk.ITlkClipboard#prepareImage(byte[], java.util.Map)
   */
  @Override
  public void prepareImage(byte[] image, Map<Object, Object> content) {
    content.put("image", image); //$NON-NLS-1$
  }

  /**
   * @see de.brariro.toolkits.ui.tlk.ITlkClipboard#setContent(java.util.Map)
   */
  @Override
  public void setContent(Map<Object, Object> content) {
    // True only for the first send in this call; for example, a map with text and image sends Text
    // with true and Image with false.
    boolean clean = true;
    if (content.containsKey("text")) { //$NON-NLS-1$
      text = (String) content.get("text"); //$NON-NLS-1$
      chSend("Text", content.get("text"), clean); //$NON-NLS-1$ //$NON-NLS-2$
      clean = false;
      chFlush();
    }
    if (content.containsKey("image")) { //$NON-NLS-1$
      image = (byte[]) content.get("image"); //$NON-NLS-1$
      chSend("Image", content.get("image"), clean); //$NON-NLS-1$ //$NON-NLS-2$
      clean = false;
      chFlush();
    }
    if (content.containsKey("elements")) { //$NON-NLS-1$
      // Unchecked cast of the raw list, which assumes prepareElements filled this entry.
      elements = TransferElement.create((List)content.get("elements")); //$NON-NLS-1$
    }
  }
  

  /**
   * @see de.brariro.toolkits.ui.html.channel.SimpleEndpoint#chReceive(int,
   *      java.lang.String, java.lang.Object)
   */
  @Override
  public void chReceive(int ref, String op, Object jsonObject) {

    if (Utils.equals(op, "Text")) {
      // When the flag read by t1 is set, the other formats are cleared, so only the incoming text
      // remains.
      text = Messages.s0(jsonObject);
      if (Messages.t1(jsonObject)) {
        elements = null;
        image = null;
      }
    }
    // The stored image is cleared rather than read from the message, and every op other than
    // "Image", including "Text", is then passed to super.chReceive.
    if (Utils.equals(op, "Image")) {
      image = null;
      if (Messages.t1(jsonObject)) {
        elements = null;
        text = null;
      }
    } else
      super.chReceive(ref, op, jsonObject);
  }

}
