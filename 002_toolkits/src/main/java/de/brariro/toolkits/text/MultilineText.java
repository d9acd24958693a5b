package de.brariro.toolkits.text;

/**
 * Utilities to handle multiline text
 *
 */
public class MultilineText {
	
	public static String separator = System.getProperty("line.separator");

	/**
	 * Converts multiline text in html to ascii with the standard system line separator
	 * @param xml Code to transform
	 * @return Converted text
	 */
	public static String toAscii(String xml){
		// Falls back to "\n" when the platform gives no line separator.
		if (MultilineText.separator==null) separator="\n";
		// Whitespace before the slash is allowed, so "<br/>" and "<br />" both match.
		return xml!=null?xml.replaceAll("<br\\s*/>",separator):null;
	}

	/**
	 * Replace all line breaks with <br/> 
	 * @param utf Multiline text with e.g. \n \r or \r\n as line separator
	 * @return Converted html
	 */
	public static String toXml(String utf){
		// \r\n is tried first so one CRLF becomes a single <br/> and not two.
		return utf!=null?utf.replaceAll("\\r\\n|\\n|\\r","<br/>"):null;
	}
	
}
