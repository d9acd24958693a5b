/*
 * Resolves an instancer for a source at an index; supportsSource is true exactly when forSource
 * yields a non-null instancer.
 */
package de.brariro.toolkits.pattern.element.instancer;

import de.brariro.toolkits.pattern.information.IInformationGroup;

public interface ISourcedInstancer<E extends IInstancerInformation, F extends IInformationGroup> {

	boolean supportsSources( int index);
	
	default boolean supportsSource( int index, Object source) { return forSource(index,source) != null; }

	IInstancer<E, F> forSource(int index,Object source) ;

}
