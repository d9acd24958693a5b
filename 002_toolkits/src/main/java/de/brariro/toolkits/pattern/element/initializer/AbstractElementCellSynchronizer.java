/*
 * Extends the element initializer with a source root object and a list of child cell types,
 * keeping the first child type as the primary one, or null when none are given.
 */
package de.brariro.toolkits.pattern.element.initializer;

public abstract class AbstractElementCellSynchronizer<T> extends AbstractElementInitializer<T> {

	protected Object sourceRoot;
	
	protected String primaryChildType;
	
	protected String[] childTypes;
	
	public AbstractElementCellSynchronizer(Object sourceRoot, String cellType, String... childTypes) {
		super(cellType);
		this.sourceRoot = sourceRoot;
		this.primaryChildType = childTypes.length >= 1 ? childTypes[0] : null;
		this.childTypes = childTypes;
		
	}

}
