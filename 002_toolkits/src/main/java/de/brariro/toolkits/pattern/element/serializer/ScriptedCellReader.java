/*
 * Reads input into a new cell by running a configured script. run creates a cell of the
 * descriptor's cell type, sets it on the cover, picks the base cell from the mode and then calls
 * parse. parse runs the script body and, if the script defines one, its parse function on the
 * input stream. getPropertyModel assembles the parameters for each registry key, and the two
 * script-context hooks expose "thiz" as this class when a context is prepared and as the running
 * instance during execution.
 */
package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.general.GeneralToolkit;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryDescriptor;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;
import de.brariro.toolkits.pattern.scripting.IScripting;
import de.brariro.toolkits.pattern.scripting.ScriptProperties;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.utils.serializer.ParseException;

import java.io.InputStream;

@RegistryAnnotation(annotation = ScriptedCellReader.Annotation.class)
public class ScriptedCellReader extends AbstractCellReader {

	public static class Annotation {
		/**
		 * Ties the reader to ScriptedCellReaderPreference, whose Annotation also supplies this
		 * reader's label, description, icon and help keys.
		 */
		public static final Class<? extends ICell> multiton = ScriptedCellReaderPreference.class;
		public static final String id = "reader.scripted"; //$NON-NLS-1$
		public static final String label =  ScriptedCellReaderPreference.Annotation.label;
		public static final String description =  ScriptedCellReaderPreference.Annotation.description;
		public static final String iconId =  ScriptedCellReaderPreference.Annotation.iconId;
		public static final String helpURL =  ScriptedCellReaderPreference.Annotation.helpURL;
	}

	public static IPropertyModel getPropertyModel(IRegistryObject object, Object key) {
		PropertyModel model = new PropertyModel();
		// Key Preference.class yields only the script properties, Configuration.class or
		// Applicant.class only the scripted parameters, and null yields both groups.
		if (key == IRegistryObject.Configuration.class || key == IRegistryObject.Applicant.class || key == null) {
			IPropertyModel scripted = IRegistryDescriptor.ScriptedObject.getScriptedPropertyModel(object,  key);
			// When the script declares no property model, four generic parameters p0 to p3,
			// labelled P0 to P3, are offered instead.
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

	

	public ScriptedCellReader() {
		super();
	}

	public ScriptedCellReader(ISerializerDescriptor descriptor, String id, String version, String info, String encoding, String[][] queries,
			InputStream is) {
		super(descriptor, encoding, queries, getPropertyModel(descriptor, null), is);
	}

	@Override
	 public int isApplicable(String path, String kind, String encoding, ICellSerializer.IInputRequest inputRequest) {
		return scriptedIsApplicable(path, kind, encoding, inputRequest);
	}

	/**
	 * Static, so the preference can prepare a context without a reader instance; here thiz is the
	 * class, while initScripting binds it to the instance.
	 */
	public static void provideToScriptContext(IScriptContextProvider.IScriptContextInterface context) {
		AbstractCellReader.provideToScriptContext(context);
		context.addSymbol("thiz", ScriptedCellReader.class); //$NON-NLS-1$
		context.setLoader(GeneralToolkit.getClassLoader());
	}

	@Override
	public void initScripting(IScripting.IScriptInitInterface initScripting, boolean demo) {
		super.initScripting(initScripting, demo);
		initScripting.setSymbol("thiz", this); //$NON-NLS-1$
	}

	@Override
	public ICover run(IProgress pm, final ICell target, int mode) {
		// super.run executes first; then a new cell of the descriptor's cell type, or of a null
		// type when there is no descriptor, becomes the cover's cell.
		ICover cover = super.run(pm, target, mode);
		
		ISerializerDescriptor desc = (ISerializerDescriptor) getDescriptor();
		ICell cell = Elements.cells.newInstance(desc != null ? desc.getCellType() : null);
		cover.setCell(cell);
		
		// Mode 0 parses into the new cell and mode 2 into the passed target. Mode 1 returns null
		// without parsing, and any other mode parses with base left unchanged.
		if (mode == 0)
			this.base = cell;
		else if (mode == 2)
			this.base = target;
		else if (mode == 1)
			return null;

		// Any failure, including a rethrown parseException, becomes a parse message on the reader,
		// and the cover is still returned.
		try {
			parse(pm, in);
		} catch (Throwable e1) {
			addParseExceptionMessage(e1);
		}
		return cover;
	}

	protected void parse(IProgress pm, InputStream is) throws ParseException
	{
		// Order matters: the script body runs first so its functions exist, and a parseException
		// recorded during that run stops before parse is invoked; when assertScripting returns
		// null nothing happens.
		IScripting scripting = assertScripting();
		if (scripting != null)
		{
			scripting.run(pm);
			if (parseException!=null)
				throw parseException;	
			if (scripting.hasFunction("parse")) //$NON-NLS-1$
			{	scripting.invoke("parse",pm, is); //$NON-NLS-1$
				if (parseException!=null)
					throw parseException;	
			}
		}
		
		
	}
}
