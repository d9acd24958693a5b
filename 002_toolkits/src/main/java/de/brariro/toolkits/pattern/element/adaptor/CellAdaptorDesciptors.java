/*
 * Registry of adaptor descriptors. Lookups drop the fragment from a name, and newInstance passes
 * that fragment on to the descriptor it finds.
 */
package de.brariro.toolkits.pattern.element.adaptor;

import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.registry.AbstractRegisteredDescriptors;

public class CellAdaptorDesciptors extends AbstractRegisteredDescriptors<ICellAdaptorDescriptor, ICellAdaptor> {

	public CellAdaptorDesciptors() {
		super("de.brariro.toolkits.cell.adaptor", CellAdaptorDescriptor.class, true,false,"adaptor");
	}
	
	@Override
	public ICellAdaptorDescriptor get(String idName) {
		String id = IElement.purgeFragment(idName);
		// In shadow mode with preferences present, a name that is not a valid element name is
		// looked up among the preferences instead of the registry.
		if (preferences!=null && this.shadowMode) {
			if (!IElement.isValidName(id))
				return preferences.get(id, ICellAdaptorDescriptor.Preference.class);
		}

		return super.get(id);
	}

	public ICellAdaptor newInstance(String idName,String id, String[][] properties) {
		ICellAdaptorDescriptor descriptor = get(idName);
		// Null when no descriptor matches the name.
		if	(descriptor!=null)
			return descriptor.newInstance(id, IElement.getFragment(idName), properties);
		else
			return null;
	}
}
