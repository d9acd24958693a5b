/*
 * Exception for problems with SOAP messages, carrying an integer code, an optional message and an
 * optional cause through CoreException.
 */
package de.brariro.toolkits.utils.http;

import de.brariro.toolkits.core.CoreException;

/**
 * A exception object for problems on soap messges
 *
 */
public class SoapException extends CoreException {

  private static final long serialVersionUID = 1L;


  public final static int FAILED = 1;
  public final static int NOT_AVAILABLE = 2;


  public SoapException(int code, String message) {
    super(code, message);
  }

  public SoapException(int code, Throwable e) {
    // Passes a null message to CoreException.
    super(code, null, e);
  }


  public SoapException( int code ) {
    super(code, (String)null);
  }

  public SoapException(int code, String message, Throwable e ) {
    super(code, message, e);
  }

  /**
   * Throws a SoapException with the given code and message only when fail is true; otherwise it
   * returns normally.
   */
  public static void throwIf( boolean fail , int code, String message  )  throws SoapException {
    if( fail )
        throw new SoapException(code, message);
  }

}
