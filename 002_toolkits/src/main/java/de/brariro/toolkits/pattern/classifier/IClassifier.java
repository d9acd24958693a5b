/*
 * A registry object that sorts a list of cells into classifications, given a disclosure, untyped
 * disclosure properties and untyped properties of its own.
 */
package de.brariro.toolkits.pattern.classifier;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.disclosure.IDisclosure;
import de.brariro.toolkits.pattern.registry.IRegistryObject;

import java.util.ArrayList;
import java.util.List;

public interface IClassifier extends IRegistryObject {

	public static final List<IClassification> EMPTY = new ArrayList<IClassification>();

	public List<IClassification> classify(List<ICell> cells, IDisclosure disclosure, Object disclosureProperties, Object properties);

}
