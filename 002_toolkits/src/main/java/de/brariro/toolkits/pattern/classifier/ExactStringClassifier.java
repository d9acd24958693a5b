/*
 * Groups cells whose format-1 disclosed text is exactly equal, producing one Classification per
 * distinct text with a score equal to its cell count. Returns the EMPTY list when the disclosure
 * cannot provide format 1.
 */
package de.brariro.toolkits.pattern.classifier;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.disclosure.IDisclosure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExactStringClassifier extends AbstractClassifier {

    public ExactStringClassifier() {
        super(1);
    }

    @Override
    public List<IClassification> classify(List<ICell> cells, IDisclosure disclosure, Object forElement, Object cacheKey) {
        if (!disclosure.supports(1, null))
            return EMPTY;
        Map<String, IClassification> classes = new HashMap<String, IClassification>();
        for (ICell cell : cells) {
            // A null text is a valid HashMap key, so such cells form their own group, labelled "?"
            // by Classification.
            String text = (String) disclosure.disclose(cell, 1, null, null);
            if (classes.containsKey(text))
                classes.get(text).addCell(cell, 1);
            else
                classes.put(text, new Classification(this, text, cell));
        }
        List<IClassification> result = new ArrayList<IClassification>();
        // Order follows HashMap iteration, so callers needing an order must sort the result.
        result.addAll(classes.values());
        return result;
    }

}
