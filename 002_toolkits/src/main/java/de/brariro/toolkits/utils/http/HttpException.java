/*
 * Exception for failed HTTP access, carrying an integer code and a message through CoreException;
 * FAILED_TO_READ is its one defined code.
 */
package de.brariro.toolkits.utils.http;

import de.brariro.toolkits.core.CoreException;

/**
 * An exception object for problems with HTTP access
 *
 */
public class HttpException extends CoreException {

  private static final long serialVersionUID = 1L;


  public final static int FAILED_TO_READ = 1;


  public HttpException(int code, String message) {
    super(code, message);
  }


  public HttpException(int code, String message, Throwable e) {
    super(code, message, e);
  }


  /**
   * Passes an empty message instead of null.
   */
  public HttpException(int code, Throwable e) {
    super(code, "", e);
  }

}
