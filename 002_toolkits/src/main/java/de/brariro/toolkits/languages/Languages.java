/*
 * Maps languages through a table of rows, each holding a name, a two-letter code and a
 * three-letter code that is empty where none is given. A static block builds forward (code to
 * name) and backward (name to code) lookups from that table. Pair ids such as "de-en" and pair
 * labels such as "GERMAN->ENGLISH" are split and joined through these lookups. nId and id(int)
 * pack a two-letter code into an int and back.
 */
package de.brariro.toolkits.languages;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Class for language code handling.
 * 
 *
 */
public class Languages {

	public static final String[][] languages = new String[][] { { "BULGARIAN", "bg", "bul" }, { "CHINESE", "zh", "zho" },
			{ "CROATIAN", "hr", "" }, { "CZECH", "cs", "" }, { "DANISH", "da", "" }, { "DUTCH", "nl", "nld" },
			{ "ENGLISH", "en", "eng" }, { "ESTONIAN", "et", "" }, { "FINNISH", "fi", "" }, { "FRENCH", "fr", "fra" },
			{ "GEORGIAN", "ka", "" }, { "GERMAN", "de", "deu" }, { "GREEK", "el", "" }, { "HEBREW", "iw", "" },
			{ "HINDI", "hi", "" }, { "HUNGARIAN", "hu", "" }, { "ICELANDIC", "is", "" }, { "INDONESIAN", "id", "" },
			{ "IRISH", "ga", "" }, { "ITALIAN", "it", "ita" }, { "JAPANESE", "ja", "" }, { "KOREAN", "ko", "" },
			{ "LATVIAN", "lv", "" }, { "LITHUANIAN", "lt", "" }, { "NORWEGIAN", "no", "" }, { "PERSIAN", "fa", "" },
			{ "POLISH", "pl", "" }, { "PORTUGUESE", "pt", "por" }, { "ROMANIAN", "ro", "" }, { "RUSSIAN", "ru", "" },
			{ "SERBIAN", "sr", "" }, { "SLOVAK", "sk", "" }, { "SLOVENIAN", "sl", "" }, { "SPANISH", "es", "spa" },
			{ "SWEDISH", "sv", "" }, { "UKRANIAN", "uk", "" } };

	/**
	 * Both maps are filled once in the static block. Keys in backward are upper-case names, which
	 * is why the label lookups upper-case their input.
	 */
	public static Map<String, String> forward = new HashMap<String, String>();
	public static Map<String, String> backward = new HashMap<String, String>();
	static {
		for (String[] tripple : languages) {
			forward.put(tripple[1], tripple[0]);
			backward.put(tripple[0], tripple[1]);
		}
	}

	/**
	 * Builds a new sorted array on each call, so callers may change it.
	 */
	public static String[] ids() {
		String[] ids = forward.keySet().toArray(new String[forward.entrySet().size()]);
		Arrays.sort(ids);
		return ids;
	}

	public static String[] labels() {
		String[] labels = backward.keySet().toArray(new String[backward.entrySet().size()]);
		Arrays.sort(labels);
		return labels;
	}

	/**
	 * The label is upper-cased, so "german" gives "de". An unknown label gives null, and a null
	 * label throws a NullPointerException.
	 */
	public static String id(String label) {
		return backward.get(label.toUpperCase());
	}

	public static boolean hasId(String id) {
		return forward.containsKey(id);
	}

	public static String label(String id) {
		return forward.get(id);
	}

	public static boolean hasLabel(String label) {
		return backward.containsKey(label.toUpperCase());
	}

	/**
	 * An unknown code concatenates as "null", e.g. "xx" and "en" give "null->ENGLISH".
	 */
	public static String pairLabel(String from, String to) {
		return label(from) + "->" + label(to);
	}

	public static String pairLabel(String pairId) {
		// "de-en" splits into two parts and gives "GERMAN->ENGLISH". Any other number of parts
		// gives "".
		String[] ids = pairId.split("\\-");
		return ids.length == 2 ? pairLabel(ids[0], ids[1]) : "";
	}

	public static String[] pairIds(String pairId) {
		String[] ids = pairId.split("\\-");
		// A malformed id gives two empty strings instead of null, so callers can index both slots.
		return ids.length == 2 ? ids : new String[] { "", "" };
	}

	/**
	 * pairId("German", "English") gives "de-en".
	 */
	public static String pairId(String from, String to) {
		return id(from) + "-" + id(to);
	}

	public static String pairId(String pairLabel) {
		// Splits on "->", so "GERMAN->ENGLISH" gives "de-en".
		String[] ids = pairLabel.split("\\-\\>");
		return ids.length == 2 ? pairId(ids[0], ids[1]) : "";
	}

	public static boolean hasPairId(String pairId) {
		String[] ids = pairId.split("\\-");
		if (ids.length == 2) {
			if (!hasId(ids[0]) || !hasId(ids[1])) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	public static boolean hasPairLabel(String pairLabel) {
		String[] labels = pairLabel.split("\\-\\>");
		if (labels.length == 2) {
			if (!hasLabel(labels[0]) || !hasLabel(labels[1])) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Linear scan of the table. An unknown code comes back unchanged, while a known code without a
	 * three-letter form gives "", e.g. "da".
	 */
	public static String id3(String id2) {
		for (String[] tripple : Languages.languages) {
			if (tripple[1].equals(id2)) {
				return tripple[2];
			}
		}
		return id2;
	}

	public static String id2(String id3) {
		for (String[] tripple : Languages.languages) {
			if (tripple[2].equals(id3)) {
				return tripple[1];
			}
		}
		return id3;
	}

	/**
	 * Packs the second character into the high byte: "de" gives 101 * 256 + 100 = 25956. Unknown
	 * codes give 0.
	 */
	public static int nId(String id) {
		if (hasId(id)) {
			return id.charAt(1) * 256 + id.charAt(0);
		} else {
			return 0;
		}
	}

	public static String id(int nId) {
		// Reverses nId: 25956 & 0xFF is 100 ('d') and 25956 >> 8 is 101 ('e'), giving "de". A
		// result that is not a known code, such as the one from 0, gives "".
		String id = new StringBuilder().append((char) (nId & 0xFF)).append((char) (nId >> 8)).toString();
		if (hasId(id)) {
			return id;
		} else {
			return "";
		}
	}

}
