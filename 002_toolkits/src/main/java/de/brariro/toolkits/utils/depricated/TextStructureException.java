package de.brariro.toolkits.utils.depricated;

import de.brariro.toolkits.core.CoreException;

/**
 * An exception object for failed text structure lookups
 *
 */
public class TextStructureException extends CoreException {

  private static final long serialVersionUID = 1L;


  /**
   * Code thrown by locate when no node matches.
   */
  public final static int NOT_FOUND = 1;


  public TextStructureException(int code, String message) {
    super(code, message);
  }


}
