/*
 * Base exception for serializer errors; every constructor hands its message, cause or number
 * unchanged to CoreException, so this class adds no state of its own.
 */
package de.brariro.toolkits.utils.serializer;

import de.brariro.toolkits.core.CoreException;

public class SerializerException extends CoreException {
	
	
	private static final long serialVersionUID = 1L;


	
	public SerializerException(String msg) {
		super(msg);
	}
	
	public SerializerException(String msg, Throwable t) {
		super(msg,t);
	}
	
	public SerializerException(int number,String message,Throwable cause) {
		super(number,message, cause);
	}

	public SerializerException(int number,String message) {
		super(number, message);
	}

	public SerializerException(int number,Throwable cause) {
		super(number,cause);
	}
}
