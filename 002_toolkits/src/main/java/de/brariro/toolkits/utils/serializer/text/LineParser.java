/*
 * Char-based counterpart of FastLineParser. A BufferedReader decodes the input with the given
 * charset, and readLine copies each line into a fixed char array that the inherited StringRef
 * fields point into, resetting pos to 0. The extract and pass methods then walk from pos to
 * length, caching repeated tokens in strings, so each works only within the line most recently
 * read.
 */
package de.brariro.toolkits.utils.serializer.text;

import de.brariro.toolkits.utils.serializer.ParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;

public class LineParser extends StringRef {

	/**
	 * Characters beyond this count in one line are dropped by readLine.
	 */
	static final int MAX_LINE_LENGTH = 4096;
	protected BufferedReader reader;
	/**
	 * The current line as read, used in the error message of pass(char[]); it is null after the
	 * input ends.
	 */
	protected String line;
	protected int length;
	protected int pos;

	protected HashMap<StringRef, String> strings;

	public LineParser(InputStream in, Charset charset) {
		super();
		strings = new HashMap<StringRef, String>();
		reader = new BufferedReader(new InputStreamReader(in, charset), 65536);
		chars = new char[MAX_LINE_LENGTH];
		strings = new HashMap<StringRef, String>();
	}

	public void close() {
		try {
			if (reader != null)
				reader.close();
		} catch (IOException e) {
		}
	}

	public final boolean readLine() throws IOException {
		String line = this.reader.readLine();
		this.line = line;
		if (line != null) {
			// Example: a 5000-char line gives length 4096, and its remaining characters are never
			// seen by any extract call.
			length = Math.min(line.length(), MAX_LINE_LENGTH);
			line.getChars(0, length, chars, 0);
			this.pos = 0;
			return true;
		}
		return false;
	}

	/**
	 * Leaves pos just past the first c, or at length + 1 when c is absent.
	 */
	public void pass(char c) throws ParseException {
		for (; pos < length; pos++)
			if (c == chars[pos]) {
				break;
			}
		pos++;
	}

	/**
	 * A mismatch throws with the whole line in the message; the final increment steps over the
	 * char after s.
	 */
	public void pass(char[] s) throws ParseException {

		int i = 0;
		for (; pos < length; pos++) {
			char c = chars[pos];
			if (c != ' ' && c != '\t')
				break;
		}

		for (; pos < length && i < s.length; pos++, i++) {
			if (chars[pos] != s[i])
				throw new ParseException("Could not find " + new String(s) + " in line: " + this.line);
		}
		pos++;
	}
	
