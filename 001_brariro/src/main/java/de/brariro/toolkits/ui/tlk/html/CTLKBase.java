/*
 * Provides static helpers for an HTML toolkit that treats a color as either a hex string starting
 * with "#" or a packed RGB integer, converting it to RGB, RGBA or HSB arrays through inherited
 * converters. It also parses CSS-style font strings of the form size "px" name. Color helpers
 * return null for any other object, while the font helpers fall back to an empty name and a height
 * of 10.
 */
package de.brariro.toolkits.ui.tlk.html;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.ui.tlk.TLKConstants;

public class CTLKBase extends TLKConstants {

   public final static int PROXY_ID = -10;

   public final static String Image = "CTLKImage";

   public final static String[] Properties = { Image };

   // COLORS

   public static boolean isNativeColor(Object color) {
      // The trim applies only to the test, so a color with leading spaces is still accepted here.
      return color instanceof String && ((String) color).trim().startsWith("#");
   }

   public static String castNativeColor(Object color) {
      return (String) color;
   }

   public static Object newColor(int r, int g, int b) {
      return rgb2Hex(r, g, b);
   }

   public static Object newColor(int r, int g, int b, int a) {
      return rgba2Hex(r, g, b, a);
   }

   public static Object shadeColor(Object color, Object toColor, double ratio) {
      int[] rgbC = color2Rgb(color);
      int[] rgbTo = color2Rgb(toColor);
      if (rgbC == null || rgbTo == null) return null;
      // Interpolates each channel linearly and truncates it, e.g. from (0,0,0) to (200,100,50) at
      // ratio 0.5 gives (100,50,25).
      int[] rgb = { rgbTo[0] - rgbC[0], rgbTo[1] - rgbC[1], rgbTo[2] - rgbC[2] };
      return newColor((int) (rgbC[0] + rgb[0] * ratio), (int) (rgbC[1] + rgb[1] * ratio), (int) (rgbC[2] + rgb[2] * ratio));
   }

   public static int color2RgbInt(Object color) {
      return rgb2RgbInt(color2Rgb(color));
   }

   public static int[] color2Rgb(Object color) {
      if (color instanceof String && ((String) color).trim().startsWith("#")) return hex2Rgb((String) color);
      if (color instanceof Integer) return rgbInt2Rgb((Integer) color);
      return null;
   }

   public static float[] color2Hsb(Object color) {
      int[] rgb = color2Rgb(color);
      if (rgb != null) return rgb2Hsb(rgb[0], rgb[1], rgb[2]);
      return null;
   }

   public static int[] color2Rgba(Object color) {
      if (color instanceof String && ((String) color).trim().startsWith("#")) return hex2Rgba((String) color);
      if (color instanceof Integer) return rgbInt2Rgba((Integer) color);
      return null;
   }

   public static float[] color2Hsba(Object color) {
      int[] rgba = color2Rgba(color);
      if (rgba != null) return rgba2Hsba(rgba[0], rgba[1], rgba[2], rgba[3]);
      return null;
   }

   // FONTS

   public static String fontName(Object font) {
      if (font instanceof String) {
         String f = (String) font;
         // Only the first "px" counts, e.g. "12px Arial" gives name "Arial"; a string starting
         // with "px" gives index 0 and takes the default.
         int lastDot = f.indexOf("px");
         if (lastDot > 0) return f.substring(lastDot + 2).trim();
      }
      return "";
   }

   public static int fontHeight(Object font) {
      if (font instanceof String) {
         String f = (String) font;
         int lastDot = f.indexOf("px");
         if (lastDot > 0) return (int) Utils.parseFloat(f.substring(0, lastDot).trim(), 10);
      }
      return 10;
   }

   public static int fontWidth(Object font) {
      // The width is estimated as three quarters of the height, e.g. 12 gives 9.
      return (int) (fontHeight(font) * 0.75);
   }
}
