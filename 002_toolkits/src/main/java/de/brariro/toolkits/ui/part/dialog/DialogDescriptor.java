/*
 * Registry entry that reads the cell types a dialog serves and builds dialog instances or control
 * providers from the registered class by reflection. Failures yield null rather than exceptions.
 */
package de.brariro.toolkits.ui.part.dialog;

import de.brariro.toolkits.pattern.registry.IRegistry;
import de.brariro.toolkits.pattern.registry.RegistryDescriptor;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Registry based descriptor for dialogs.
 * 
 */
public class DialogDescriptor extends RegistryDescriptor<ITlkDialog> {

	/**
	 * Null until init runs with a non-null registry.
	 */
	private String[] cellTypes;

	@Override
	public boolean init(IRegistry registry) {
		if (!super.init(registry))
			return false;

		if (registry != null) {
			String cellTypes = registry.getAttribute("cellTypes");
			// Split on commas without trimming: "a, b" gives "a" and " b". A missing attribute
			// gives an empty array.
			this.cellTypes = cellTypes != null ? cellTypes.split(",") : new String[] {};
		}
		return true;
	}


	public String[] getCellTypes() {
		return cellTypes;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ITlkDialog newInstance(ITlkPartContainer container, int style) {
		try {
			// The class needs a public (ITlkPartContainer, int) constructor; any failure is logged
			// and yields null.
			Constructor constructor = clazz.getConstructor(ITlkPartContainer.class, int.class);
			if(constructor==null)return null;
			ITlkDialog result = (ITlkDialog) constructor.newInstance(container, style);
			// The new dialog receives this descriptor as its information.
			if(result!=null) result.setInformation(this);
			return result;
		} catch (Throwable err) {
			SystemLog.error(err);
			return null;
		}
	}
	
	public ITlkControlProvider getControls(){
		try {
			// Looks for a public no-argument getControls; invoking it on null requires the method
			// to be static. Each caught reflection failure yields null.
			Method method = clazz!=null?clazz.getMethod("getControls", new Class<?>[]{}):null;
			if(method==null)return null;
			return (ITlkControlProvider)method.invoke(null, new Object[]{});
		} catch (SecurityException e) {
			return null;
		} catch (NoSuchMethodException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		} catch (IllegalAccessException e) {
			return null;
		} catch (InvocationTargetException e) {
			return null;
		}
	}
	

}
