/*
 * Registry of IClassifier objects under the general classifier id, loaded eagerly when
 * constructed.
 */
package de.brariro.toolkits.pattern.classifier;

import de.brariro.toolkits.pattern.registry.RegisteredObjects;

public class Classifiers extends RegisteredObjects<IClassifier> {

    public Classifiers() {
        super("de.brariro.toolkits.general.classifier", false, false);
        loadObjects();
    }

}
