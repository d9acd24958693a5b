/*
 * Collects CoverDescriptor entries for ICover classes under the cover registry id.
 */
package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.pattern.registry.AbstractRegisteredDescriptors;

public class CoverDescriptors extends AbstractRegisteredDescriptors<CoverDescriptor, ICover> {

	public CoverDescriptors() {
		super("de.brariro.toolkits.general.cover", CoverDescriptor.class, true, false);

	}

}
