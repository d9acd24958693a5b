/*
 * Contract for synchronizing a source root with a target root, typed by S and T, with boolean
 * results plus added and removed queries.
 */
package de.brariro.toolkits.pattern.element.synchronization;

public  interface ISynchronizer<S,T> { 
	
	public boolean synchronize();
	public boolean synchronize(Object sourceRoot,Object targetRoot);
	public boolean synchronizeFromFirstChild(S firstChild,Object targetRoot);
	public boolean synchronize(Object sourceRoot,Object targetRoot, boolean syncTheseObjects) ;
	public boolean added() ;
	public boolean removed();
}
