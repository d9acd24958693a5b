/*
 * Configures a scripted reader as a preference cell: it stores the script text and the target cell
 * type, reports ScriptedCellReader as its serializer class in every case, and prepares the script
 * context with that script and its language. New instances get a default script from the
 * scriptedReader.js resource through the nested Instancer. A configuration cell type is registered
 * both as a dynamic child and as an additional type. The holder classes supply labels,
 * descriptions and help keys for the cell and its fields, and Controls lays out the editor.
 */
package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;
import de.brariro.toolkits.pattern.scripting.Scripting;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

/**
 * Points at the nested Annotation metadata and declares cells of
 * ScriptedCellReaderConfiguration.TYPE as dynamic children.
 */
@CellAnnotation(annotation = ScriptedCellReaderPreference.Annotation.class, dynamicChildren = ScriptedCellReaderPreference.ScriptedCellReaderConfiguration.TYPE)
public class ScriptedCellReaderPreference extends AbstractMultitonSerializerPreference implements IScriptContextProvider {


	public static final String TYPE = "reader.scripted"; //$NON-NLS-1$

	
	/**
	 * Script text run by ScriptedCellReader; the annotation links it to the properties field,
	 * which holds its script properties, the language among them.
	 */
	@FieldAnnotation(annotation = script.class,affectedBy="properties",properties="properties") //$NON-NLS-1$ //$NON-NLS-2$
	public String script;
	
	@FieldAnnotation(annotation = cellType.class)
	public String cellType;
	
	/**
	 * Every instance maps to ScriptedCellReader; the script and cellType fields configure that
	 * reader rather than choosing another class.
	 */
	@Override
	public Class<? extends ICellSerializer> getClazz() {
		return ScriptedCellReader.class;
	}

	
	@Override
	public String getCellType() {
		return cellType;
	}

	@Override
	public void provideToScriptContext(IScriptContextInterface context) {
		// The shared reader symbols and the class loader are set up first, then the script itself
		// is attached.
		ScriptedCellReader.provideToScriptContext(context);
		IPropertyModel model = this.getValueAsPropertyModel("properties"); //$NON-NLS-1$
		// The language comes from the "language" value of the properties model; when there is no
		// model the script is treated as "js".
		String language = model!=null ? model.getVal("language") : //$NON-NLS-1$
			"js"; //$NON-NLS-1$
		context.setScript(this.script, language);
	}

	
	/**
	 * Configuration cell type attached to this preference as a dynamic child; its instancer is
	 * registered under its own id without overrides.
	 */
	@CellAnnotation(annotation = ScriptedCellReaderConfiguration.Annotation.class)
	public static class ScriptedCellReaderConfiguration extends AbstractMultitonSerializerConfiguration {
		public static final String TYPE = "reader.configuration.scripted.cell"; //$NON-NLS-1$

		@RegistryAnnotation(annotation = Instancer.Annotation.class)
		public static class Instancer extends AbstractDefaultInstancer {
			static class Annotation {
				public static final String id = "de.brariro.instancer.reader.configuration.scripted.cell"; //$NON-NLS-1$ 
				public static final String cellType = ScriptedCellReaderConfiguration.TYPE;
			}
		}

		static class Annotation {

			public static final String id = "reader.configuration.scripted.cell"; //$NON-NLS-1$
			public static final String label = I18n.Serializer_ScriptedCellReaderConfiguration;
			public static final String description = I18n.Serializer_ScriptedCellReaderConfiguration_Description;
			public static final String iconId = I18n.Serializer_ScriptedCellReaderConfiguration_IconId;
			public static final String helpURL = I18n.Serializer_ScriptedCellReader_HelpURL;
			public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };
		}

	}
	
	/**
	 * Seeds each new preference with the default script after the default initialisation has run,
	 * so the loaded script is the one the instance starts with.
	 */
	@RegistryAnnotation(annotation = Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer {
		@Override
		protected void initOne(String instancerId, ICell instance, ICell passedSource) {
			super.initOne(instancerId, instance, passedSource);
			instance.setValue("script", Scripting.loadScriptFromResources( //$NON-NLS-1$
					ScriptedCellReaderPreference.class, "scriptedReader.js")); //$NON-NLS-1$
			}

		static class Annotation {
			public static final String id = "de.brariro.instancer.reader.scripted"; //$NON-NLS-1$ 
			public static final String cellType = ScriptedCellReaderPreference.TYPE;
		}
	}

	
	static class script {

		public static final String label = I18n.General_Script;
		public static final String description = I18n.General_Script_Description;
		public static final String helpURL = I18n.General_Script_Help;

	}


	static class cellType {

		public static final String label = I18n.General_SerializerCellType;
		public static final String description = I18n.General_SerializerCellType_Description;
	}


	static class Annotation {
		public static final String id = "reader.scripted"; //$NON-NLS-1$
		public static final String label = I18n.Serializer_ScriptedCellReader;
		public static final String description = I18n.Serializer_ScriptedCellReader_Description;
		public static final String iconId = I18n.Serializer_ScriptedCellReader_IconId;
		public static final String helpURL = I18n.Serializer_ScriptedCellReader_HelpURL;
		public static final Class<? extends IInstancer>[] instancer = new Class[] { ScriptedCellReaderPreference.Instancer.class };
		public static final Class<? extends ICell>[] additional = new Class[] { ScriptedCellReaderConfiguration.class };
	}
	
	/**
	 * Editor layout: section 2 adds text fields after the base content, and section 5 is replaced
	 * by the script editor.
	 */
	static class Controls extends AbstractMultitonSerializerPreference.Controls {

		public Controls(Class<? extends ICell> type) {
			super(type);
		}

		@Override
		protected void fillSection2() {
			super.fillSection2();
			tlk().addText(container(), new TextController(editor(), field("cellType")), tlk().ld(cols(), 524288, 0), //$NON-NLS-1$
					1048577);
			tlk().addText(container(), new TextController(editor(), field("formatType")), tlk().ld(cols(), 524288, 0), //$NON-NLS-1$
					1048577);
			
		}

		@Override
		protected void fillSection5() {
			// There is no super call, so the base section 5 content is replaced by a script editor
			// bound to both the script and the properties fields.
			fillScriptControls(container(), field("script"), field("properties"), tlk().ld(cols(), 4, 0, 524288, 0), //$NON-NLS-1$ //$NON-NLS-2$
					8388608);
		}
	}


	/**
	 * Returns a new Controls for this cell type on each call.
	 */
	public static ITlkControlProvider getControls()
	{
		return new Controls(ScriptedCellReaderPreference.class);
	}
	
	
}
