/*
 * Parses HTML-like markup into a tree of nodes, each holding an ordered mix of text strings and
 * child nodes, then links the nodes so they can be searched. structure() walks the tags with a
 * regex: listed structure tags open and close nodes, listed text tags leave a marker string, and
 * the text between tags is normalized and appended to the open node. prepare() must run after
 * building, because it sets the sibling links and the document-order chain that search() walks.
 * find() returns null when nothing matches, while locate() throws.
 */
package de.brariro.toolkits.depricated;

import de.brariro.toolkits.core.Assert;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextStructure {
	/**
	 * decodeXmlEntities replaces each match of this alternation, named entities or numeric
	 * character references, with a single space.
	 */
	public static String htmlChars="&nbsp;|&Auml;|&auml;|&Ouml;|&ouml;|&Uuml;|&uuml;|&szlig;|&copy;|&reg;|&trade;|&mdash;|&ndash;|&lsquo;|&rsquo;|&ldquo;|&rdquo;|&middot;|&bull;|&laquo;|&raquo;|&rsaquo;|&lsaquo;|&apos;|&amp;|&euro;|&sect;|&divide;|&times;|&#[0-9]+;";
	/**
	 * EXACT and PARTOF are values for the match argument. The constants from ITSELF on are bit
	 * flags for the check argument and are combined with |.
	 */
	public static final int EXACT=1;
	public static final int PARTOF=2;
	public static final int ITSELF=1;
	public static final int UP=2;
	public static final int DOWN=4;
	public static final int SIBLING=8;
	public static final int TRIBE=16;
	public static final int CHILDREN=32;
	/**
	 * prev and next follow document order across the whole tree, while the sibling links join only
	 * nodes with the same parent. All of them stay null until prepare() runs.
	 */
	public TextStructure parent, prev, next, prevSibling, nextSibling; 
	public int level;
	public String tag;
	/**
	 * Holds String text runs and child TextStructure nodes in document order.
	 */
	public List<Object>  children= new ArrayList<Object>();
	
	
	public static TextStructure structure(String text, String[] structureTags, String[] textTags){
		// Group 1 holds the slash of a closing tag and group 2 the tag name. Whitespace around a
		// tag belongs to the match, so it drops out of the text between tags.
		Pattern html = Pattern.compile("\\s*<(/?)([^> /]*)( [^>]*)?/?>\\s*");
		TextStructure root= new TextStructure(null,""),structure=root,precessor=root;
		int start,end,index=0; 
		Matcher m= html.matcher(text);
		// A closing structure tag moves up one level whatever node is open. A closing tag at root
		// level sets structure to null, and the loop stops there.
		while(m.find() && structure!=null){
			start=m.start(0);
			end=m.end(0);
			String toEnd,slash,tagtype,rawtext;
			toEnd=m.group(0).trim();
			slash=m.group(1);
			tagtype=m.group(2);
			// The text since the previous tag is flattened to one line, entities are decoded, and
			// runs of spaces are collapsed.
			rawtext=text.substring(index,start).trim();
			rawtext=rawtext.replaceAll("[\n\t\r]"," ");
			rawtext=decodeXmlEntities(rawtext);
			rawtext=rawtext.replaceAll(" {2,}"," ");
			rawtext=rawtext.trim();
			// Text is dropped when the tag that ends it is script, so text just before <script> or
			// </script> is not kept.
			if(!rawtext.isEmpty() && !tagtype.equalsIgnoreCase("script"))
				 structure.addText(rawtext);
			index=end;
			for(String structureTag:structureTags)
				if(tagtype.equalsIgnoreCase(structureTag))
					if(slash.isEmpty()){
						precessor=structure.addStructure(structureTag,precessor);
						structure=precessor;	
					}else{
						structure=structure.parent;	
					}
			// The opening and closing forms of a text tag both leave the same "<tag>" marker,
			// which addText merges into the neighbouring text.
			for(String textTag:textTags)
				if(tagtype.equalsIgnoreCase(textTag))
					structure.addText("<"+tagtype+">");
		}		
		root.prepare();
		return root;
	}
	
	
	
	public TextStructure(TextStructure parent,String tag){
		this.parent=parent;
		this.tag=tag;
		if(parent!=null)
			level=parent.level+1;
	}
	
	public void addText(String text){
		// Consecutive text is merged. If the last child is a string, the new text is appended to
		// it after a space instead of being added as a new child.
		int lastpos = children.size()-1;
		if(lastpos>=0 && children.get(lastpos)  instanceof String){
			children.set(lastpos, children.get(lastpos)+" "+text);
		}else{
			children.add(text);
		}
		
	}
	
	public TextStructure addStructure(String tag, TextStructure precessor) {
		TextStructure structure=new TextStructure(this,tag);
		children.add(structure);
		return structure;
	}
	
	public TextStructure prepare(){
		return prepare(null);
	}
	/**
	 * Links the direct child nodes as siblings, then chains this node after prev and recurses
	 * depth-first. It returns the last node reached, so the caller continues the chain from there.
	 * For a root with children A (holding B) and C, the chain is root, A, B, C.
	 */
	protected TextStructure prepare(TextStructure prev){
		// do prevSiblings
		TextStructure prevSibling=null, current;
		for(Object child:children)
			if(child  instanceof TextStructure){
				current= (TextStructure)child;
				current.prevSibling=prevSibling;
				if(prevSibling!=null)
					prevSibling.nextSibling=current;
				prevSibling=current;
			}

		this.prev=prev;
		if(prev!=null)
			prev.next=this;
		prev=this;
		for(Object child:children)
			if(child  instanceof TextStructure){
				current= (TextStructure)child;
				prev=current.prepare(prev);					
			}
		return prev;
	}
	
	@Override
	public String toString(){
		// Each node starts on a new line, indented by one dot per level, with its text and nested
		// nodes between <tag> and </tag>.
		String text="\n";
		for(int i=0; i<level;i++)
			text+=".";
		text+="<"+tag+">";
		for(Object child:children){
			if(child  instanceof String){
				text+=(String)child;
			}
			if(child  instanceof TextStructure){
				text+=((TextStructure)child).toString();
			}
		}
		text+="</"+tag+">";
		return text;
	}


	public TextStructure find(String tag,String text, int check, int match){
		return search(tag, text, check, match) ;
	}
	
	public TextStructure locate(String tag,String text, int check, int match) throws TextStructureException{
		TextStructure found=search(tag, text, check, match);
		if(found==null){
			String err="<"+tag+">"+(text!=null?" with text '"+text+"' ":" ")+"not found!";
			throw new TextStructureException(TextStructureException.NOT_FOUND,err);
		}
		return found;
	}
	
	/**
	 * Checks in this order: the node itself under ITSELF, then UP and DOWN along the document
	 * chain (or along sibling links when SIBLING is set), then the subtree under TRIBE, then the
	 * direct children under CHILDREN. The first hit wins.
	 */
	protected TextStructure search(String  tag,String text, int check, int match) {
    TextStructure current=this,found = null;
    
    if((check&ITSELF)!=0)
    	if(matches(tag, text, match)>=0)
    		return this;
    
    if((check&SIBLING)==0){
      if((check&UP)!=0)
        while((current=current.prev)!=null)
          if(current.matches( tag, text, match)>=0)
            return current;
      if((check&DOWN)!=0){
        current=this;
        while((current=current.next)!=null)
          if(current.matches( tag, text, match)>=0)
            return current;
      }
    }else{
      if((check&UP)!=0)
        while((current=current.prevSibling)!=null)
          if(current.matches( tag, text, match)>=0)
            return current;
      if((check&DOWN)!=0){
        current=this;
        while((current=current.nextSibling)!=null)
          if(current.matches( tag, text, match)>=0)
            return current;
      }
    }
    
    if((check&TRIBE)!=0){
      for(Object child:children)
        if(child instanceof TextStructure)
        	if((found=((TextStructure)child).find(tag, text, check|ITSELF, match))!=null)
            return found;
    }
    if((check&CHILDREN)!=0){
      for(Object child:children)
        if(child instanceof TextStructure)
        	if((found=((TextStructure)child).find(tag, text, ITSELF, match))!=null)
            return found;
    }
    return null;
	}

	/**
	 * Returns -1 for no match, 0 when a tag is given and the text is null, and otherwise the index
	 * of the matching string. The index counts node children too, so for children ["a", node,
	 * "b"], an EXACT match on "b" gives 2. A null tag matches any node by text alone.
	 */
	public int matches(String  tag, String text, int match) {
		if(tag!=null && !this.tag.equalsIgnoreCase(tag))
			return -1;
		if(tag!=null && text==null && this.tag.equalsIgnoreCase(tag))
			return 0;
		
		int index=0;
		for(Object child:children){
      if(child instanceof String){
        String childtext = (String)child;
        switch (match) {
	        case EXACT:
	          if(childtext.equals(text))
	            return index;
	          break;
	        case PARTOF:
            if(childtext.contains(text))
              return index;
            break;
	        default:
	          break;
        }
      }
      index++;
		}
		
		return -1;
	}

  /**
   * Joins the strings with no separator, unlike addText, which inserts a space.
   */
  public String getText() {
    String text="";
    for(Object child:children)
      if(child  instanceof String)
        text+=(String)child;
    
    return decodeXmlEntities(text.trim());
  }
  
  
  
  
  /**
   * Decodes non-breaking spaces and the five XML entities to characters, then turns any remaining
   * entity listed in htmlChars into a space.
   */
  public static final String decodeXmlEntities(String text) {
    Assert.isNotNull(text);
    
    text = text.replace("&nbsp;"," ");
    // Must follow the "&nbsp;" replacement so that form leaves no stray semicolon.
    text = text.replace("&nbsp"," ");
    
    text = text.replace("&quot;","\"");
    text = text.replace("&amp;","&");
    text = text.replace("&apos;","'");
    text = text.replace("&lt;","<");
    text = text.replace("&gt;",">");
    
    text = text.replaceAll(htmlChars," ");
    
    return text;
  }
  
  public static final String encodeXmlEntities(String text) {
    Assert.isNotNull(text);
    
    // & is escaped first so that the ampersands added by the later replacements are not escaped
    // again.
    text = text.replace("&","&amp;");
    text = text.replace("<","&lt;");
    text = text.replace(">","&gt;");

    return text;
  }

}
