/*
 * Hooks that Term.match calls around each option attempt. This base class permits everything, and
 * returning false rejects the whole term at that position.
 */
package de.brariro.toolkits.utils.simpleparser;

import de.brariro.toolkits.utils.simpleparser.SimpleParser.ParseStatus;
import de.brariro.toolkits.utils.simpleparser.SimpleParser.Term;

public class Validator {
	
	public boolean enter(Term t, int option, ParseStatus status, int startPos) {
		return true;
	}
	
	public boolean leave(Term t, int option, ParseStatus status, int startPos) {
		return true;
	}

}
