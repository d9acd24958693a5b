/*
 * Describes a span of text by start offset and length. For start 3 and length 4, next() is 7 and
 * last() is 6.
 */
package de.brariro.toolkits.core;

public class Range{
	public static final Range EMPTY_RANGE = new Range();
	private int first,length;

	
	public Range(){
	}

	public Range(int start, int length){
		this.first=start;
		this.length=length;
	}
	
	public int start(){
		return first;
	}
	
	public int length(){
		return length;
	}
	
	public int next(){
		return first+length;
	}
	
	public int last(){
		return first+(length-1);
	}
	
	public boolean isEmpty(){
		if(this.length<1)
			return true;
		return false;
	}
	
	public String getText(String fullText){
		// Returns null unless the span lies fully inside the text and starts before its end, so an
		// empty range at the very end gives null, not "".
		if(fullText!=null && fullText.length()>first && fullText.length()>=(first+length) && first>=0 && length >=0){
			return fullText.substring(first,first+length);
		}
		return null;
	}
}
