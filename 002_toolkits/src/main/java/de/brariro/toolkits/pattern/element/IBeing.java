/*
 * Extends IElement with queries about an optional backing resource: whether it exists, its sync
 * and validity state, its read-only flag, and its scheme and authority.
 */
package de.brariro.toolkits.pattern.element;

public interface IBeing extends IElement {

	  public boolean hasResource();
	  
	  public Object getResource();

	  public boolean isResourceOutOfSync();
	  
	  public void syncResource();
	  
	  public boolean isResourceValid();

	  public boolean isResourceReadOnly();

	  public String getResourceScheme();
	  
	  public String getResourceAuthority();
}
