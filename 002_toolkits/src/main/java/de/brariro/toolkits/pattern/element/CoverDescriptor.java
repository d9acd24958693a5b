/*
 * Registry descriptor for cover classes that adds a consistency check to the base initialization.
 */
package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.core.Assert;
import de.brariro.toolkits.pattern.registry.IRegistry;
import de.brariro.toolkits.pattern.registry.RegistryDescriptor;

import java.lang.annotation.Annotation;

public class CoverDescriptor extends RegistryDescriptor<ICover> {

	@Override
	public boolean init(IRegistry service) {
		if (!super.init(service))
			return false;
		Annotation a = clazz.getAnnotation(CoverAnnotation.class);
		Assert.isNotNull(a);
		CoverAnnotation ce = (CoverAnnotation) a;
		// Initialization fails with an assertion unless the class carries CoverAnnotation whose
		// type equals the descriptor id.
		Assert.isTrue(getId().equals(ce.type()));
		return true;
	}

}
