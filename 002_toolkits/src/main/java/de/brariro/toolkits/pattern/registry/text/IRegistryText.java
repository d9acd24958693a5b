package de.brariro.toolkits.pattern.registry.text;

import de.brariro.toolkits.pattern.registry.IRegistryObject;

/**
 * Represents a text entry for a text registry.
 * <p>
 * Has a additional attribute referenceId to address the
 * entry in a catalog and includes data1 and data2 for any custom data.
 * <p>
 * See service {@link IRegisteredTexts}
 * <p>
 * If the convertReferences - attribute of the registry entry is set, references inside
 * the text are converted when reading the text.
 */
public interface IRegistryText extends IRegistryObject {

    /**
     * @return the text (null, if not initialized)
     */
    String getText();

    /**
     * @return the referenceId (null, if not initialized)
     */
    String getReferenceId();


    /**
     * @return the data1 (null, if not initialized)
     */
    String getData1();

    /**
     * @return the data2 (null, if not initialized)
     */
    String getData2();

}
