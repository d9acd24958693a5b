/*
 * Tokenizes byte input line by line, reading straight into a 64 KiB byte buffer and decoding
 * tokens as ASCII. The parser is itself the current token, because it inherits the buffer and the
 * from/to/hash fields of FastStringRef. readLine sets start, pos and end for one line, and each
 * later extract or pass call moves pos forward within that line while recording the token's range
 * and hash. Repeated tokens come back as one shared String through the strings cache.
 */
package de.brariro.toolkits.utils.serializer.text;

import de.brariro.toolkits.utils.serializer.ParseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class FastLineParser extends FastStringRef {

	private InputStream in;
	/**
	 * Count of valid bytes in chars; 0 means the next readLine starts with a fresh read.
	 */
	private int read;
	private int used;
	protected int start;
	protected int pos;
	protected int end;
	
	/**
	 * Keys are detached copies made by the FastStringRef copy constructor, so reusing the buffer
	 * for later lines never changes a stored key.
	 */
	protected HashMap<FastStringRef,String> strings = new HashMap<FastStringRef,String>(1024);

	public FastLineParser(InputStream in) {
		super();
		this.in = in;
		this.chars = new byte[65536];
		strings = new HashMap<FastStringRef, String>();
	}
	
	public void close() {
		try {
			if (in != null)
				in.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Returns the next line as chars[start, end) with pos at start; used marks the first byte not
	 * yet consumed. Returns false once the stream has ended and no buffered bytes are left.
	 */
	public final boolean readLine() throws IOException {

		// First pass over bytes already buffered: a carriage return in the last buffered byte is
		// not accepted yet, so a CR LF pair split at the data end is not cut apart.
		int r = 0;
		
		if (read == 0) {
			r = in.read(chars, 0, chars.length);
			if (r < 0)
				return false;
			read += r;
			used = 0;
		}

		start = pos = used;
		for (int i = pos; i < read; i++) {
			byte c = chars[i];
			if (c == '\n' || (c == '\r' && i + 1 < read)) {
				end = i;
				// a carriage return is expected to be followed by a line feed
				used = i + (c == '\r' ? 2 : 1);
				return true;
			}
		}

		// move the unused rest to the buffer start and refill
		System.arraycopy(chars, used, chars, 0, read - used);
		read -= used;
		used = 0;
		
		r = in.read(chars, read, chars.length - read);
		// At end of stream the leftover bytes become the final line, and only an empty buffer
		// returns false. Example: with "ab\ncd" buffered, one call returns "ab"; the next finds no
		// line feed, moves "cd" to the front, gets -1 and returns "cd"; a third returns false.
		if (r < 0) {
			if (read == 0)
				return false;
			r = 0;
		}
		read += r;

		start = pos = used;
		for (int i = pos; i < read; i++) {
			byte c = chars[i];
			
			// A carriage return ends the line once another byte is buffered, the stream has ended,
			// or the buffer is full; Math.min below keeps used within read when it is the last
			// byte.
			if (c == '\n' || (c == '\r' && (i + 1 < read || r <= 0 || read == chars.length))) {
				end = i;
				used = Math.min(i + (c == '\r' ? 2 : 1), read);
				return true;
			}
			// At the last buffered byte while the stream still delivers and space remains: read
			// more, then step i back so the same byte is checked again, letting a trailing
			// carriage return be judged against the new data.
			if (i + 1 == read && r > 0 && read < chars.length) {
				r = in.read(chars, read, chars.length - read);
				if (r > 0)
					read += r;
				i--;
			}
		}

		// No line ending was found, so all buffered bytes form the line; a line longer than 65536
		// bytes comes back as consecutive buffer-sized pieces.
		end = read;
		used = read;
		return true;

	}
	
	/**
	 * Leaves pos just past the first c, or at end + 1 when c is absent.
	 */
	public void pass(char c) throws ParseException {
		for (; pos < end; pos++)
			if (c == chars[pos]) {
				break;
			}
		pos++;
	}

	/**
	 * Skips blanks, then requires the bytes of s in order and throws at the first mismatch; if the
	 * line ends early, matching stops without error. The final increment also steps over the byte
	 * after s.
	 */
	public void pass(char[] s) throws ParseException {

		int i = 0;
		for (; pos < end; pos++) {
			byte c = chars[pos];
			if (c != ' ' && c != '\t')
				break;
		}

		for (; pos < end && i < s.length; pos++, i++) {
			if (chars[pos] != s[i])
				throw new ParseException("Could not find " + new String(s));
		}
		pos++;
	}
	
	/**
	 * Extract the Token from the next Token. And Calculates a Hashcode for sparring string comparison.
	 */
	public final int extractTokenHash() throws ParseException {
		// Uses the same formula as FastStringRef.calcHash, so the result can be compared with
		// constants printed by main; for example, "a" gives 31 * 1 + 97 = 128.
		int hash=1;
		for (from = pos ; pos < end; pos++) {
			byte c = chars[pos];
			if (c != ' ' && c != '\t')
				break;
		}
		from = pos;

		for (; pos < end; pos++) {
			byte c = chars[pos];
			if (c != ' ' && c != '\t') {
				hash = 31 * hash + (c);
			}else break;
		}

		to = pos;
		this.hash=hash;
		return hash;
	}
	
	/**
	 * Extract the Token from the next Token. And Calculates a Hashcode for sparring string comparison.
	 * @return Returns the Token
	 */
	public final String extractToken() throws ParseException {
		int hash=1;
		for (from = pos ; pos < end; pos++) {
			byte c = chars[pos];
			if (c != ' ' && c != '\t')
				break;
		}
		from = pos;

		for (; pos < end; pos++) {
			byte c = chars[pos];
			if (c != ' ' && c != '\t') {
				hash = 31 * hash + (c);
			}else break;
		}

		to = pos;
		this.hash=hash;
		// The parser itself is the lookup key, so no String is built for a token seen before; a
		// first sighting allocates the String and stores a detached key.
		String str=strings.get(this);
		if(str==null){
			str= toString();
			strings.put(new FastStringRef(this), str);
		}
		return  str;
	}
	
	/**
	 * Extract the Token from the next behind character.
	 * @return Returns the Token
	 */
	public final String extractText() throws ParseException {
		
		for (from = pos ; pos < end; pos++) {
			byte c = chars[pos];
			if (c != ' ' && c != '\t')
				break;
		}
		from = pos;
		for (; pos < end; pos++) {
			byte c = chars[pos];
			if (c != ' ' && c != '\t' ) {
			}else break;
		}
		to = pos;
		return this.toString();
	}
	
	/**
	 * Extract the Token from the next behind character.
	 * @return Returns the Token
	 */
	final public String extractStringifiedToken(boolean oppen) throws ParseException {
		
		// A leading double quote switches to quoted mode whatever oppen says: the token runs to
		// the closing quote, which is then skipped. Otherwise oppen=true accepts a bare word
		// ending at a blank, and oppen=false throws.
		int hash=1;
		for (from = pos ; pos < end; pos++) {
			byte c = chars[pos];
			if (c != ' ' && c != '\t')
				if(c=='\"'){
					pos++;
					oppen=false;
					break;
				}else if(!oppen){
					throw new ParseException("Don't find string start");
				}else{
					break;
				}
		}
		from = pos;
		
		for (; pos < end; pos++) {
			byte c = chars[pos];
			if (c == '\"' && !oppen ) {
				break;
			}else if (oppen && (c == ' ' || c == '\t')) {
				break;
			}else hash = 31 * hash + (c);
		}
		to = pos;
		if(!oppen)pos++;
		this.hash=hash;
		
		String str=strings.get(this);
		if(str==null){
			str= toString();
			
			strings.put(new FastStringRef(this), str);
		}
		return str;
	}
	
	
	
	/**
	 * Extract the Token from the next behind character.
	 * @return Returns the Token
	 */
	public final String extractStringifiedToken() {

		// Skips everything through the first double quote, not just blanks, and reads up to the
		// next quote, leaving pos past it. With no quote ahead, the result is empty and pos ends
		// at end + 1.
		int hash = 1;
		int i = pos;
		for (; i < end && chars[i++] != '\"';)
			;
		from = i;

		for (; i < end; i++) {
			byte c = chars[i];
			if (c == '\"') {
				break;
			} else {
				hash = 31 * hash + (c);
			}
		}
		pos = i + 1;
		to = i;
		this.hash = hash;

		String str = strings.get(this);
		if (str == null) {
			str = toString();
			strings.put(new FastStringRef(this), str);
		}
		return str;
	}
	
	/**
	 * Extract the Token from the next behind character.
	 * @return Returns the Token
	 */
	final public String extractStringifiedText(boolean oppen) throws ParseException {
		
		// Same quote rules as extractStringifiedToken(boolean), but it builds a new String on
		// every call instead of using the cache.
		int hash=1;
		for (from = pos ; pos < end; pos++) {
			byte c = chars[pos];
			if (c != ' ' && c != '\t')
				if(c=='\"'){
					pos++;
					oppen=false;
					break;
				}else if(!oppen){
					throw new ParseException("Don't find string start");
				}else{
					break;
				}
		}
		from = pos;
		
		for (; pos < end; pos++) {
			byte c = chars[pos];
			if (c == '\"' && !oppen ) {
				break;
			}else if (oppen && (c == ' ' || c == '\t')) {
				break;
			}else hash = 31 * hash + (c);
			
		}
		to = pos;
		if(!oppen)pos++;
		this.hash=hash;
		
		return this.toString();
	}
	
	

	public final String extractStringifiedText() throws ParseException {
		
		int i = pos;
		for (; i < end && chars[i++] != '\"';);
		from= i;
		int hash=1;

		for (; i < end; i++) {
			byte c = chars[i];
			if (c == '\"') {
				break;
			}
			else{
				hash = 31 * hash + (c);
			}
		}
		pos=i+1;
		to = i;
		this.hash = hash;
		return this.toString();
	}
	
	public long extractLong() throws ParseException {
		// Reads an optional minus, then decimal digits; an x or X while the value is still 0
		// switches to hex, so "0x1F" gives 31 and "-0x10" gives -16. It stops at the first byte
		// outside the current base, and values beyond the long range wrap around.
		long value = 0;
		boolean negative = false;
		int base = 10;
		for (; pos < end; pos++) {
			byte c = chars[pos];
			if (c != ' ' && c != '\t')
				break;
		}
		from = pos;
		if (chars[pos] =='-'){
			negative=true;
			pos++;
		}
		for (; pos < end; pos++) {
			byte c = chars[pos];
			if (c >= 0x30 &&  c <= 0x39)
				value=value*base+(c-0x30);
			else if (base == 16 ){
				if(c >= 0x41 && c <= 0x46){
					value=value*base+(c-0x41+10);
				}else if(c >= 0x61 && c <= 0x66){
					value=value*base+(c-0x61+10);
				}else break;
			}
			else if(value==0 && (c =='x' || c=='X')){
				base=16;
			}else break;
		}
		return negative ? -value : value;
	}
	
	
	/**
	 * Same digit rules as extractLong, wrapping at the int range.
	 */
	public int extractInt() throws ParseException {
		int value = 0;
		boolean negative = false;
		int base = 10;
		for (; pos < end; pos++) {
			byte c = chars[pos];
			if (c != ' ' && c != '\t')
				break;
		}
		from = pos;
		if (chars[pos] =='-'){
			negative=true;
			pos++;
		}
		for (; pos < end; pos++) {
			byte c = chars[pos];
			if (c >= 0x30 &&  c <= 0x39)
				value=value*base+(c-0x30);
			else if (base == 16 ){
				if(c >= 0x41 && c <= 0x46){
					value=value*base+(c-0x41+10);
				}else if(c >= 0x61 && c <= 0x66){
					value=value*base+(c-0x61+10);
				}else break;
			}
			else if(value==0 && (c =='x' || c=='X')){
				base=16;
			}else break;
		}
		
		return negative ? -value : value;
	}
	
	

	public boolean extractBoolean() {
		for (from = pos ; pos < end; pos++) {
			byte c = chars[pos];
			if (c != ' ' && c != '\t')
				break;
		}
		from = pos;
		for (; pos < end; pos++) {
			byte c = chars[pos];
			if (c != ' ' && c != '\t' ) {
			}else break;
		}
		to = pos;
		// True only for a four-byte token starting with t or T, such as "true" or "TRUE".
		return (chars[from]=='t' || chars[from]=='T' ) && to-from==4;
	}

	public double extractDouble() throws NumberFormatException, ParseException {
		// Parses the next blank-delimited token; malformed text throws NumberFormatException.
		return Double.parseDouble(extractText());
	}
	
	/**
	 * Prints a Java int constant declaration holding the hash of each listed token, for comparison
	 * with extractTokenHash.
	 */
	public static void main(String[] args) {
		printHashId("tx_record_attribute");
		printHashId("tx_begin");
		printHashId("tx_end");
		printHashId("tx_relation");
		printHashId("scv_tr_stream");
		printHashId("scv_tr_generator");
		printHashId("begin_attribute");
		printHashId("end_attribute");
		printHashId("tx_record_attribute");
		printHashId("tx_record_attribute");
		printHashId("tx_record_attribute");
		printHashId("tx_record_attribute");
		printHashId("a");
		printHashId(")");
		
		
	}	
	
	private static void printHashId(String token){
		System.out.println("static final int TOKEN_"+token.toUpperCase()+"="+calcHash(token)+";");
	}
	
	
	
	
}
