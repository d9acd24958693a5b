/*
 * Preference for reader adaptors that adds a serializer choice to the multiton adaptor preference.
 * The serializer field holds the chosen serializer. The nested Controls adds a group in section 3
 * with two selectors bound to that same field, one for the serializer and one for its
 * configuration. Both selectors are fed from one content list taken from the registered
 * serializers.
 */
package de.brariro.toolkits.pattern.element.adaptor;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.IRegisteredObjects;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.controls.ITlkGroup;

public abstract  class AbstractCellReaderAdaptorPreference extends AbstractMultitonCellAdaptorPreference {

	public AbstractCellReaderAdaptorPreference() {
		super();
	}
	
	
	/**
	 * Holds the label, description and help link that the field annotation below attaches to the
	 * serializer field; its lowercase name matches that field.
	 */
	static class serializer {
		static public final String label = I18n.General_Serializer_Reader;
		static public final String description = I18n.General_Serializer_Reader_Description;
		static public final String helpURL =   I18n.General_Serializer_Reader_HelpURL;
	}
	
	@FieldAnnotation(annotation= serializer.class)
	public String serializer;

	
	@Override
	public IPropertyModel getPropertyModel(ICell cell,Object source) {
		return super.getPropertyModel(cell,source,ICellAdaptorDescriptor.class);
	}	
	
	
	/**
	 * Static, so it hides the parent's getControls rather than overriding it; the controls are
	 * built for this class.
	 */
	public static ITlkControlProvider getControls() {
		return new Controls(AbstractCellReaderAdaptorPreference.class);
	}
	
	protected static class Controls extends AbstractMultitonCellAdaptorPreference.Controls {

		public Controls(Class<? extends ICell> clazz) {
			super(clazz);
		}

		
		@Override
		protected void fillSection3() {
			super.fillSection3();
			// The content list is read once and shared by both selectors, so they offer the same
			// entries.
			IRegisteredObjects.ContentInformation content = Elements.serializers.select(I18n.General_None, true,
					null,null,null);
			ITlkGroup group = tlk().addGroup(container(), null, tlk().lt(2, 10), cols(), 0, I18n.General_Serializer, null,
					I18n.General_Serializer_Description, I18n.General_Serializer_HelpURL);

			fillInformationSelector(group,
										fieldSource("serializer"),
										2, 1,
										content,
										I18n.General_Serializer_NoSerializer, null,
										defaultOnEdit, defaultOnClear, I18n.General_Serializer_Reader, null,
										I18n.General_Serializer_Reader_Description,
										I18n.General_Serializer_Reader_HelpURL);
			// When the configuration selector changes, the preference for the selected value is
			// fetched from the shared content and then the toolkit layout is reflowed.
			fillInformationConfigurationSelector(group, fieldSource("serializer"), 2, 1, content,
					I18n.General_SerializerConfigurations_NoConfig, (c, e, cell, text) -> {
					getSelectorPreference(c.getValueAsString(), content, null);
					tlk().reflow();
			}, defaultOnEdit, defaultOnClear, I18n.General_SerializerConfiguration, null,
					I18n.General_SerializerConfiguration_Description,
					I18n.General_SerializerConfiguration_HelpURL);

		}
		
	}
	
}
