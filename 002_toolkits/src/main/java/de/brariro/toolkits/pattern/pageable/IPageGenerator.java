/*
 * Declares two operations, prepare and fill, each taking a Pageable of any element type.
 */
package de.brariro.toolkits.pattern.pageable;

public interface IPageGenerator {

	public void prepare(Pageable<?> pageable); 
	public void fill(Pageable<?> pageable); 
}
