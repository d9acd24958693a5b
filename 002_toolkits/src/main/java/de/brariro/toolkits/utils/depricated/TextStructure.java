/*
 * Turns a markup string into a tree of nodes built only for the chosen structure tags, then
 * searches that tree by tag name and text. structure scans tags with one regex, appends the
 * cleaned text found between tags to the node currently open, opens a child on each listed opening
 * tag and goes back to the parent on a closing one. prepare must run once the tree is built,
 * because search walks the sibling links and the document-order prev/next chain that it sets. find
 * returns null when nothing matches, while locate throws a TextStructureException.
 */
package de.brariro.toolkits.utils.depricated;

import de.brariro.toolkits.core.Assert;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextStructure {

	/**
	 * Alternation of named entities plus any decimal numeric entity; decodeXmlEntities replaces
	 * each match with one space.
	 */
	public static String htmlChars = "&nbsp;|&Auml;|&auml;|&Ouml;|&ouml;|&Uuml;|&uuml;|&szlig;|&copy;|&reg;|&trade;|&mdash;|&ndash;|&lsquo;|&rsquo;|&ldquo;|&rdquo;|&middot;|&bull;|&laquo;|&raquo;|&rsaquo;|&lsaquo;|&apos;|&amp;|&euro;|&sect;|&divide;|&times;|&#[0-9]+;";

	/**
	 * Values for findHow: EXACT compares a whole text child, PARTOF looks for a substring.
	 */
	public final static int EXACT =  1;
	public final static int PARTOF =  2;


	/**
	 * Bit flags for findWhere, combined with |; UP|DOWN is 6 and searches both directions.
	 */
	public final static int ITSELF = 1;
	public final static int UP = 2;
	public final static int DOWN = 4;
	public final static int SIBLING = 8;
	public final static int TRIBE =  16;
	public final static int CHILDREN =  32;

	public TextStructure parent;

	/**
	 * Previous node in pre-order, set by prepare; null for the top node.
	 */
	public TextStructure prev;

	public TextStructure next;

	/**
	 * Neighbouring structure nodes under the same parent, set by prepare.
	 */
	public TextStructure prevSibling;

	public TextStructure nextSibling;

	public int level;

	public String tag;

	/**
	 * Text strings and child nodes in document order; addText never leaves two strings next to
	 * each other.
	 */
	public List<Object> children = new ArrayList<Object>();

	public static TextStructure structure( String xml,String[] structureTags, String[] textTags ) {
		// Group 1 is "/" for a closing tag, group 2 the name, group 3 the attributes; whitespace
		// around the tag is consumed as well.
		Pattern tagPattern = Pattern.compile("\\s*<(/?)([^> /]*)( [^>]*)?/?>\\s*");
		TextStructure main = new TextStructure(null, "");
		TextStructure parent = main;
		TextStructure root = main;
		int start = 0;
		// Stops early once parent is null, which happens when a closing structure tag arrives
		// while only the top node is open.
		for (Matcher tagMatcher = tagPattern.matcher(xml); tagMatcher.find() && parent != null;) {
			int tagStart = tagMatcher.start(0);
			int tagEnd = tagMatcher.end(0);
			String tagTxt = tagMatcher.group(0).trim();
			String tagStarts = tagMatcher.group(1);
			String tagName = tagMatcher.group(2);
			// Text runs from the end of the previous tag to this one: "a\n  b&amp;c" becomes "a
			// b&c" after the replacements, then "a b&c" once repeated spaces collapse.
			String txt = xml.substring(start, tagStart).trim().replaceAll("[\n\t\r]", " ");
			txt = decodeXmlEntities(txt).replaceAll(" {2,}", " ").trim();
			if (!txt.isEmpty()) {
				// Text just before any tag named script, opening or closing, is dropped, which
				// keeps script bodies out of the tree.
				if( !tagName.equalsIgnoreCase("script"))
					parent.addText(txt);
			}
			start = tagEnd;
			for (String sTag : structureTags) {
				// Matched case-insensitively, but the new node takes its spelling from
				// structureTags.
				if (tagName.equalsIgnoreCase(sTag)) {
					if (tagStarts.isEmpty()){
						TextStructure structure = parent.addStructure(sTag, root);
						root = parent = structure;
					}
					else{
						parent = parent.parent;
					}
				}
			}
			for (String tTag : textTags) {
				if (tagName.equalsIgnoreCase(tTag)) {
					// A listed text tag leaves a marker such as "<br>" in the current text, joined
					// to the text around it by addText.
					parent.addText("<"+tagName+">");
				}
			}
		}
		main.prepare();
		return main;
	}

	public TextStructure(TextStructure parent, String tag) {
		this.parent = parent;
		this.tag = tag;
		if( parent != null)
			this.level = parent.level+1;
	}

	public void addText(String text) {
		int last = children.size() - 1;
		// Merges into a trailing string child with one space between, so adding "a" then "b" gives
		// the single child "a b".
		if (last >= 0 && children.get(last) instanceof String) {
			children.set(last, children.get(last) + " " + text);
		} else {
			children.add(text);
		}
	}

	public TextStructure addStructure(String tag, TextStructure root) {
		TextStructure structure = new TextStructure(this,  tag);
		this.children.add(structure);
		return structure;
	}

	public TextStructure prepare() {
		return prepare(null);
	}

	/**
	 * Links the structure children as siblings, then threads the pre-order chain: this node
	 * follows prev, and each child subtree follows the last node of the one before. Returns the
	 * last node of this subtree; a top node with children A(B) and C gives the chain top, A, B, C.
	 */
	protected TextStructure prepare(TextStructure prev) {
		TextStructure childPrev = null;
		for( Object o : children ){
			if( o instanceof TextStructure){
				TextStructure chid = (TextStructure)o;
				chid.prevSibling = childPrev;
				if( childPrev != null )
					childPrev.nextSibling = chid;
				childPrev = chid;
			}
		}
		this.prev = prev;
		if( prev != null)
			prev.next = this;
		TextStructure last = this;
		for( Object o : children ){
			if( o instanceof TextStructure){
				last = ((TextStructure)o).prepare(last);
			}
		}
		return last;
	}

	/**
	 * Each node starts on a new line indented with one dot per level.
	 */
	public String toString(){
		String indent = "\n";
		for( int i = 0 ; i < level ; i++)
			indent += ".";
		String out = indent+"<"+tag+">";
		for( Object o : children ){
			if( o instanceof String){
				out += (String)o;
			}
			if( o instanceof TextStructure){
				out += ((TextStructure)o).toString();
			}
		}
		return out+"</"+tag+">";
	}

	public TextStructure find(String tag,String text , int findWhere,int findHow ){
		return search( tag, text, findWhere, findHow );
	}

	public TextStructure locate(String tag,String text , int findWhere,int findHow ) throws TextStructureException {
		TextStructure found = search( tag, text, findWhere, findHow );
		if( found == null){
			String message = "<"+tag+">";
			if( text != null)
				message += " with text '"+text+"' ";
			else
				message += " ";
			message += "not found!";
			throw new TextStructureException(TextStructureException.NOT_FOUND, message ) ;
		}
		return found;
	}

	/**
	 * Checks the node itself, then the prev/next chain or, with SIBLING, only sibling links, then
	 * descendants (TRIBE) or direct children (CHILDREN); the first match wins.
	 */
	protected  TextStructure search( String tag,String text , int findWhere,int findHow ){
		TextStructure found;
		TextStructure looker = this;
		if( (findWhere & ITSELF) != 0){
			if(  matches(tag,text ,findHow) >= 0)
				return this;
		}
		if(  (findWhere & SIBLING) == 0){
			if(  (findWhere & UP) != 0){
				// Without SIBLING this walk crosses into other subtrees.
				while( (looker = looker.prev) != null){
					if(  looker.matches(tag,text ,findHow) >= 0 )
						return looker;
				}
			}
			if(  (findWhere & DOWN) != 0){
				looker = this;
				while( (looker = looker.next) != null){
					if(  looker.matches(tag,text ,findHow) >= 0 )
						return looker;
				}
			}
		}else{
			if(  (findWhere & UP) != 0){
				while( (looker = looker.prevSibling) != null){
					if(  looker.matches(tag,text ,findHow) >= 0 )
						return looker;
				}
			}
			if(  (findWhere & DOWN) != 0){
				looker = this;
				while( (looker = looker.nextSibling) != null){
					if(  looker.matches(tag,text ,findHow) >= 0 )
						return looker;
				}
			}

		}
		if(  (findWhere & TRIBE) != 0){
			for( Object o : children ){
				if( o instanceof TextStructure ){
					// Each child is searched with the same flags plus ITSELF, so the directional
					// walks start again from every child.
					if( (found = ((TextStructure)o).find(tag,text , findWhere|ITSELF ,findHow) ) != null)
						return found;
				}
			}
		}
		if(  (findWhere & CHILDREN) != 0){
			for( Object o : children ){
				if( o instanceof TextStructure ){
					// Only the child itself is checked, not its descendants.
					if( (found = ((TextStructure)o).find(tag,text , ITSELF ,findHow) ) != null)
						return found;
				}
			}
		}
		return null;
	}

	/**
	 * Returns -1 for no match, otherwise the children index of the first matching text, or 0 when
	 * a tag is given without text. A null tag matches any tag.
	 */
	public int matches(String tag,String text, int findHow) {
		if( tag != null && !this.tag.equalsIgnoreCase(tag))
			return -1;
		if( tag != null && text == null && this.tag.equalsIgnoreCase(tag) )
			return 0;
		int count = 0;
		for( Object o : children ){
			if( o instanceof String){
				String t = (String)o;
				switch (findHow) {
					case EXACT:
						if(  t.equals(text) )
							return count;
						break;
					case PARTOF:
						if(  t.contains(text) )
							return count;
						break;

					default:
						break;
				}
			}
			// Structure children are counted too, so the result is a position in children.
			count++;

		}
		return -1;

	}

	/**
	 * Joins text children without separators, skipping nested nodes.
	 */
	public String getText(){
		String text = "";
		for( Object o : children ){
			if( o instanceof String){
				text += (String)o;
			}
		}
		return decodeXmlEntities(text.trim());
	}


	public final static String decodeXmlEntities(final String text) {
		Assert.isNotNull(text);
		// The five standard entities and "&nbsp" without a semicolon go first; htmlChars then
		// turns what is left, such as "&euro;", into a space.
		return text.replace("&nbsp;"," ").replace("&nbsp"," ").replace("&quot;","\"").replace("&amp;","&").replace("&apos;","'").replace("&lt;","<").replace("&gt;",">").replaceAll( htmlChars ," ");
	}

	public final static String encodeXmlEntities(final String text) {
		Assert.isNotNull(text);
		// The ampersand is escaped first so the "&" in the added "&lt;" and "&gt;" is not escaped
		// again.
		return text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;");
	}
}
