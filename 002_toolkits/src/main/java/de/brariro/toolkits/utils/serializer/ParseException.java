/*
 * Parse error that can carry the input position of the failure and a snippet of the surrounding
 * text; toString folds both into a one-line report and leaves out each one while it is unset. The
 * number-based constructors pass straight to SerializerException, so they keep position at -1.
 */
package de.brariro.toolkits.utils.serializer;

public class ParseException extends SerializerException {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Where is the error?
	 */
	public int position = -1;
	
	/**
	 * What is the environment.
	 */
	public String snippet;
	
	public ParseException(String msg) {
		super(msg);
	}
	
	public ParseException(String msg, int position, String snippet) {
		super(msg);
		this.position=position;
		this.snippet=snippet;
	}

	public ParseException(String msg, Throwable t) {
		super(msg,t);
	}
	
	public ParseException(String msg, Throwable t, int position, String snippet) {
		super(msg,t);
		this.position=position;
		this.snippet=snippet;
	}

	  /**
	   * Example: message "bad", snippet "x" and position 5 give "ParseException bad 'x' at:5".
	   */
	  public String toString() {
		  // Build report: class name, message, optional snippet and position
		  StringBuilder sb = new StringBuilder(this.getClass().getSimpleName());
		  sb.append(" ");
		  sb.append(this.getMessage());
		  if(snippet!=null) sb.append(" '").append(snippet).append("'");
		  if(position>=0)sb.append(" at:").append(position);
		  return sb.toString();

	  }

	public ParseException(int number, String message, Throwable cause) {
		super(number, message, cause);
	}

	public ParseException(int number, String message) {
		super(number, message);
	}

	public ParseException(int number, Throwable cause) {
		super(number, cause);
	}
}
