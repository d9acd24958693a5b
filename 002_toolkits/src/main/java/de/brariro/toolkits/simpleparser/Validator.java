package de.brariro.toolkits.simpleparser;

/**
 * Default validator class.
 */
public class Validator {
	/**
	 * Call per term entry.
	 * 
	 * @param term     The term
	 * @param option   The option
	 * @param status   The parser status.
	 * @param tokenPos The current token pos.
	 * @return true or false
	 */
	public boolean enter(SimpleParser.Term term, int option, SimpleParser.ParseStatus status, int tokenPos) {
		// The default accepts every option. Returning false ends the term's match at tokenPos
		// without trying further options.
		return true;
	}

	/**
	 * Call per (successful) term exit.
	 * 
	 * @param term     The term
	 * @param option   The option
	 * @param status   The parser status.
	 * @param tokenPos The current token pos.
	 * @return true or false
	 */
	public boolean leave(SimpleParser.Term term, int option, SimpleParser.ParseStatus status, int tokenPos) {
		// Called only after an option matched completely. Returning false discards the whole term
		// at this position.
		return true;
	}
}
