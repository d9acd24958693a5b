/*
 * Byte range [from,to) of a shared buffer with a stored hash, used as the HashMap key for
 * FastLineParser's token cache. hashCode returns the stored field, so hash must be set before any
 * lookup.
 */
package de.brariro.toolkits.utils.serializer.text;

import java.io.UnsupportedEncodingException;

class FastStringRef{
	
	protected byte[] chars;
	protected int from;
	protected int to;
	protected int hash;
	
	protected FastStringRef(){
		
	}
	
	/**
	 * Copies only the referenced range into a new array starting at 0, so the copy stays valid
	 * after the parser's buffer is overwritten.
	 */
	protected FastStringRef(FastStringRef ref) {
		from=0;
		to=ref.to-ref.from;
		chars=new byte[to];
		System.arraycopy(ref.chars, ref.from, chars, 0, to);
		this.hash=ref.hash;
	}
	
	public final int hashCode(){
		return hash;
	}
	
	public void calcHash(){
		int hash=1;
		for (int i = from; i < to; i++) {
			hash = 31 * hash + (chars[i]);
		}
		this.hash=hash;
	}
	
	/**
	 * Hashes the ASCII bytes starting from 1, matching the parser's hash for the same ASCII token;
	 * for example, "a" gives 128.
	 */
	public static int calcHash(String str){
		int token = 1;
		try {
			byte[] chars=str.getBytes("ASCII");
			for (int i = 0,n=chars.length; i < n; i++) {
				token = 31 * token + chars[i];
			}
		} catch (UnsupportedEncodingException e) {
			return token;
		}
		
		return token;
	}
	
	 
	/**
	 * Rejects on length and then on hash before comparing bytes, and works across ranges that
	 * start at different offsets.
	 */
	public final boolean equals(Object object){
		if(!(object instanceof FastStringRef))return false;
		FastStringRef str=(FastStringRef)object;
		if(to-from != str.to-str.from) return false;
		if(hash != str.hash)return false;
		for (int i = 0, n = to-from; i < n; i++) {
			if(this.chars[from+i] != str.chars[str.from+i])return false;
		}
		return true;
	}
	
	public String toString() {
		try {
			return new String(chars,from,to-from,"ASCII");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
