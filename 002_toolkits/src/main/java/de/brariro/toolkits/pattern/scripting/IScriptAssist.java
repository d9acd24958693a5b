package de.brariro.toolkits.pattern.scripting;

import java.util.List;

/**
 * Context assist and context document access
 */
public interface IScriptAssist {
	
	/**
	 * @param pos
	 *            of invocation context
	 * @param handler
	 *            ScriptAssistHandler
	 * 
	 *            Compute proposals for specific input pos. iterate backwards on pos to extract only class
	 *            qualifiers
	 */
	public void computeProposals(int pos, IScriptAssistHandler handler);
	
	/**
	 * @param pos
	 *            of source text
	 * @param includeCurrent
	 *            includes current position or stop with position in front
	 * @param handler
	 *            result of symbols
	 * 
	 *            Extracts qualifiers from the source text, going backwards from pos.
	 */
	public void extractQualifiers(int pos, boolean includeCurrent, IQualifierHandler handler);
	
	/**
	 * @param pos
	 * @return info text
	 * 
	 */
	public String getInfo(int pos);
	
	/**
	 * Receives one completion proposal per call.
	 */
	interface IScriptAssistHandler {
		
		/**
		 * @param text
		 *            completion
		 *            Replacement of insertText
		 * @param offset
		 *            of pos
		 * @param length
		 *            of label
		 * @param cursor
		 *            offset
		 */
		public void add(String text, int offset, int length, int cursor, String kind, String label, String description);
	}
	
	/**
	 * Receives the qualifier chain found in front of a position and the text range it spans.
	 */
	interface IQualifierHandler {
		
		/**
		 * @param qualifiers
		 *            of invocation
		 * @param from
		 *            pos of invocation
		 * @param to
		 *            pos of invocation
		 * 
		 */
		public void result(List<String> qualifiers, int from, int to);
		
	}    
	
}
