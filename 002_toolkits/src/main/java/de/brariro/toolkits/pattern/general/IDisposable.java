/*
 * Declares dispose together with isDisposed, which reports the disposed state.
 */
package de.brariro.toolkits.pattern.general;

public interface IDisposable {

	void dispose();
	
	boolean isDisposed();
	
}
