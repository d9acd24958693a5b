/*
 * Base classifier that records a bitmask of supported disclosure formats and answers supports()
 * against it. Its classify yields the shared EMPTY list, so subclasses override it to produce real
 * classifications, and every instance offers a property model with a "maxClasses" setting
 * defaulting to "25".
 */
package de.brariro.toolkits.pattern.classifier;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.disclosure.IDisclosure;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.AbstractRegistryObject;

import java.util.List;

public class AbstractClassifier extends AbstractRegistryObject implements IClassifier {

    /**
     * Bitmask of disclosure format ids this classifier accepts.
     */
    protected int supportedFormats;

    public AbstractClassifier(int supportedFormats) {
        this.supportedFormats = supportedFormats;
    }

    @Override
    public List<IClassification> classify(List<ICell> cells, IDisclosure disclosure, Object forElement, Object cacheKey) {
        return EMPTY;
    }

    @Override
    public IPropertyModel getPropertyModel(ICell cell, Object forElement) {
        // Builds a new model on each call, so changes to one returned model do not reach later
        // calls.
        return new PropertyModel().add("maxClasses", "25", null, null, new String[] { "Maximum Number of Classifications",
                null, null });
    }

    @Override
    public boolean supports(Object disclosureFormatId, Object typeId) {
        // An IDisclosure is asked itself; a plain Integer is tested by bitwise AND, so with
        // supportedFormats 1 an id of 3 gives 3 & 1 = 1 (true) and an id of 2 gives 0 (false); any
        // other type is unsupported.
        if (disclosureFormatId instanceof IDisclosure)
            return ((IDisclosure) disclosureFormatId).supports(supportedFormats, null);
        else if (disclosureFormatId instanceof Integer)
            return (((int) (Integer) disclosureFormatId & supportedFormats) != 0);
        return false;
    }

}
