/*
 * Holds one print configuration as a singleton preference cell filled from a registry text object.
 * Its text becomes the settings, its two data fields become the content id and engine, and its id
 * becomes the sync id that matches uses.
 */
package de.brariro.toolkits.pattern.print;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.preferences.registry.AbstractSingletonPreference;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.text.RegistryText;

/**
 * The Class PrintConfigurationCell.
 */
@CellAnnotation(id = PrintConfigurationCell.TYPE)
public class PrintConfigurationCell extends AbstractSingletonPreference {

	/** The Constant TYPE. */
	public final static String TYPE = "preferences.print.configuration"; //$NON-NLS-1$

	/** The content id. */
	public String contentId;

	/** The settings text. */
	@FieldAnnotation(exploit = "general.xmlText")
	public String settings;

	/** The engine. */
	public String engine;

	/** The sync id. */
	public String syncId;

	/** The defaults. */
	public boolean defaults = false;

	/** The parameter. */
	public String[][] parameter;

	/* (non-Javadoc)
	 * @see de.brariro.toolkits.pattern.preferences.registry.AbstractSingletonPreference#init(de.brariro.toolkits.pattern.registry.IRegistryObject)
	 */
	@Override
	public boolean init(IRegistryObject registryObject) {
		// Fields are copied only when the base init succeeds and the object is a RegistryText;
		// otherwise they keep their previous values and false is returned.
		if (super.init(registryObject) && registryObject instanceof RegistryText) {

			settings = ((RegistryText) registryObject).getText();
			contentId = ((RegistryText) registryObject).getData1();
			engine = ((RegistryText) registryObject).getData2();
			// The registry id is kept so that matches can recognise the same registry entry later.
			syncId = ((RegistryText) registryObject).getId();

			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see de.brariro.toolkits.pattern.preferences.registry.AbstractSingletonPreference#matches(de.brariro.toolkits.pattern.registry.IRegistryObject)
	 */
	@Override
	public boolean matches(IRegistryObject registryObject) {
		// An uninitialised cell has a null sync id and so matches no registry object.
		return syncId != null && Utils.equals(syncId, registryObject.getId());
	}

}
