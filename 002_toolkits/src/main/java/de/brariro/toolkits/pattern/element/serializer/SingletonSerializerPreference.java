/*
 * Defines the preference cell for built-in serializers. It picks its icon by reader or writer
 * role, limits which child ids may be added, and blocks removal of cells whose version value has
 * its lowest bit set. Its nested DefaultSerializerConfiguration child holds a property folder and
 * a table of content cells. Content may be added to that child only when its preferences are a
 * serializer descriptor whose cell type allows the id.
 */
package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

/**
 * Singleton serializer configuration.
 */
@CellAnnotation(annotation = SingletonSerializerPreference.Annotation.class, dynamicChildren = SingletonSerializerPreference.DefaultSerializerConfiguration.TYPE)
public class SingletonSerializerPreference extends AbstractSingletonSerializerPreference {

	public static final String TYPE = "serializer.builtin";

	@Override
	public String getIconId() {
		// The icon follows isReader, so anything that is not a reader gets the writer icon.
		return isReader() ? I18n.General_Serializer_Reader_IconId : I18n.General_Serializer_Writer_IconId;
	}
	
	@Override
	public boolean canBeAdded(String id) {
		// With no cell type set, the default configuration id is accepted directly. Every other
		// id, and every id once a cell type is set, is decided by supports.
		if (Utils.isEmpty(getCellType()))
			if (DefaultSerializerConfiguration.TYPE.equals(id))
				return true;
		return supports(4096, id);
	}

	@Override
	public boolean canBeRemoved(ICell cell) {
		// A cell whose version value has its lowest bit set is never removable. For example,
		// version 3 (3 & 1 = 1) blocks removal, while version 2 passes on to the inherited check.
		return (cell.getValueAsInt("version") & 1) == 0
				&& super.canBeRemoved(cell);
	}

	/**
	 * The generic configuration cell.
	 */
	@CellAnnotation(annotation = DefaultSerializerConfiguration.Annotation.class, dynamicChildren = "any")
	public static class DefaultSerializerConfiguration extends AbstractSerializerConfiguration {

		/**
		 * Used both as the outer class's dynamicChildren id and as this Instancer's cellType.
		 */
		public static final String TYPE = "serializer.configuration.default";

		/**
		 * The Annotation.
		 */
		static class Annotation {
			public static final String id = TYPE;
			public static final String label = I18n.General_DefaultSerializerConfiguration;
			public static final String description = I18n.General_DefaultSerializerConfiguration_Description;
			public static final String iconId = I18n.General_DefaultSerializerConfiguration_IconId;
			public static final String helpURL = I18n.General_DefaultSerializerConfiguration_HelpURL;
			@SuppressWarnings("unchecked")
			public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };
		}

		/**
		 * The instancer.
		 */
		@RegistryAnnotation(annotation = Instancer.Annotation.class)
		public static class Instancer extends AbstractDefaultInstancer {

			@Override
			protected void initOne(String id, ICell cell, ICell target) {
				// Only cells created with a target get the localized configuration name; cells
				// created without one keep the name from the default initialisation.
				super.initOne(id, cell, target);
				if (target!=null)
					cell.setName(I18n.General_Configuration);
			}

			static class Annotation {
				public static final String id = "de.brariro.instancer." + TYPE;
				public static final String cellType = TYPE;
			}
		}

		/** Constructor. */
		public DefaultSerializerConfiguration() {
			super();
		}

		@Override
		public boolean canBeAdded(String id) {
			// When the preferences are a serializer descriptor, its cell type decides through
			// Elements.cells whether the id can be added. Any other preferences, including none,
			// reject every id.
			IRegistryObject.Preference pref = getPreferences();
			if (pref instanceof ISerializerDescriptor) {
				String cellType = ((ISerializerDescriptor) pref).getCellType();
				return Elements.cells.canBeDynamicallyAdded(cellType, id);
			}
			return false;
		}

		/**
		 * Get the cell controls provider.
		 * 
		 * @return The controls provider
		 */
		public static ITlkControlProvider getControls() {
			// Each call builds a new Controls instance filtered on the configuration class.
			return new Controls(DefaultSerializerConfiguration.class);
		}

		/**
		 * The controls.
		 */
		protected static class Controls extends AbstractSerializerConfiguration.Controls {

			/**
			 * Constructor.
			 * 
			 * @param filterClass
			 */
			public Controls(Class<? extends ICell> filterClass) {
				super(filterClass);
			}

			@Override
			protected void fillSection3() {
				// Keeps the inherited section 3 controls and adds a property tab folder bound to
				// the "properties" field.
				super.fillSection3();
				fillPropertyTabFolder(container(), field("properties"),
						cols(), tlk().ld(cols(), 4, 0, 524288, 12),
						1 << 23);
			}

			@Override
			protected void fillSection4() {
				// Does not call super, so section 4 shows only a table of ICell children labelled
				// as content.
				fillChildTable(container(), ICell.class,
						tlk().ld(cols(), 4, 0, 524288, 12), 1 << 23 | 1 << 25,
						I18n.General_Content);
			}

		}

	}

	/**
	 * The annotation.
	 */
	static class Annotation {
		public static final String id = TYPE;
		public static final String label = I18n.General_Serializer;
		public static final String description = I18n.General_Serializer_Description;
		/**
		 * Fixed to the reader icon for the type as a whole, while getIconId chooses per instance.
		 */
		public static final String iconId = I18n.General_Serializer_Reader_IconId;
		public static final String helpURL = I18n.General_Serializer_HelpURL;
		@SuppressWarnings("unchecked")
		public static final Class<? extends ICell>[] additional = new Class[] { DefaultSerializerConfiguration.class };
	}

}
