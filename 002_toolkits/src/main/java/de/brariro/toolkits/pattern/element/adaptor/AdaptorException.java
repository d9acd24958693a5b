/*
 * Exception for adaptor failures; every constructor forwards to ProducerException, so adaptor
 * errors can be caught as producer errors and carry an optional numeric error code and cause.
 */
package de.brariro.toolkits.pattern.element.adaptor;

import de.brariro.toolkits.pattern.element.producer.ProducerException;

public class AdaptorException extends ProducerException {

	public AdaptorException (String text) {
		super(text);
	}
	
	public AdaptorException (String text, Throwable ex) {
		super(text, ex); 
	}

	public AdaptorException(int error, String text,  Throwable ex) {
		super(error,text, ex);
	}
	public AdaptorException(int error, String text) {
		super(error,text);
	}
	
	public AdaptorException(int error, Throwable ex) {
		super(error,ex);
	}
	
	
	private static final long serialVersionUID = 1L;

	

}
