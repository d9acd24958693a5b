/*
 * Describes the preference cell for a script-driven producer: it stores the script text and the
 * type of cell the producer creates, and always names ScriptedCellProducer as the producer class.
 * The Instancer seeds each new cell's script from the bundled resource "scriptedProducer.js".
 * provideToScriptContext first lets ScriptedCellProducer register its symbols and class loader,
 * then sets the script in the language read from the "properties" model. A nested configuration
 * type is offered as a dynamic child, and Controls adds a text field for the cell type to the
 * inherited editor.
 */
package de.brariro.toolkits.pattern.element.producer;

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
 * dynamicChildren and Annotation.additional both refer to the nested configuration type.
 */
@CellAnnotation(annotation = ScriptedCellProducerPreference.Annotation.class, dynamicChildren = ScriptedCellProducerPreference.ScriptedCellProducerConfiguration.TYPE)
public class ScriptedCellProducerPreference extends AbstractMultitonCellProducerPreference implements IScriptContextProvider{

	/**
	 * Used as the annotation id and as the suffix and cellType of the instancer annotation.
	 */
	public static final String TYPE = "producer.scripted"; //$NON-NLS-1$

	static class Annotation {
		public static final String id = TYPE;
		public static final String label = I18n.General_ScriptedCellProducer;
		public static final String description = I18n.General_ScriptedCellProducer_Description;
		public static final String iconId = I18n.General_ScriptedCellProducer_IconId;
		public static final String helpURL = I18n.General_ScriptedCellProducer_HelpURL;

		/**
		 * Links the cell type to the Instancer that seeds its script.
		 */
		public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };

		public static final Class<? extends ICell>[] additional = new Class[] { ScriptedCellProducerConfiguration.class };
	}

	@RegistryAnnotation(annotation = Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer {

		static class Annotation {
			public static final String id = "de.brariro.instancer."+TYPE; //$NON-NLS-1$
			public static final String cellType = TYPE; //$NON-NLS-1$
		}

		/**
		 * The default initialisation runs first, then "script" is filled from
		 * "scriptedProducer.js" loaded relative to this class.
		 */
		@Override
		protected void initOne(String type, ICell cell, ICell template) {
			super.initOne(type, cell, template);
			cell.setValue("script", Scripting.loadScriptFromResources(ScriptedCellProducerPreference.class, "scriptedProducer.js")); //$NON-NLS-1$
		}
	}


	/**
	 * Label, description and help text for the script field, linked by FieldAnnotation.
	 */
	static class script {
		public static final String label = I18n.General_Script;
		public static final String description = I18n.General_Script_Description;
		public static final String helpURL = I18n.General_Script_Help;
	}

	static class cellType {
		public static final String label = I18n.General_CellProducerCellType;
		public static final String description = I18n.General_CellProducerCellType_Description;
	}

	/**
	 * Type of cell the producer creates; ScriptedCellProducer.run reads it from the descriptor's
	 * getCellType.
	 */
	public @FieldAnnotation(annotation=cellType.class) String cellType;
	/**
	 * The annotation marks the script as affected by the "properties" field and names that field
	 * as its properties source.
	 */
	public @FieldAnnotation(annotation = script.class, affectedBy = "properties", properties="properties") String script;

	/**
	 * The class is fixed; the behaviour differs only by the script this cell carries.
	 */
	@Override
	public Class<? extends ICellProducer> getClazz() {
		return ScriptedCellProducer.class;
	}

	@Override
	public String getCellType() {
		return cellType;
	}

	/**
	 * The static call on ScriptedCellProducer must come before setScript, so that "thiz" and the
	 * class loader are in place.
	 */
	@Override
	public void provideToScriptContext(IScriptContextInterface context) {
		ScriptedCellProducer.provideToScriptContext(context);
		IPropertyModel pm = getValueAsPropertyModel("properties");
		// Without a properties model the language falls back to "js"; with one, its "language"
		// entry is used as given, so an entry of "java" passes "java".
		String language= pm!=null ? pm.getVal("language") : "js";
		context.setScript(script,language);
	}


	/**
	 * Configuration cell listed as a dynamic child; its Instancer only carries the registry id and
	 * cell type.
	 */
	@CellAnnotation(annotation = ScriptedCellProducerConfiguration.Annotation.class)
	public static class ScriptedCellProducerConfiguration extends AbstractMultitonCellProducerConfiguration {

		public static final String TYPE = "producer.configuration.scripted.cell"; //$NON-NLS-1$

		@RegistryAnnotation(annotation = Instancer.Annotation.class)
		public static class Instancer extends AbstractDefaultInstancer {

			static class Annotation {
				public static final String id = "de.brariro.instancer."+TYPE; //$NON-NLS-1$
				public static final String cellType = TYPE; //$NON-NLS-1$
			}
		}

		static class Annotation {
			public static final String id = TYPE;
			public static final String label = I18n.General_ScriptedCellProducerConfiguration;
			public static final String description = I18n.General_ScriptedCellProducerConfiguration_Description;
			public static final String iconId = I18n.General_ScriptedCellProducerConfiguration_IconId;
			/**
			 * The help link reuses the producer's own help entry.
			 */
			public static final String helpURL = I18n.General_ScriptedCellProducer_HelpURL;

			public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };
		}
	}


	/**
	 * Entry point for the editor UI of this preference type.
	 */
	public static ITlkControlProvider getControls() {
		return new Controls(ScriptedCellProducerPreference.class);
	}


	/**
	 * Only section 2 is extended: after the inherited fields, a text field for cellType is added.
	 */
	static class Controls extends AbstractMultitonCellProducerPreference.Controls {

		public Controls(Class<? extends ICell> cellClass) {
			super(cellClass);
		}

		@Override
		protected void fillSection2() {
			super.fillSection2();
			tlk().addText(container(), new TextController(editor(),field("cellType")), tlk().ld(cols(),524288,0), 1048577); //$NON-NLS-1$

		}

	}

}
