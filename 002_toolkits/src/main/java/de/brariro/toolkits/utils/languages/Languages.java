package de.brariro.toolkits.utils.languages;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The Class Languages.
 */
public class Languages {

	public static final String[][] languages = 
		{
   {"BULGARIAN", "bg", "bul"},
   {"CHINESE", "zh", "zho"},
   {"CROATIAN", "hr", ""},
   {"CZECH", "cs", ""},
   {"DANISH", "da", ""},
   {"DUTCH", "nl", "nld"},
   {"ENGLISH", "en", "eng"},
   {"ESTONIAN", "et", ""},
   {"FINNISH", "fi", ""},
   {"FRENCH", "fr", "fra"},
   {"GEORGIAN", "ka", ""},
   {"GERMAN", "de", "deu"},
   {"GREEK", "el", ""},
   {"HEBREW", "iw", ""},
   {"HINDI", "hi", ""},
   {"HUNGARIAN", "hu", ""},
   {"ICELANDIC", "is", ""},
   {"INDONESIAN", "id", ""},
   {"IRISH", "ga", ""},
   {"ITALIAN", "it", "ita"},
   {"JAPANESE", "ja", ""},
   {"KOREAN", "ko", ""},
   {"LATVIAN", "lv", ""},
   {"LITHUANIAN", "lt", ""},
   {"NORWEGIAN", "no", ""},
   {"PERSIAN", "fa", ""},
   {"POLISH", "pl", ""},
   {"PORTUGUESE", "pt", "por"},
   {"ROMANIAN", "ro", ""},
   {"RUSSIAN", "ru", ""},
   {"SERBIAN", "sr", ""},
   {"SLOVAK", "sk", ""},
   {"SLOVENIAN", "sl", ""},
   {"SPANISH", "es", "spa"},
   {"SWEDISH", "sv", ""},
   {"UKRANIAN", "uk", ""}
			
		};

	public static Map<String, String> forward = new HashMap<>();
	public static Map<String, String> backward = new HashMap<>();
	
	static {
		// forward maps the two-letter id to the upper-case label and backward the reverse. The
		// table holds no duplicate ids or labels, so neither map loses an entry.
		for (String[] l : languages) {
			forward.put(l[1], l[0]);
			backward.put(l[0], l[1]);
		}
	}
	
	/**
	 * Ids.
	 *
	 * @return the string[]
	 */
	public static String[] ids() {
		// The keys come out of the HashMap in no fixed order, so they are sorted before returning.
		String[] ids = forward.keySet().toArray(new String[forward.entrySet().size()]);
		Arrays.sort(ids);
		return ids;
	}
	
	/**
	 * Labels.
	 *
	 * @return the string[]
	 */
	public static String[] labels() {
		String[] labels = backward.keySet().toArray(new String[backward.entrySet().size()]);
		Arrays.sort(labels);
		return labels;
	}
	
	/**
	 * Gets the id.
	 *
	 * @param label the label
	 * @return the id
	 */
	public static String id(String label) {
		// Labels are stored upper case, so lookup ignores the caller's case; unknown labels return
		// null. A null label throws.
		return backward.get(label.toUpperCase());
	}
	
	/**
	 * Checks for id.
	 *
	 * @param id the id
	 * @return true, if successful
	 */
	public static boolean hasId(String id) {
		return forward.containsKey(id);
	}

	/**
	 * Gets the label.
	 *
	 * @param id the id
	 * @return the label
	 */
	public static String label(String id) {
		return forward.get(id) ;
	}

	/**
	 * Checks for label.
	 *
	 * @param label the label
	 * @return true, if successful
	 */
	public static boolean hasLabel(String label) {
		return backward.containsKey(label.toUpperCase());
	}


	/**
	 * Pair label.
	 *
	 * @param id1 the id 1
	 * @param id2 the id 2
	 * @return the string
	 */
	public static String pairLabel(String id1, String id2) {
		return label(id1) + "->" + label(id2) ;
	}


