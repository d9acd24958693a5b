/*
 * Describes the preference cell for a single built-in cell producer, in contrast to the multiton
 * variants. Its add and remove rules control the child cells: a default configuration can be added
 * while no cell type is set, and other types go through the supports check. Children whose version
 * value has its lowest bit set cannot be removed. The nested DefaultCellProducerConfiguration
 * names itself when created from a reference cell and shows a property tab folder in its editor.
 */
package de.brariro.toolkits.pattern.element.producer;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

/**
 * dynamicChildren and Annotation.additional both point to the default configuration type below.
 */
@CellAnnotation(annotation = SingletonCellProducerPreference.Annotation.class, dynamicChildren = SingletonCellProducerPreference.DefaultCellProducerConfiguration.TYPE)
public class SingletonCellProducerPreference extends AbstractSingletonCellProducerPreference {

	public static final String TYPE = "producer.builtin"; //$NON-NLS-1$

	static class Annotation {
		public static final String id = TYPE;
		public static final String label = I18n.General_CellProducer;
		public static final String description = I18n.General_CellProducer_Description;
		public static final String iconId = I18n.General_CellProducer_Reader_IconId;
		public static final String helpURL = I18n.General_CellProducer_HelpURL;

		public static final Class<? extends ICell>[] additional = new Class[] { DefaultCellProducerConfiguration.class };
	}

	/**
	 * With an empty cell type the default configuration is always accepted; anything else is
	 * decided by supports with the flag 4096, not by the inherited canBeAdded.
	 */
	@Override
	public boolean canBeAdded(String type) {
		if(Utils.isEmpty(getCellType())&&"producer.configuration.default".equals(type))
			return true;
		return super.supports(4096, type);
	}

	/**
	 * Example: version 3 gives 3&1 = 1, so removal is refused; version 2 gives 0 and the inherited
	 * check decides.
	 */
	@Override
	public boolean canBeRemoved(ICell cell) {
		// cells with the lowest version bit set are fixed
		if((cell.getValueAsInt("version")&1)!=0)
			return false;
		return super.canBeRemoved(cell);
	}

	/**
	 * Unlike the scripted and Java variants, this configuration extends the non-multiton base
	 * configuration.
	 */
	@CellAnnotation(annotation = DefaultCellProducerConfiguration.Annotation.class)
	public static class DefaultCellProducerConfiguration extends AbstractCellProducerConfiguration {

		public static final String TYPE = "producer.configuration.default"; //$NON-NLS-1$

		static class Annotation {
			public static final String id = TYPE;
			public static final String label = I18n.General_DefaultCellProducerConfiguration;
			public static final String description = I18n.General_DefaultCellProducerConfiguration_Description;
			public static final String iconId = I18n.General_DefaultCellProducerConfiguration_IconId;
			public static final String helpURL = I18n.General_DefaultCellProducerConfiguration_HelpURL;

			public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };
		}

		@RegistryAnnotation(annotation = Instancer.Annotation.class)
		public static class Instancer extends AbstractDefaultInstancer {

			static class Annotation {
				public static final String id = "de.brariro.instancer."+TYPE; //$NON-NLS-1$
				public static final String cellType = TYPE; //$NON-NLS-1$
			}
			
			/**
			 * Only a cell made from a reference cell is renamed to the localised configuration
			 * name; otherwise the default name stays.
			 */
			@Override
			protected void initOne(String instancerId, ICell cell, ICell cellReference) {
				super.initOne(instancerId, cell, cellReference);
				if(cellReference!=null)
					cell.setName(I18n.General_Configuration);
			}
		}


		/**
		 * Entry point for the editor UI of the default configuration.
		 */
		public static ITlkControlProvider getControls() {
			return new Controls(DefaultCellProducerConfiguration.class);
		}

		protected static class Controls  extends AbstractCellProducerConfiguration.Controls {
			public Controls(Class<? extends ICell> cellClass) {
				super(cellClass);
			}		

			/**
			 * After the inherited section 3, a property tab folder bound to the "properties" field
			 * is added.
			 */
			@Override
			protected void fillSection3() {
				super.fillSection3();
				fillPropertyTabFolder(container(), field("properties"), cols(), tlk().ld(cols(), 4, 0, 524288, 12), 8388608); //$NON-NLS-1$
			}
		}

	}

}
