/*
 * Exception raised for producer failures, optionally with a level and a cause; each constructor
 * passes straight to CoreException.
 */
package de.brariro.toolkits.pattern.element.producer;

import de.brariro.toolkits.core.CoreException;

public class ProducerException extends CoreException {

	/**
	 * Neither position nor text is set by any constructor; callers assign them after construction.
	 */
	public int position;
	public String text;

	private static final long serialVersionUID = 1L;

	public ProducerException(int exceptionLevel, String message, Throwable cause) {
		super(exceptionLevel, message, cause);
	}

	public ProducerException(int exceptionLevel, String message) {
		super(exceptionLevel, message);
	}

	public ProducerException(int exceptionLevel, Throwable cause) {
		super(exceptionLevel, cause);
	}

	public ProducerException(String message) {
		super(message);
	}

	public ProducerException(String message, Throwable cause) {
		super(message, cause);
	}


}
