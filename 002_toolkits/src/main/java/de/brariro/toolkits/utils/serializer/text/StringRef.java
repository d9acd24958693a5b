/*
 * Char range [from,to) of a shared array with a stored hash, used as a HashMap key for interned
 * tokens. hashCode only returns the field, so hash must be set before a lookup.
 */
package de.brariro.toolkits.utils.serializer.text;

class StringRef{
	
	protected char[] chars;
	protected int from;
	protected int to;
	protected int hash;
	
	protected StringRef(){
		
	}
	
	/**
	 * Copies just the referenced range to offset 0, so the key survives later overwrites of the
	 * parser's array.
	 */
	protected StringRef(StringRef ref) {
		from=0;
		to=ref.to-ref.from;
		chars=new char[to];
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
	
	public static int calcHash(String str){
		int hash=1;
		char[] chars=str.toCharArray();
		for (int i = 0,n=chars.length; i < n; i++) {
			hash = 31 * hash + (chars[i]);
		}
		return hash;
	}
	
	 
	/**
	 * Checks length and hash before comparing characters at each range's own offset.
	 */
	public final boolean equals(Object object){
		if(!(object instanceof StringRef))return false;
		StringRef str=(StringRef)object;
		if(to-from != str.to-str.from) return false;
		if(hash != str.hash)return false;
		for (int i = 0, n = to - from; i < n; i++) {
			if(this.chars[from + i] != str.chars[str.from + i])return false;
		}
		return true;
	}
	
	public String toString() {
		return new String(chars,from,to-from);
	}
}
