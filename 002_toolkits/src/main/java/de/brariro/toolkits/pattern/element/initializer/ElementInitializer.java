/*
 * Concrete initializer over plain objects, configured only by its cell type.
 */
package de.brariro.toolkits.pattern.element.initializer;

public class ElementInitializer extends AbstractElementInitializer<Object> {
	
	public ElementInitializer(String cellType) {
		super(cellType);
	}

}
