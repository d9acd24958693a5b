package de.brariro.toolkits.utils.text;

import de.brariro.toolkits.core.Assert;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.IElement;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HtmlText extends MultilineText {

	/**
	 * A regex alternation of named entities plus decimal numeric references. decodeXmlEntities
	 * turns any of these still left after its specific replacements into one space, so '&euro;'
	 * becomes ' '.
	 */
	public static String htmlChars = "&nbsp;|&Auml;|&auml;|&Ouml;|&ouml;|&Uuml;|&uuml;|&szlig;|&copy;|&reg;|&trade;|&mdash;|&ndash;|&lsquo;|&rsquo;|&ldquo;|&rdquo;|&middot;|&bull;|&laquo;|&raquo;|&rsaquo;|&lsaquo;|&apos;|&amp;|&euro;|&sect;|&divide;|&times;|&#[0-9]+;";

	/**
	 * Returns null both for null input and whenever parsing fails. This includes input that is not
	 * well-formed XML and entity references XML does not predefine, such as &nbsp;.
	 */
	public static final String toText(String html) {
		if (html == null)
			return null;
		final StringBuilder builder = new StringBuilder();
		try {
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			DefaultHandler dh = new DefaultHandler() {

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
					// qName is compared case-sensitively, so '<BR/>' adds no line break.
					if ("br".equals(qName))
						builder.append("\n");
					if ("li".equals(qName))
						builder.append("*");
				}

				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException {
					// Closing a list item, paragraph or h1 to h4 heading ends the line with
					// asciiSeparator, inherited from MultilineText: '<li>a</li>' yields '*a'
					// followed by that separator.
					if ("li".equals(qName) || "p".equals(qName) || "h1".equals(qName) || "h2".equals(qName) || "h3".equals(qName) || "h4".equals(qName))
						builder.append(asciiSeparator);
				}

				@Override
				public void characters(char[] ch, int start, int length) throws SAXException {
					// SAX may deliver one text run over several calls, and appending each call
					// keeps the pieces joined. The parser has already decoded entities such as
					// '&amp;'.
					builder.append(ch, start, length);
				}

			};
			// The wrapping root element lets a fragment with several top-level elements, or with
			// bare text, parse as one document. The root adds nothing to the output.
			parser.parse(new InputSource(new StringReader("<root>" + html + "</root>")), dh);
		} catch (Throwable e) {
			return null;
		}
		return builder.toString();
	}

	public static final String decodeXmlEntities(String text) {
		Assert.isNotNull(text);
		// "&nbsp;" must be replaced before "&nbsp" so that its semicolon is not left behind.
		return text.replace("&nbsp;", " ").replace("&nbsp", " ").replace("&quot;", "\"").replace("&amp;", "&").replace("&apos;", "'").replaceAll("&lt;", "<").replace("&gt;", ">").replaceAll(htmlChars, " ");
	}

	public static final String encodeXmlEntities(String text) {
		Assert.isNotNull(text);
		// '&' is replaced first so that the ampersands in the '&lt;' and '&gt;' written afterwards
		// are not escaped again. Quotes are left as they are.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static String divText(String content, String clazz) {
		// Null content gives null rather than an empty div. A null class still leaves the space,
		// giving '<div >x</div>'.
		return content != null ? "<div " + (clazz != null ? "class='" + clazz + "'" : "") + ">" + ((content != null) ? content : "") + "</div>" : null;
	}

	public static String defText(String term, Object definition) {
		String definitionStr = Utils.toString(definition);
		return term != null && definitionStr != null ? ("<strong>" + term + "</strong> : " + definitionStr) : null;
	}

	public static String rowText(boolean isHeader, String... cells) {
		StringBuilder builder = new StringBuilder();
		builder.append("<tr>");
		// Null cells are skipped instead of written as empty cells, so the later cells shift one
		// column left.
		for (String cell : cells)
			if (cell != null) {
				builder.append(isHeader ? "<th>" : "<td>");
				builder.append(cell);
				builder.append(isHeader ? "</th>" : "</td>");
			}
		builder.append("</tr>");
		return builder.toString();
	}

	public static String tableText(String... rows) {
		StringBuilder builder = new StringBuilder();
		builder.append("<table>");
		for (String content : rows)
			if (content != null)
				builder.append(content);
		builder.append("</table>");
		return builder.toString();
	}

	public static String combineTextHR(String... contents) {
		return combineText("<hr/>", contents);
	}

	public static String combineTextBR(String... contents) {
		return combineText("<br/>", contents);
	}

	public static String combineText(String sep, String... contents) {
		StringBuilder builder = new StringBuilder();
		// The separator goes only between non-null contents: ('a', null, 'b') with '<hr/>' gives
		// 'a<hr/>b'.
		for (String content : contents)
			if (content != null) {
				if (builder.length() > 0)
					builder.append(sep);
				builder.append(content);
			}
		return builder.toString();
	}

	public static void appendTextHR(StringBuilder builder, String... contents) {
		appendText(builder, "<hr/>", contents);
	}

	public static void appendTextBR(StringBuilder builder, String... contents) {
		appendText(builder, "<br/>", contents);
	}

	public static void appendText(StringBuilder builder, String sep, String... contents) {
		for (String content : contents)
			if (content != null) {
				// This checks the caller's builder, so text that was already in it before the call
				// also gets a separator ahead of the first new content.
				if (builder.length() > 0)
					builder.append(sep);
				builder.append(content);
			}
		builder.toString();
	}

	public static String internalAnchorText(String name, String id, String clazz) {
		if (id != null) {
			if (!IElement.hasScheme(id))
				id = "anchor://" + id;
			return "<a href='" + id + "'" + (clazz != null ? "class='" + clazz + "'" : "") + ">" + ((name != null) ? name : "") + "</a>";
		}
		return null;
	}

	public static boolean isInternalAnchor(String href) {
		return href != null && (href.startsWith("anchor://") || (!href.startsWith("http://") && !href.startsWith("https://") && !href.startsWith("help://")));
	}

	public static String resolveInternalAnchor(String href) {
		return href != null ? href.replace("anchor://", "") : null;
	}

	public static String helpAnchorText(String name, String id) {
		if (id != null) {
			if (!IElement.hasScheme(id))
				id = "help://" + id;
			return "<a href='" + id + "'class='help'>" + ((name != null) ? name : "") + "</a>";
		}
		return null;
	}

	public static boolean isHelpAnchor(String text) {
		return text != null && text.startsWith("help://");
	}

	public static String resolveHelpAnchor(String text, String path) {
		return isHelpAnchor(text) ? text.replace("help://", path) : null;
	}

	public static String httpAnchorText(String name, String url, String cssClass) {
		// Unlike the internal and help builders, this one does not prefix a url without a scheme.
		// It returns null instead.
		if (url != null && IElement.hasScheme(url))
			return "<a href='" + url + "'" + (cssClass != null ? "class='" + cssClass + "'" : "") + ">" + ((name != null) ? name : "") + "</a>";
		return null;
	}

	public static boolean isHttpAnchor(String text) {
		return text != null && (text.startsWith("http://") || text.startsWith("https://"));
	}
}
