/*
 * Exception for SOAP work carrying a cause code: FAILED for errors while building, sending or
 * parsing a message, and NOT_AVAILABLE when an expected element is absent. throwIf throws with the
 * given code and description only when the expression is true.
 */
package de.brariro.toolkits.http;

import de.brariro.toolkits.core.CoreException;

public class SoapException extends CoreException {
	
  private static final long serialVersionUID = 1L;
  public static final int FAILED=1; 
  public static final int NOT_AVAILABLE=2; 

	public SoapException(int cause, String description) {
	  super(cause, description);
  }
	
	public SoapException(int cause, Throwable causedBy) {
		super(cause, null, causedBy);
	}
	

	public SoapException(int cause) {
		super(cause, (String)null);
	}

	public SoapException(int cause, String description, Throwable causedBy) {
		super(cause, description, causedBy);
	}
  
	public static void throwIf(boolean expression,int cause,String description) throws SoapException {
		if(expression)
			throw new SoapException(cause, description);
	}
}