	/**
	 * Extract the Token from the next Token. And Calculates a Hashcode for sparring string comparison.
	 */
	public final int extractTokenHash() throws ParseException {
		// Char version of StringRef.calcHash, so a token can match a constant from main; for
		// example, ")" gives 31 * 1 + 41 = 72.
		int hash=1;
		for (from = pos ; pos < length; pos++) {
			char c = chars[pos];
			if (c != ' ' && c != '\t')
				break;
		}
		from = pos;

		for (; pos < length; pos++) {
			char c = chars[pos];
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
	 */
	public final String extractToken() throws ParseException {
		int hash=1;
		for (from = pos ; pos < length; pos++) {
			char c = chars[pos];
			if (c != ' ' && c != '\t')
				break;
		}
		from = pos;

		for (; pos < length; pos++) {
			char c = chars[pos];
			if (c != ' ' && c != '\t') {
				hash = 31 * hash + (c);
			}else break;
		}

		to = pos;
		this.hash=hash;
		// Looks up with the parser itself as key and stores a detached StringRef copy only for
		// tokens not seen before.
		String str=strings.get(this);
		if(str==null){
			str= toString();
			strings.put(new StringRef(this), str);
		}
		return  str;
	}
	
	/**
	 * Extract the Token from the next behind character.
	 * @return Returns the Token
	 */
	public final String extractText() throws ParseException {
		
		for (from = pos ; pos < length; pos++) {
			char c = chars[pos];
			if (c != ' ' && c != '\t')
				break;
		}
		from = pos;
		for (; pos < length; pos++) {
			char c = chars[pos];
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
		
		// A quote after the blanks forces quoted mode; without one, oppen chooses between a bare
		// word and a ParseException.
		int hash=1;
		for (from = pos ; pos < length; pos++) {
			char c = chars[pos];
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
		
		for (; pos < length; pos++) {
			char c = chars[pos];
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
			strings.put(new StringRef(this), str);
		}
		return str;
	}
	
	
	
	/**
	 * Extract the Token from the next behind character.
	 * @return Returns the Token
	 */
	public final String extractStringifiedToken() {

		// Skips to just past the first quote anywhere ahead; with no quote, it returns an empty
		// string and leaves pos at length + 1.
		int hash = 1;
		int i = pos;
		for (; i < length && chars[i++] != '\"';)
			;
		from = i;

		for (; i < length; i++) {
			char c = chars[i];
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
			strings.put(new StringRef(this), str);
		}
		return str;
	}
	
	/**
	 * Extract the Token from the next behind character.
	 * @return Returns the Token
	 */
	final public String extractStringifiedText(boolean oppen) throws ParseException {
		
		int hash=1;
		for (from = pos ; pos < length; pos++) {
			char c = chars[pos];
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
		
		for (; pos < length; pos++) {
			char c = chars[pos];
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
		for (; i < length && chars[i++] != '\"';);
		from= i;
		int hash=1;

		for (; i < length; i++) {
			char c = chars[i];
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
		// An x or X while the value is 0 enters hex, so "0xff" gives 255. Reading stops at the
		// first char outside the current base, and overflow wraps around.
		long value = 0;
		boolean negative = false;
		int base = 10;
		for (; pos < length; pos++) {
			char c = chars[pos];
			if (c != ' ' && c != '\t')
				break;
		}
		from = pos;
		if (chars[pos] =='-'){
			negative=true;
			pos++;
		}
		for (; pos < length; pos++) {
			char c = chars[pos];
			if (c >= '0' &&  c <= '9')
				value=value*base+(c-'0');
			else if (base == 16 ){
				if(c >= 'A' && c <= 'F'){
					value=value*base+(c-'A'+10);
				}else if(c >= 'a' && c <= 'f'){
					value=value*base+(c-'a'+10);
				}else break;
			}
			else if(value==0 && (c =='x' || c=='X')){
				base=16;
			}else break;
		}
		return negative ? -value : value;
	}
	
	
	public int extractInt() throws ParseException {
		int value = 0;
		boolean negative = false;
		int base = 10;
		for (; pos < length; pos++) {
			char c = chars[pos];
			if (c != ' ' && c != '\t')
				break;
		}
		from = pos;
		if (chars[pos] =='-'){
			negative=true;
			pos++;
		}
		for (; pos < length; pos++) {
			char c = chars[pos];
			if (c >= '0' &&  c <= '9')
				value=value*base+(c-'0');
			else if (base == 16 ){
				if(c >= 'A' && c <= 'F'){
					value=value*base+(c-'A'+10);
				}else if(c >= 'a' && c <= 'f'){
					value=value*base+(c-'a'+10);
				}else break;
			}
			else if(value==0 && (c =='x' || c=='X')){
				base=16;
			}else break;
		}
		
		return negative ? -value : value;
	}
	
	

	public boolean extractBoolean() {
		for (from = pos ; pos < length; pos++) {
			char c = chars[pos];
			if (c != ' ' && c != '\t')
				break;
		}
		from = pos;
		for (; pos < length; pos++) {
			char c = chars[pos];
			if (c != ' ' && c != '\t' ) {
			}else break;
		}
		to = pos;
		// True only for a four-char token starting with t or T.
		return (chars[from]=='t' || chars[from]=='T' ) && to-from==4;
	}

	public double extractDouble() throws NumberFormatException, ParseException {
		return Double.parseDouble(extractText());
	}
	
	/**
	 * Prints a Java int constant declaration with each listed token's hash.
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
