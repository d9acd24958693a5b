/*
 * Writes cells out by running a configured script: write runs the script body and then, if the
 * script defines one, calls its write function with the progress monitor, cover, root, element
 * list and mode. getPropertyModel builds the same per-key parameters as the scripted reader. The
 * script-context hooks expose "thiz" as this class when a context is prepared and as the running
 * instance during execution.
 */
package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.general.GeneralToolkit;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryDescriptor;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;
import de.brariro.toolkits.pattern.scripting.IScripting;
import de.brariro.toolkits.pattern.scripting.ScriptProperties;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.io.OutputStream;
import java.util.List;

public class ScriptedCellWriter extends AbstractCellWriter {

	/**
	 * Key Preference.class yields only the script properties, and Configuration.class or
	 * Applicant.class only the scripted parameters or the generic p0 to p3 fallback; null yields
	 * both groups.
	 */
	public static IPropertyModel getPropertyModel(IRegistryObject object, Object key) {
		PropertyModel model = new PropertyModel();
		if (key == IRegistryObject.Configuration.class || key == IRegistryObject.Applicant.class || key == null) {
			IPropertyModel scripted = IRegistryDescriptor.ScriptedObject.getScriptedPropertyModel(object, key);
			if (scripted!=null)
				model.add(scripted);
			else
			model.add("p0", "", null, null, new String[] { "P0" }).add("p1", "", null, null, new String[] { "P1" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			.add("p2", "", null, null, new String[] { "P2" }).add("p3", "", null, null, new String[] { "P3" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (key == IRegistryObject.Preference.class || key == null)
			model.add(ScriptProperties.getPropertyModel());
		return model;
	}

	

	public ScriptedCellWriter() {
		super();
	}

	/**
	 * id, version and info are not forwarded; the property model is built from the descriptor with
	 * a null key, so it holds both parameter groups.
	 */
	public ScriptedCellWriter(ISerializerDescriptor descriptor, String id, String version, String info, String encoding, String[][] queries,
			OutputStream out) {
		super(descriptor, encoding, queries, getPropertyModel(descriptor, null), out);
	}

	/**
	 * The shared symbols come from AbstractCellReader's setup; then thiz is bound to the writer
	 * class and the toolkit class loader is set.
	 */
	public static void provideToScriptContext(IScriptContextProvider.IScriptContextInterface context) {
		AbstractCellReader.provideToScriptContext(context);
		context.addSymbol("thiz", ScriptedCellWriter.class); //$NON-NLS-1$
		context.setLoader(GeneralToolkit.getClassLoader());
	}

	@Override
	public void initScripting(IScripting.IScriptInitInterface initScripting, boolean demo) {
		super.initScripting(initScripting, demo);
		initScripting.setSymbol("thiz", this); //$NON-NLS-1$
	}

	
	@Override
	public void write(IProgress pm, ICover cover, ICell root, List<ICell> elements, int mode) {
		// Nothing is written when assertScripting returns null or the script defines no write
		// function; the body runs first so that function exists before it is invoked.
		IScripting scripting = assertScripting();
		if (scripting != null) {
			scripting.run(pm);
			if (scripting.hasFunction("write")) //$NON-NLS-1$
				scripting.invoke("write", pm, cover,root, elements, mode); //$NON-NLS-1$
		}
	}
}
