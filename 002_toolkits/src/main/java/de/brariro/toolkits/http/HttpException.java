/*
 * Exception for HTTP failures carrying an integer cause code such as FAILED_TO_READ. The
 * constructor without a description passes an empty string to the base class.
 */
package de.brariro.toolkits.http;

import de.brariro.toolkits.core.CoreException;

public class HttpException extends CoreException {
	
  private static final long serialVersionUID = 1L;
  public static final int FAILED_TO_READ=1; 
  
  public HttpException(int cause, String description) {
	  super(cause, description);
  }
  
	public HttpException(int cause, String description, Throwable causedBy) {
		super(cause, description, causedBy);
	}
	
	public HttpException(int cause, Throwable causedBy) {
		super(cause, "",causedBy);
	}
}