	/**
	 * Pair label.
	 *
	 * @param ids the ids
	 * @return the string
	 */
	public static String pairLabel(String ids) {
		// Splits on "-", so "de-en" yields two ids; any other number of parts returns "". The
		// parts are not checked against the table, so unknown ids come out as "null" in the label.
		String[] sids = ids.split("\\-");
		if (sids.length==2 ) return pairLabel(sids[0] , sids[1]);
		else return "" ;
	}

	/**
	 * Pair ids.
	 *
	 * @param ids the ids
	 * @return the string[]
	 */
	public static String[] pairIds(String ids) {
		String[] sids = ids.split("\\-");
		if (sids.length==2 ) return sids ;
		else return new String[]{"","" } ;
	}

	
	/**
	 * Pair id.
	 *
	 * @param label1 the label 1
	 * @param label2 the label 2
	 * @return the string
	 */
	public static String pairId(String label1, String label2) {
		// Unknown labels map to null and show as the text "null" in the pair id.
		return id(label1) + "-" + id(label2) ;
	}

	/**
	 * Pair id.
	 *
	 * @param label the label
	 * @return the string
	 */
	public static String pairId(String label) {
		// A pair label has the form "GERMAN->ENGLISH", the inverse of pairLabel(String, String).
		String[] slabels = label.split("\\-\\>");
		if (slabels.length==2 ) return pairId(slabels[0] , slabels[1]);
		else return "" ;
	}

	/**
	 * Checks for pair id.
	 *
	 * @param id the id
	 * @return true, if successful
	 */
	public static boolean hasPairId(String id) {
		String[] sIds = id.split("\\-");
		if (sIds.length==2 ) return hasId(sIds[0]) && hasId(sIds[1]);
		else return false ;
	}

	/**
	 * Checks for pair label.
	 *
	 * @param label the label
	 * @return true, if successful
	 */
	public static boolean hasPairLabel(String label) {
		String[] slabels = label.split("\\-\\>");
		if (slabels.length==2 ) return hasLabel(slabels[0]) && hasLabel(slabels[1]);
		else return false ;
	}

	/**
	 * Id3.
	 *
	 * @param id2 the id 2
	 * @return the string
	 */
	public static String id3(String id2) {
		for (String[] str : languages) {
			// Entries whose third column is "" have no three-letter code, so for those ids this
			// returns "" rather than the input.
			if (str[1].equals(id2)) return str[2];
		}
		// by default return the param itself
		return id2;
	}
	
	/**
	 * Id2.
	 *
	 * @param id3 the id 3
	 * @return the string
	 */
	public static String id2(String id3) {
		for (String[] str : languages) {
			// The first entry with a matching third column wins; passing "" matches the first
			// language whose three-letter code is empty and returns its id.
			if (str[2].equals(id3)) return str[1];
		}
		// by default return the param itself
		return id3;
	}

	/**
	 * N id.
	 *
	 * @param id the id
	 * @return the int
	 */
	public static int nId(String id) {
		if (hasId(id)) {
			char[] cs = id.toCharArray();
			// Packs the two characters of a known id into one int, first character in the low
			// byte; for "de" this is 100 + 101 * 256 = 25956. Unknown ids give 0, and a shorter id
			// would fail here, so only two-character ids fit.
			return (int) cs[0] + ((int) (cs[1])) * 256;
		} else return 0 ;
	}

	/**
	 * Id.
	 *
	 * @param nId the n id
	 * @return the string
	 */
	public static String id(int nId) {
		// Reverses nId by splitting off the low byte as the first character and the remaining bits
		// as the second; 25956 gives 'd' and 'e', so "de". Any result that is not a known id,
		// including from 0, becomes "".
		String ret = "" + (char)(nId & 255) + (char) (nId >> 8) ;
		if (hasId(ret) ) return ret ; else return "" ;
	}

	
}
