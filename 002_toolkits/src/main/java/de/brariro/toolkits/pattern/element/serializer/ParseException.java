package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.core.CoreException;

/**
 * The <code>ParseException</code> is thrown when an exception occurs during
 * parsing.
 * 
 */
public class ParseException extends CoreException {

	/** The <code>serialVersionUID</code> */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new <code>ParseException</code> with the cause, message and
	 * throwable.
	 * 
	 * @param cause the cause of the exception
	 * @param message the message of the exception
	 * @param throwable the root throwable
	 */
	public ParseException(int cause, String message, Throwable throwable) {
		// The int cause code is passed unchanged to CoreException.
		super(cause, message, throwable);
	}

	/**
	 * Creates a new <code>ParseException</code> with the cause and message.
	 * 
	 * @param cause the cause of the exception
	 * @param message the message of the exception
	 */
	public ParseException(int cause, String message) {
		super(cause, message);
	}

	/**
	 * Creates a new <code>ParseException</code> with the cause and throwable.
	 * 
	 * @param cause the cause of the exception
	 * @param throwable the root throwable
	 */
	public ParseException(int cause, Throwable throwable) {
		super(cause, throwable);
	}

	/**
	 * Creates a new <code>ParseException</code> with a message and throwable.
	 * 
	 * @param message the message of the exception
	 * @param throwable the root throwable
	 */
	public ParseException(String message, Throwable throwable) {
		super(message, throwable);
	}

	/**
	 * Creates a new <code>ParseException</code> with a message.
	 * 
	 * @param message the message of the exception
	 */
	public ParseException(String message) {
		super(message);
	}

	/**
	 * No constructor sets these, so they stay null and 0 unless assigned after construction.
	 */
	public String text;
	public int position;
}
