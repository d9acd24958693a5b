/*
 * Defines the preference cell for a scripted cell writer. getClazz always names ScriptedCellWriter
 * as the serializer class, and getCellType reports the edited cellType field. When a script
 * context is prepared, ScriptedCellWriter sets up the context first, and then this cell's script
 * is set with a language read from its "properties" model. The nested Instancer fills each new
 * cell with a script loaded from the "scriptedWriter.js" resource. The annotations link the cell
 * to that instancer and to the configuration child type, and Controls adds the editing fields.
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
 * Scripted cell writer configuration.
 */
@CellAnnotation(annotation = ScriptedCellWriterPreference.Annotation.class, dynamicChildren = ScriptedCellWriterPreference.ScriptedCellWriterConfiguration.TYPE)
public class ScriptedCellWriterPreference extends
		AbstractMultitonSerializerPreference implements IScriptContextProvider {

	/**
	 * Also the suffix of the instancer id below, giving "de.brariro.instancer.writer.scripted", so
	 * renaming it changes both ids.
	 */
	public static final String TYPE = "writer.scripted";

	/**
	 * The cell type.
	 */
	@FieldAnnotation(annotation = cellType.class)
	public String cellType;

	/**
	 * The script source code.
	 */
	@FieldAnnotation(annotation = script.class, affectedBy = "properties", properties = "properties")
	public String script;

	/**
	 * Returns ScriptedCellWriter whatever the field values are, so every cell of this type
	 * configures the same serializer class.
	 */
	@Override
	public Class<? extends ICellSerializer> getClazz() {
		return ScriptedCellWriter.class;
	}
	
	/**
	 * Returns the cellType field exactly as edited, so it is null until a value is set.
	 */
	@Override
	public String getCellType() {
		return cellType;
	}

	/**
	 * Provides the script and its language to the script context.
	 */
	@Override
	public void provideToScriptContext(IScriptContextInterface context) {
		// ScriptedCellWriter's own context setup runs first, and only then is this cell's script
		// placed on the same context.
		ScriptedCellWriter.provideToScriptContext(context);
		// If there is no "properties" model, the language falls back to "js". If the model exists,
		// whatever getVal returns for "language" is passed on unchanged.
		IPropertyModel model = getValueAsPropertyModel("properties");
		String language = model != null ? model.getVal("language") : "js";
		context.setScript(script, language);
	}

	/**
	 * Get the cell controls provider.
	 * 
	 * @return The controls provider
	 */
	public static ITlkControlProvider getControls() {
		// Each call builds a new Controls instance filtered on this preference class.
		return new Controls(ScriptedCellWriterPreference.class);
	}

	/**
	 * The configuration cell.
	 */
	@CellAnnotation(annotation = ScriptedCellWriterConfiguration.Annotation.class)
	public static class ScriptedCellWriterConfiguration extends
			AbstractMultitonSerializerConfiguration {

		/**
		 * The outer class's dynamicChildren and this instancer's id
		 * ("de.brariro.instancer.Writer.configuration.scripted.cell") both derive from this value.
		 */
		public static final String TYPE = "Writer.configuration.scripted.cell";

		/**
		 * The Annotation.
		 */
		static class Annotation {
			public static final String id = TYPE;
			public static final String label = I18n.Serializer_ScriptedCellWriterConfiguration;
			public static final String description = I18n.Serializer_ScriptedCellWriterConfiguration_Description;
			public static final String iconId = I18n.Serializer_ScriptedCellWriterConfiguration_IconId;
			public static final String helpURL = I18n.Serializer_ScriptedCellWriter_HelpURL;
			/**
			 * Makes the nested configuration Instancer the one that creates configuration cells.
			 */
			@SuppressWarnings("unchecked")
			public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };
		}

		/**
		 * The instancer.
		 */
		@RegistryAnnotation(annotation = Instancer.Annotation.class)
		public static class Instancer extends AbstractDefaultInstancer {

			static class Annotation {
				public static final String id = "de.brariro.instancer." + TYPE;
				public static final String cellType = TYPE;
			}
		}

	}

	/**
	 * The controls.
	 */
	static class Controls extends AbstractMultitonSerializerPreference.Controls {

		/**
		 * Constructor.
		 * 
		 * @param filterClass
		 */
		public Controls(Class<? extends ICell> filterClass) {
			super(filterClass);
		}

		@Override
		protected void fillSection2() {
			// Keeps the inherited section 2 controls and appends two text fields. The first is
			// bound to the field named by the cellType annotation class's simple name, which is
			// "cellType". The second is bound to "formatType".
			super.fillSection2();
			tlk().addText(
					container(),
					new TextController(editor(), field(cellType.class.getSimpleName())),
					tlk().ld(cols(), 524288, 0), 1 | 1<<20);
			tlk().addText(
					container(),
					new TextController(editor(), field("formatType")),
					tlk().ld(cols(), 524288, 0), 1 | 1<<20);
		}

		@Override
		protected void fillSection5() {
			// Does not call super, so section 5 holds only the script editor. It is bound to the
			// script field and to the "properties" field, which provideToScriptContext reads for
			// the language.
			fillScriptControls(container(), field("script"), field("properties"), tlk().ld(cols(), 4, 0, 524288, 0), 8388608);
		}
	}

	/**
	 * The script annotation.
	 */
	static class script {

		/**
		 * Label, description and help texts for the script field, found through the script field's
		 * FieldAnnotation.
		 */
		public static final String label = I18n.General_Script;
		public static final String description = I18n.General_Script_Description;
		public static final String helpURL = I18n.General_Script_Help;
	}

	/**
	 * The cell type annotation.
	 */
	static class cellType {

		/**
		 * Label and description for the cellType field, found through that field's
		 * FieldAnnotation.
		 */
		public static final String label = I18n.General_SerializerCellType;
		public static final String description = I18n.General_SerializerCellType_Description;
	}

	/**
	 * The instancer.
	 */
	@RegistryAnnotation(annotation = ScriptedCellWriterPreference.Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer {

		@Override
		protected void initOne(String id, ICell cell, ICell target) {
			// After the default initialisation, the script value is replaced with
			// "scriptedWriter.js", loaded by Scripting from resources relative to this preference
			// class. Every new cell therefore starts from that script.
			super.initOne(id, cell, target);
			cell.setValue("script",
					Scripting.loadScriptFromResources(
							ScriptedCellWriterPreference.class, "scriptedWriter.js"));
		}

		static class Annotation {
			public static final String id = "de.brariro.instancer."
					+ ScriptedCellWriterPreference.TYPE;
			public static final String cellType = ScriptedCellWriterPreference.TYPE;
		}
	}

	/**
	 * The annotation.
	 */
	static class Annotation {
		/**
		 * Uses the same TYPE value that the Instancer below declares as its cellType.
		 */
		public static final String id = ScriptedCellWriterPreference.TYPE;
		public static final String label = I18n.Serializer_ScriptedCellWriter;
		public static final String description = I18n.Serializer_ScriptedCellWriter_Description;
		public static final String iconId = I18n.Serializer_ScriptedCellWriter_IconId;
		public static final String helpURL = I18n.Serializer_ScriptedCellWriter_HelpURL;
		@SuppressWarnings("unchecked")
		public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };
		/**
		 * Lists the configuration cell class as an additional cell type, alongside the
		 * dynamicChildren TYPE given in the class annotation.
		 */
		@SuppressWarnings("unchecked")
		public static final Class<? extends ICell>[] additional = new Class[] { ScriptedCellWriterConfiguration.class };
	}

}
