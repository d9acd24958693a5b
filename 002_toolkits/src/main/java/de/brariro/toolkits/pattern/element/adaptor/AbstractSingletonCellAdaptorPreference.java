/*
 * Preference for adaptors that exist once, wrapping a registry object. getCellType and newInstance
 * forward to that object when it is an ICellAdaptorDescriptor and return null otherwise, so
 * callers must handle null. Controls adds a read-only cell type label to section 2 and a
 * nativeBuild property editor inside an expandable to section 4. It also adds a table of
 * configuration children to section 5.
 */
package de.brariro.toolkits.pattern.element.adaptor;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.preferences.registry.AbstractPreferenceConfiguration;
import de.brariro.toolkits.pattern.preferences.registry.AbstractSingletonDescriptorPreference;
import de.brariro.toolkits.pattern.preferences.registry.AbstractSingletonPreference;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.base.ExpandableController;
import de.brariro.toolkits.ui.controller.base.LabelController;
import de.brariro.toolkits.ui.controller.source.CellValueSource;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

public class AbstractSingletonCellAdaptorPreference  extends AbstractSingletonDescriptorPreference<ICellAdaptor> implements ICellAdaptorDescriptor.SingletonPreference{

	@Override
	public boolean init(IRegistryObject registryObject) {
		return super.init(registryObject);
	}
	@Override
	public String getCellType() {
		// Any other registry object, including null, gives null.
		if (registryObject instanceof ICellAdaptorDescriptor)
			return ((ICellAdaptorDescriptor)registryObject).getCellType();
		else
			return null;
	}
	@Override
	public ICellAdaptor newInstance(String id, String idFragment, String[][] idAttributes) {
		// The id, fragment and attributes are passed through unchanged, and the descriptor builds
		// the adaptor.
		if (registryObject instanceof ICellAdaptorDescriptor)
			return ((ICellAdaptorDescriptor)registryObject).newInstance(id, idFragment, idAttributes);
		else
			return null;
	}
	
	public static ITlkControlProvider getControls() {
		return new Controls(AbstractSingletonCellAdaptorPreference.class);
	}

	static class Controls extends AbstractSingletonPreference.Controls {
		
		IController nativeBuild;
		
		public Controls(Class<? extends ICell> clazz) {
			super(clazz);
		}
		@Override
		protected void fillSection2() {
			super.fillSection2();
			// The label reads its text through a value source named getCellType, the method above,
			// so it shows the wrapped descriptor's cell type.
			tlk().addLabel(container(), new LabelController(editor(),new CellValueSource("getCellType")), cols(), 1, new String[]{I18n.General_CellAdaptorCellType,null,I18n.General_CellAdaptorCellType_Description});
		}
		
		@Override
		protected void fillSection4() {
			super.fillSection4();
			// The expandable and the property tab folder are both bound to the nativeBuild field.
			// The folder is created inside the expandable that addExpandable returns.
			fillPropertyTabFolder(tlk().addExpandable(container(), new ExpandableController(editor(),field("nativeBuild"),false), 1, tlk().ld(cols(), 4, 0), 0), field("nativeBuild"), cols(), 1, 0);
		}
		
		@Override
		protected void fillSection5() {
			super.fillSection5();
			fillChildTable(container(), ICellAdaptorDescriptor.Configuration.class, tlk().ld(cols(), 4, 0, 524288, 0), 8390656, I18n.General_SerializerConfigurations, null,
					I18n.General_SerializerConfigurations_Description, I18n.General_SerializerConfigurations_HelpURL);
		}
	}
	
	
	
	
	/**
	 * Base for configuration cells. It adds no state, and its Controls adds nothing to the
	 * inherited controls; the multiton configuration extends it.
	 */
	public static class AbstractCellPortConfiguration  extends AbstractPreferenceConfiguration implements ICellAdaptorDescriptor.Configuration{

		protected static class Controls extends AbstractPreferenceConfiguration.Controls {
	
			public Controls(Class<? extends ICell> clazz) {
				super(clazz);
	
			}
	
		}
	
	}
	
	
}
