package de.brariro.toolkits.utils.text;

/**
 * Utility helpers for escaping/unescaping XML text attributes,
 * Works only on entity or numerical references
 */
public class XmlText {

	/**
	 * Escapes the five predefined XML entities:
	 * <pre>
	 * &amp; &lt; &gt; &quot; &apos;
	 * </pre>
	 */

	public static String escape(final String s) {
		if (s == null)
			return null;

		final int len = s.length();
		int i = 0;

		// Fast path: scan until we hit a char that needs escaping
		while (i < len) {
			char c = s.charAt(i);
			if (c == '&' || c == '<' || c == '>' || c == '"' || c == '\'') {
				break;
			}
			i++;
		}
		if (i == len)
			return s; // nothing escaped

		final StringBuilder out = new StringBuilder(len + 16);
		out.append(s, 0, i); // append already-safe prefix

		for (; i < len; i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&apos;");
				break;
			default:
				out.append(c);
				break;
			}
		}
		return out.toString();
	}

	/**
	 * Unescapes:
	 * <ul>
	 *   <li>Predefined entities: &amp; &lt; &gt; &quot; &apos;</li>
	 *   <li>Numeric references: &#123; (decimal) and &#x7B; (hex)</li>
	 * </ul>
	 *
	 * Unknown / invalid sequences are left as-is.
	 */
	public static String unescape(final String s) {
		if (s == null)
			return null;

		final int len = s.length();
		// With no '&', the same instance is returned.
		int firstAmp = s.indexOf('&');
		if (firstAmp < 0)
			return s; // no '&' => no entities possible

		final StringBuilder out = new StringBuilder(len);
		out.append(s, 0, firstAmp);

		int i = firstAmp;
		while (i < len) {
			char c = s.charAt(i);
			if (c != '&') {
				out.append(c);
				i++;
				continue;
			}

			// parse entity reference
			int semi = s.indexOf(';', i + 1);
			if (semi < 0) {
				// no terminating ';' => treat as literal '&'
				out.append('&');
				i++;
				continue;
			}

			// entity body is s[i+1 .. semi-1]
			int bodyStart = i + 1;

			// numeric:
			if (bodyStart < semi && s.charAt(bodyStart) == '#') {
				int p = bodyStart + 1;
				int radix = 10;

				// Both "x" and "X" mark hex.
				if (p < semi && (s.charAt(p) == 'x' || s.charAt(p) == 'X')) {
					radix = 16;
					p++;
				}

				if (p < semi) {
					long value = 0;
					boolean ok = true;

					for (; p < semi; p++) {
						char d = s.charAt(p);
						int digit;

						if (radix == 16) {
							if (d >= '0' && d <= '9')
								digit = d - '0';
							else if (d >= 'a' && d <= 'f')
								digit = 10 + (d - 'a');
							else if (d >= 'A' && d <= 'F')
								digit = 10 + (d - 'A');
							else {
								ok = false;
								break;
							}
						} else {
							if (d >= '0' && d <= '9')
								digit = d - '0';
							else {
								ok = false;
								break;
							}
						}

						// Bailing out once the value exceeds 0x10FFFF keeps the long from
						// overflowing, however many digits follow: "&#1114112;" is 0x110000 and
						// stays literal.
						value = value * radix + digit;

						// XML max valid is 0x10FFFF, bail early if way out of range
						if (value > 0x10FFFF) {
							ok = false;
							break;
						}
					}

					// Accepts any value from 0 to 0x10FFFF outside D800–DFFF, so lone surrogates
					// stay literal.
					if (ok && isValidXmlCodePoint((int) value)) {
						appendCodePoint(out, (int) value);
					} else {
						// invalid numeric => keep literal
						out.append(s, i, semi + 1);
					}

					i = semi + 1;
					continue;
				}

				// body was like "#" or "#x" with no digits, or weird => literal
				out.append(s, i, semi + 1);
				i = semi + 1;
				continue;
			}

			// named entity:
			int len2 = semi - bodyStart;
			char decoded;

			// Names are case-sensitive, so "&AMP;" stays literal.
			if (len2 == 3 && regionEq(s, bodyStart, "amp"))
				decoded = '&';
			else if (len2 == 2 && regionEq(s, bodyStart, "lt"))
				decoded = '<';
			else if (len2 == 2 && regionEq(s, bodyStart, "gt"))
				decoded = '>';
			else if (len2 == 4 && regionEq(s, bodyStart, "quot"))
				decoded = '"';
			else if (len2 == 4 && regionEq(s, bodyStart, "apos"))
				decoded = '\'';
			else {
				// unknown entity => keep literal
				out.append(s, i, semi + 1);
				i = semi + 1;
				continue;
			}

			out.append(decoded);
			i = semi + 1;
		}

		return out.toString();
	}

	private static boolean regionEq(String s, int start, String name) {
		for (int k = 0; k < name.length(); k++) {
			if (start + k >= s.length() || s.charAt(start + k) != name.charAt(k))
				return false;
		}
		return true;
	}

	private static boolean isValidXmlCodePoint(int cp) {
		// any Unicode code point outside the surrogate range
		return (cp >= 0 && cp <= 0x10FFFF) &&
				(cp < 0xD800 || cp > 0xDFFF);
	}

	private static void appendCodePoint(StringBuilder sb, int cp) {
		if (cp <= 0xFFFF) {
			sb.append((char) cp);
		} else {
			sb.append(Character.toChars(cp));
		}
	}

	/**
	 * Simple self-test; run with assertions enabled.
	 */
	public static void main(String[] args) {
		// The checks run only with assertions enabled; without them this just prints OK.
		assert escape(null) == null;
		assert unescape(null) == null;

		assert escape("").equals("");
		assert unescape("").equals("");

		assert escape("abc").equals("abc");
		assert unescape("abc").equals("abc");

		assert escape("a&b").equals("a&amp;b");
		assert escape("<>").equals("&lt;&gt;");
		assert escape("\"'").equals("&quot;&apos;");

		assert unescape("&amp;").equals("&");
		assert unescape("&lt;&gt;").equals("<>");
		assert unescape("&quot;&apos;").equals("\"'");

		assert unescape("&#62;").equals(">");      // 62 == '>'
		assert unescape("&#x3C;").equals("<");     // 0x3C == '<'

		// astral plane char U+1F600 via hex
		assert unescape("x&#x1F600;y").equals("x\ud83d\ude00y");

		// round trip
		String tricky = "a&b <c> \"d\" 'e' \ud83d\ude00";
		assert unescape(escape(tricky)).equals(tricky);

		System.out.println("OK");
	}
}
