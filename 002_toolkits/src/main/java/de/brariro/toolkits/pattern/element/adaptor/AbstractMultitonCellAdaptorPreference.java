/*
 * Base preference for adaptors that can exist more than once, each carrying child configuration
 * cells. Its Controls adds a table of ICellAdaptorDescriptor.Configuration children after the
 * inherited section 4. The nested configuration class reuses the singleton port configuration and
 * adds a properties tab folder after its section 2.
 */
package de.brariro.toolkits.pattern.element.adaptor;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.preferences.registry.AbstractMultitonDescriptorPreference;
import de.brariro.toolkits.pattern.preferences.registry.AbstractNonSingletonPreference;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

public  abstract class AbstractMultitonCellAdaptorPreference extends AbstractMultitonDescriptorPreference<ICellAdaptor> implements ICellAdaptorDescriptor.MultitonPreference{

	public AbstractMultitonCellAdaptorPreference() {
		super();

	}

	/**
	 * Passes ICellAdaptorDescriptor as the type argument to the inherited lookup.
	 */
	@Override
	public IPropertyModel getPropertyModel(ICell cell,Object source) {
		return super.getPropertyModel(cell,source,ICellAdaptorDescriptor.class);
	}	
 
	public static ITlkControlProvider getControls() {
		return new Controls(AbstractMultitonCellAdaptorPreference.class);
	}
	
	protected static class Controls extends AbstractNonSingletonPreference.Controls {

		public Controls(Class<? extends ICell> clazz) {
			super(clazz);
		}

		@Override
		protected void fillSection4() {
			super.fillSection4();
			fillChildTable(container(), ICellAdaptorDescriptor.Configuration.class, cols(),
					526592, I18n.General_CellAdaptorConfigurations,
					null, I18n.General_CellAdaptorConfigurations_Description, I18n.General_CellAdaptorConfigurations_HelpURL);
		}
	}

    
	/**
	 * Configuration child shown in the table above; it inherits the singleton port configuration
	 * and only changes its controls.
	 */
	protected static class AbstractMultitonCellAdaptorConfiguration extends AbstractSingletonCellAdaptorPreference.AbstractCellPortConfiguration {

		static class Controls extends AbstractSingletonCellAdaptorPreference.AbstractCellPortConfiguration.Controls {
			public Controls(Class<? extends ICell> clazz) {
				super(clazz);
			}
			@Override
			protected void fillSection2() {
				super.fillSection2();
				// The configuration's properties field is edited in its own tab folder, placed
				// after the inherited section 2 controls.
				fillPropertyTabFolder(container(), field("properties"), cols(), tlk().ld(cols(), 4, 0, 524288, 0), 8388608, I18n.General_Properties);
			}
		};

		public static ITlkControlProvider getControls() {
			return new Controls(AbstractMultitonCellAdaptorConfiguration.class);
		}
	}
	
}
