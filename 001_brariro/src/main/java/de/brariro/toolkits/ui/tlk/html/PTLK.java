package de.brariro.toolkits.ui.tlk.html;

import de.brariro.toolkits.core.Base64;
import de.brariro.toolkits.pattern.registry.Registry;
import de.brariro.toolkits.pattern.registry.images.IRegistryImage;
import de.brariro.toolkits.ui.html.channel.IChannel;
import de.brariro.toolkits.ui.html.channel.Proxy;
import de.brariro.toolkits.ui.html.channel.TextChannel;
import de.brariro.toolkits.ui.tlk.controls.html.TlkControl;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class PTLK extends CTLKBase {

   static public class CTLKProxy extends Proxy {

      private Map<String, String> images = new HashMap<String, String>();

      public CTLKProxy(TextChannel channel, int id) {
         super(PROXY_ID, channel, id);
      }

      public boolean hasSharedImage(String imageId) {
         return images.containsKey(imageId);
      }

      /**
       * The id is recorded before the registry lookup, so every later call returns the stored
       * value without sending again, even when the image was missing or had no data.
       */
      public String shareImage(String imageId) {
         if (!images.containsKey(imageId)) {
            images.put(imageId, imageId);
            IRegistryImage image = Registry.images.get(imageId);
            if (image != null) {
               // Type 5 data goes to the client as Base64 text, and the id itself is returned as
               // the shared name.
               if (image.getDataType() == 5) {
                  byte[] encData = image.getData();
                  if (encData != null) chSend(Image, imageId, 5, String.valueOf(Base64.encode(encData)));
               } else if (image.getDataType() == 8) {
                  byte[] fileData = image.getData();
                  if (fileData != null) {
                     String file;
                     try {
                        file = new String(fileData, "UTF8");
                        chSend(Image, imageId, 8, file);
                     }
                     catch (UnsupportedEncodingException e) {}
                  }
                  images.put(imageId, imageId);
               } else if (image.getDataType() == 1) {
                  // Type 1 images are not sent; the registry entry is returned in place of the id.
                  images.put(imageId, image.getEntry());
               }
            }
         }
         // Returns the recorded name, which is the id unless a type 1 entry replaced it.
         return images.get(imageId);
      }
   }

   private static CTLKProxy getProxy(TlkControl control) {
      IChannel ch = control != null ? control.getChannel() : null;
      if (ch != null) {
         // Yields null when the endpoint registered under PROXY_ID is absent or is not a
         // CTLKProxy.
         Object c = ch.getEndpoint(PROXY_ID);
         return c instanceof CTLKProxy ? (CTLKProxy) c : null;
      }
      return null;
   }

   /**
    * Return a color code for the given name. A string that is neither a css code nor
    * a native color code is looked up in the color registry; other strings are returned
    * as they are, integers are converted to a hex code.
    * 
    * @param control
    * @param name the css color name or color code
    * @return key or codes
    */
   public static Object getColor(TlkControl control, Object name) {
      // Only strings containing "css" or starting with "#" pass through unchanged; any other
      // string is resolved through the color registry.
      if (name instanceof String && !((String) name).contains("css") && !((String) name).startsWith("#")) {
         return Registry.colors.getColor((String) name);
      }
      if (name instanceof String) return name;
      if (name instanceof Integer) return rgbInt2Hex((Integer) name);
      return null;
   }

   /**
    * Return a css font code for the given name. Css codes are returned as they are;
    * other names are not resolved and yield null.
    * 
    * @param control
    * @param name the css font name or font code
    * @return key or codes
    */
   public static Object getFont(TlkControl control, Object name) {
      if (name instanceof String && !((String) name).contains("css")) {
         // No font lookup exists yet, so a name without "css" always yields null.
         Object font = null;
         // todo js - add fonts according to lib
         return font != null ? fontHeight(font) + "px " + fontName(font) : null;
      }
      if (name instanceof String) return name;
      return null;
   }

   /**
    * Return an image for the given name. If the control is connected to a channel with an
    * image proxy, the image is shared with the client if necessary and the shared name is
    * returned. Otherwise the original name is returned.
    * 
    * @param control
    * @param name the image name
    * @return key or images
    */
   public static Object getImage(TlkControl control, Object name) {
      CTLKProxy proxy = getProxy(control);
      // Without a proxy, or for a non-string name, the name is returned unchanged.
      if (proxy != null && name instanceof String) {
         return proxy.shareImage((String) name);
      }
      return name;
   }

   /**
    * Share all images in the registry with the client side image proxy (cache).
    * 
    * @param control
    * @param id only images beginning with this id will be shared.
    */
   public static void shareImages(TlkControl control, final String id) {
      CTLKProxy proxy = getProxy(control);
      if (proxy != null) {
         // Ids already shared are skipped by shareImage, so calling this again sends nothing
         // twice.
         Registry.images.forEach(i -> {
            if (i.getId().startsWith(id)) proxy.shareImage(i.getId());
         });
      }
   }
}
