/*
 * Signals a failed lookup in the text tree. locate() throws it with NOT_FOUND and a message naming
 * the tag and the text.
 */
package de.brariro.toolkits.depricated;

import de.brariro.toolkits.core.CoreException;

public class TextStructureException extends CoreException {
  private static final long serialVersionUID = 1L;
  public static final int NOT_FOUND=1; 
  
  
  public TextStructureException(int cause, String description) {
    super(cause, description);
  } 
}
