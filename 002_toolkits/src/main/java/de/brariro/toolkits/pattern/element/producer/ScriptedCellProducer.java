/*
 * Cell producer whose work is done by a script. getPropertyModel builds the properties a registry
 * object gets, chosen by kind. provideToScriptContext registers the class as "thiz" and the
 * toolkit class loader, and initScripting later binds "thiz" to the running instance. run lets the
 * base class build a cover, attaches a new cell of the descriptor's cell type and sets the base by
 * mode. parse ignores its stream and runs the script.
 */
package de.brariro.toolkits.pattern.element.producer;

import de.brariro.toolkits.general.GeneralToolkit;
import de.brariro.toolkits.pattern.element.Elements;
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
import de.brariro.toolkits.utils.serializer.ParseException;

import java.io.InputStream;
import java.util.List;

public class ScriptedCellProducer extends AbstractCellProducer {

	public ScriptedCellProducer() {

	}

	public ScriptedCellProducer(ICellProducerDescriptor descriptor, String id, String script, String[][] values, List<ICell> used) {
		super(descriptor, id, script, values, getPropertyModel(descriptor, null));
	}

	/**
	 * kind picks the parts: Configuration or Applicant get the scripted part, Preference gets
	 * ScriptProperties, and null gets both; any other kind yields an empty model.
	 */
	public static IPropertyModel getPropertyModel(IRegistryObject object, Object kind) {
		PropertyModel model = new PropertyModel();
		if (kind == IRegistryObject.Configuration.class || kind == IRegistryObject.Applicant.class || kind == null) {

			IPropertyModel m = IRegistryDescriptor.ScriptedObject.getScriptedPropertyModel(object, kind);
			// When the object offers no scripted model, four placeholder entries p0 to p3 with
			// empty values are added instead.
			if (m != null)
				model.add(m);
			else
				model.add("p0","",null,null,new String[]{"P0"}).add("p1","",null,null,new String[]{"P1"}).add("p2","",null,null,new String[]{"P2"}).add("p3","",null,null,new String[]{"P3"});
		}
		if (kind == IRegistryObject.Preference.class || kind == null) {
			model.add(ScriptProperties.getPropertyModel());
		}
		return model;
	}

	/**
	 * Static, so it runs before any instance exists; "thiz" is the class here and the instance
	 * once initScripting runs.
	 */
	public static void provideToScriptContext(IScriptContextProvider.IScriptContextInterface context) {
		AbstractCellProducer.provideToScriptContext(context);
		context.addSymbol("thiz", ScriptedCellProducer.class);
		context.setLoader(GeneralToolkit.getClassLoader());

	}

	@Override
	public void initScripting(IScripting.IScriptInitInterface scope, boolean complete) {
		super.initScripting(scope, complete);
		scope.setSymbol("thiz", this); //$NON-NLS-1$
	}

	/**
	 * With no descriptor the cell type is null, and that null is passed to
	 * Elements.cells.newInstance.
	 */
	@Override
	public ICover run(IProgress progress, ICell base,int mode) {
		ICover cover = super.run(progress, base,mode);
		ICellProducerDescriptor descriptor = (ICellProducerDescriptor) getDescriptor();
		String cellType = descriptor != null ? descriptor.getCellType() : null;
		ICell cell = Elements.cells.newInstance(cellType);
		cover.setCell(cell);

		// mode 0: the new cell becomes the base, 2: the given base is kept, 1: no cover
		if(mode== 0)
			this.base = cell;
		else if(mode== 2)
			this.base = base;
		else if(mode== 1)
			return null;

		return cover;
	}

	/**
	 * The input stream is not read; if assertScripting returns null, nothing runs.
	 */
	protected void parse(IProgress progress, InputStream is) throws ParseException {
		IScripting scripting = assertScripting();
		if (scripting != null)
			scripting.run(progress);
	}

}
