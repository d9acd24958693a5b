package de.brariro.toolkits.pattern.registry;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.element.IElementListener;
import de.brariro.toolkits.pattern.general.IEnabled;
import de.brariro.toolkits.pattern.general.ISupports;
import de.brariro.toolkits.pattern.information.IGroupedInformation;
import de.brariro.toolkits.pattern.properties.IPropertyModelProvider;

/**
 * An object provided by a registry. The object may be configured by its
 * {@link Preference preferences} and their {@link Configuration
 * configurations}.
 * <p>
 * Objects may be enabled or disabled
 * <p>
 * 
 * @see Preference
 * @see Configuration
 * @see RegisteredObjects
 */
public interface IRegistryObject extends IGroupedInformation, IPropertyModelProvider, ISupports, IEnabled {

	/**
	 * An init interface
	 */
	public static interface Init extends IRegistryObject {
		/**
		 * Inits an object
		 * 
		 * @return true iff init was successfull
		 */
		public boolean init(IRegistry e);
	}

	/**
	 * Marker for applicant {@link IRegistryObject}s.
	 * 
	 * @see Preference
	 * 
	 * @see Configuration
	 */
	public static interface Applicant extends PropertyModelContext {

	}

	/**
	 * Marker for natively built {@link IRegistryObject}s.
	 * 
	 * @see Preference
	 * 
	 * @see Configuration
	 */
	public static interface NativeBuild extends PropertyModelContext {

	}

	/**
	 * An IRegistryObject brand
	 * 
	 */
	public static interface RegistryCell extends ICell, IPropertyModelProvider, IEnabled {

		/**
		 * Properties as rows of string arrays, the form DescriptorSet passes to the property
		 * model.
		 */
		public String[][] getProperties();

	}

	/**
	 * An IRegistryObject brand
	 * 
	 */
	public static interface PropertyModelContext {

	}

	/**
	 * A configuration of an object. The configuration is a child cell of the
	 * object's {@link Preference}.
	 * 
	 * @see Preference
	 */
	public static interface Configuration extends RegistryCell, IRegistryObject.PropertyModelContext {
		/**
		 * Only a Preference container counts. Any other container gives null.
		 */
		public default IRegistryObject.Preference getPreferences() {
			if (getCellContainer() instanceof IRegistryObject.Preference)
				return (IRegistryObject.Preference) getCellContainer();
			return null;
		}
	}

	/**
	 * A preference of an object.
	 * <p>
	 * 
	 * @see Configuration
	 */
	public static interface Preference extends RegistryCell, IRegistryObject, IRegistryObject.PropertyModelContext {

	}

	/**
	 * Marker with no members of its own.
	 */
	public static interface ImplementingPreference extends Preference {

	}

	/**
	 * Allows objects to be registered within a registry. The objects are bound as
	 * singleton.
	 * 
	 * @see Preference
	 */
	public static interface SingletonPreference extends Preference {

		public void sync(IRegistryObject sharedObject);

		public boolean matches(IRegistryObject sharedObject);

		/**
		 * Called when the object is initiated.
		 * <p>
		 * 
		 * @param registryObjectObject the registry object
		 * @return true iff init was successful
		 */

		public boolean init(IRegistryObject registryObjectObject);

		/**
		 * If implemented the preference instance act as object. A typical example is a
		 * singleton.
		 * 
		 */
		public IRegistryObject getRegistryObject();

	}

	/**
	 * Allows objects to be registered within a registry. The objects are bound as
	 * multiton.
	 * 
	 * @see IRegistryObject
	 */
	public static interface MultitonPreference extends IRegistryObject.Preference {

	}

	/**
	 * Returns the defined preferences.
	 * 
	 * @return A {@link Preference} or null
	 */
	public Preference getPreferences();

	/**
	 * Looks the name up among the preference's children, typed as Configuration. Without
	 * preferences the result is null.
	 */
	public default Configuration getConfiguration(String c) {
		Preference p = getPreferences();
		return p != null ? (p.getChild(c, Configuration.class)) : null;
	}

	/**
	 * Listeners are only added to bound preferences. Otherwise the call does nothing.
	 */
	public default void addPreferenceListener(IElementListener listener) {
		IRegistryObject.Preference pref = getPreferences();
		if (pref != null)
			if (pref.isBound())
				pref.addListener(listener);
	}

	/**
	 * Mirrors addPreferenceListener: unbound preferences are skipped.
	 */
	public default void removePreferenceListener(IElementListener listener) {
		IRegistryObject.Preference pref = getPreferences();
		if (pref != null)
			if (pref.isBound())
				pref.removeListener(listener);
	}

	/**
	 * Called when a preference has been modified. This allows to react on the
	 * changes made.
	 * 
	 * @param event
	 */
	public default void preferenceModified(IElementEvent event) {

	}

	public default String getCertificate() {
		return null;
	}

	/**
	 * By default the certification id is the object id. checkCertificate receives this value.
	 */
	public default String getCertificationId() {
		return getId();
	}

	public void setLicensed(Object licensed);

	public Object isLicensed();

}
