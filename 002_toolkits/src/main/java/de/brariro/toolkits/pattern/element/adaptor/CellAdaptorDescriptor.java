/*
 * Registry descriptor for adaptors that adds a cell type. The type is taken from the registry
 * attribute or, when that is empty, from the class annotation.
 */
package de.brariro.toolkits.pattern.element.adaptor;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.registry.IRegistry;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.registry.RegistryDescriptor;

public class CellAdaptorDescriptor extends RegistryDescriptor<ICellAdaptor> implements ICellAdaptorDescriptor {

	private String  cellType;
	
	public CellAdaptorDescriptor() {
		super();
	
	}

	public CellAdaptorDescriptor(String label ,String cellType,
			Class<? extends ICellAdaptor> readerClass) {
		super(label, readerClass);
		this.cellType = cellType;
	}
	
	@Override
	public boolean init(IRegistry registry) {
		if (!super.init(registry))
			return false;
		if (registry!=null) {
			// When a registry is given, this overwrites any value set by the constructor, even
			// with null.
			cellType = registry.getAttribute("cellType");
		}
		if (clazz!=null) {
			// Example: with the attribute missing and a cell type annotated on the class, the
			// annotated value is used; a non-empty attribute always wins.
			cellType = Utils.isEmpty(cellType)?RegistryAnnotation.Access.annotationInfo(clazz, "cellType",cellType):cellType; 
	  	}
		return true;
	}

	@Override
	public String getCellType() {
		return cellType;
	}

	@Override
	public ICellAdaptorDescriptor.SingletonPreference getPreferences() {
		// Null when there are no preferences or they are not a singleton preference.
		return preferences instanceof ICellAdaptorDescriptor.SingletonPreference?(ICellAdaptorDescriptor.SingletonPreference)preferences:null;
	}



	
	
}
