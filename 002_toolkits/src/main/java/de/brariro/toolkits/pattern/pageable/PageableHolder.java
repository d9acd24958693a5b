/*
 * WeakReference to a Pageable carrying a mutable usage figure.
 */
package de.brariro.toolkits.pattern.pageable;

import java.lang.ref.WeakReference;

class PageableHolder extends WeakReference<Pageable<?>> {
	
	public long usage;

	public PageableHolder(Pageable<?> referent) {
		super(referent);
		
	}
	
	
	
}
