/*
 * Descriptor contract for adaptors: the cell type, plus two defaults that create adaptors through
 * the inherited newInstance taking parameter types and arguments. The marker interfaces combine
 * this contract with the registry's preference and configuration kinds.
 */
package de.brariro.toolkits.pattern.element.adaptor;

import de.brariro.toolkits.pattern.registry.IRegistryDescriptor;

public interface ICellAdaptorDescriptor extends IRegistryDescriptor<ICellAdaptor> {
	
	public String getCellType();
	
	@Override
	public default ICellAdaptor newInstance() {
		return newInstance(new Class[]{},new Object[]{});
	}
	
	public default ICellAdaptor newInstance(String id, String idFragment, String[][] idAttributes) {
		// The parameter types match the four-argument adaptor constructors, which receive this
		// descriptor first.
		return newInstance(new Class[]{ICellAdaptorDescriptor.class,String.class,String.class,String[][].class}, new Object[]{this,id,idFragment,idAttributes});
	}
	
	interface Preference extends ICellAdaptorDescriptor,IRegistryDescriptor.Preference<ICellAdaptor> {

	}
	
	interface SingletonPreference  extends ICellAdaptorDescriptor.Preference,ICellAdaptorDescriptor,IRegistryDescriptor.SingletonPreference<ICellAdaptor>{
			
	}

	interface MultitonPreference  extends ICellAdaptorDescriptor.Preference,ICellAdaptorDescriptor,IRegistryDescriptor.MultitonPreference<ICellAdaptor>{
		
	}
	
	interface Configuration extends IRegistryDescriptor.Configuration {

	}


	
}
