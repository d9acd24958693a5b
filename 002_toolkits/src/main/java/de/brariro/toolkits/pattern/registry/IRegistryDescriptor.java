/*
 * Defines registry descriptors that create instances of their managed class by reflection, plus
 * the DescriptedObject mixin, whose default methods answer identity, preference, configuration,
 * enablement and property queries through the DescriptorSet returned by getDescriptorSet(). A
 * DescriptorSet binds a descriptor, its preference, an optional named configuration and a property
 * model: construction seeds the model's defaults from the preference and overlays the
 * configuration's properties, and update detects change by comparing those arrays by reference.
 * ScriptedObject adds scripting: a script-built property model cached on the preference, and a
 * lazily created IScripting held in the DescriptorSet.
 */
package de.brariro.toolkits.pattern.registry;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.general.IEnabled;
import de.brariro.toolkits.pattern.general.ISupports;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;
import de.brariro.toolkits.pattern.scripting.IScripting;
import de.brariro.toolkits.pattern.scripting.ScriptProperties;
import de.brariro.toolkits.pattern.scripting.Scripting;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.lang.reflect.Method;

/**
 * General Descriptor for Registry entries. It represents a Descriptor with a
 * Class whose instances it creates.
 * <p>
 * Descriptors can be extended at preference level by {@link Configuration}s.
 * Configurations do also provide accessible {@link IPropertyModel properties}
 * for further configuration.
 * 
 * 
 * @see PluginCell
 * 
 * @param <E> Instances the Descriptor manages
 */
public interface IRegistryDescriptor<E> extends IRegistryObject {

	public static interface DescriptedObject extends IRegistryObject.PropertyModelContext, ISupports.Static, IEnabled {

		public class DescriptorSet {
			private IRegistryDescriptor descriptor;
			private IRegistryDescriptor.Preference preferences;
			private IRegistryDescriptor.Configuration configuration;
			private IPropertyModel propertyModel;
			/**
			 * The array last passed to setDefaults; update compares it by reference with the
			 * preference's current array.
			 */
			private String[][] defaultProperties;
			private String[][] properties;
			private IScripting scripting;

			/**
			 * A configuration name is looked up on the descriptor, so it needs a non-null
			 * descriptor. Defaults and totals are written only into a caller-supplied model; the
			 * fallback PropertyModel created for a null model receives neither.
			 */
			public DescriptorSet(IRegistryDescriptor descriptor, String configurationName, String[][] properties, IPropertyModel model) {
				this.descriptor = descriptor;
				if (descriptor != null)
					preferences = (de.brariro.toolkits.pattern.registry.IRegistryDescriptor.Preference) descriptor.getPreferences();
				propertyModel = model;
				if (propertyModel == null)
					propertyModel = new PropertyModel();
				if (preferences != null && model != null) {
					defaultProperties = preferences.getProperties();
					model.setDefaults(defaultProperties);
				}
				if (configurationName != null) {
					configuration = (IRegistryDescriptor.Configuration) descriptor.getConfiguration(configurationName);
					// The configuration's own properties replace the properties argument; without
					// them the argument is kept.
					if (configuration != null && configuration.getProperties() != null)
						properties = configuration.getProperties();
				}

				this.properties = properties;
				if (this.properties != null && model != null)
					model.setTotal(properties);

			}

			/**
			 * Generates update for propertyModel on behalf of changes of any model relevant
			 * element.
			 * 
			 * @param configurationName Name of current configuration
			 * @param properties        Properties of current configuration
			 * @return 0 if there is no need to change the model, -1 otherwise
			 */
			public int update(String configurationName, String[][] properties) {
				// Uses reference comparison, so a preference that returns a new array with
				// identical content still counts as a change.
				if (preferences != null)
					if (defaultProperties != preferences.getProperties())
						return -1;
				// Example: a set built for configuration "a" and updated with "b" returns -1;
				// passing null matches only when no configuration is held.
				if (!Utils.equals(configurationName, configuration != null ? configuration.getName() : null))
					return -1;
				// Substitutes the configuration's properties the same way the constructor does, so
				// the reference check compares like with like.
				if (configuration != null && configuration.getProperties() != null)
					properties = configuration.getProperties();
				if (this.properties != properties)
					return -1;
				return 0;
			}

			/**
			 * A null name leaves the current configuration untouched, while an unknown name sets
			 * it to null and leaves the model's values as they were. The properties field is not
			 * reassigned, so a later update compares against the array stored by the constructor.
			 */
			public void setConfiguration(String configurationName) {
				if (configurationName != null) {
					configuration = (IRegistryDescriptor.Configuration) descriptor.getConfiguration(configurationName);
					if (configuration != null && configuration.getProperties() != null) {
						String[][] properties = configuration.getProperties();
						if (properties != null && propertyModel != null)
							propertyModel.setTotal(properties);
					}
				}
			}

		}

		public default IRegistryDescriptor getDescriptor() {
			DescriptorSet ds = getDescriptorSet();
			return ds != null ? ds.descriptor : null;
		}

		public default String getLabel() {
			DescriptorSet ds = getDescriptorSet();
			return ds != null && ds.descriptor != null ? ds.descriptor.getLabel() : null;
		}

		/**
		 * Combines the descriptor id and the current configuration name into a fragment URI.
		 */
		public default String getUri() {
			getDescriptorSet();
			return IElement.getFragmentUri(getId(), getConfigurationName());

		}

		public default String getId() {
			DescriptorSet ds = getDescriptorSet();
			return ds != null && ds.descriptor != null ? ds.descriptor.getId() : null;
		}

		public default String getConfigurationName() {
			DescriptorSet ds = getDescriptorSet();
			return ds != null && ds.configuration != null ? ds.configuration.getName() : null;
		}

		public default IRegistryDescriptor.Preference getPreferences() {
			DescriptorSet ds = getDescriptorSet();
			return ds != null ? ds.preferences : null;
		}

		/**
		 * A null clazz skips the type test; otherwise the test is delegated to the preference's
		 * isInstance with clazz.
		 */
		public default <T extends IRegistryDescriptor.Preference> T getPreferences(Class<T> clazz) {
			DescriptorSet ds = getDescriptorSet();
			return ds != null && ds.preferences != null && (clazz == null || ds.preferences.isInstance(clazz)) ? (T) ds.preferences : null;
		}

		public default IRegistryDescriptor.Configuration getConfiguration() {
			DescriptorSet ds = getDescriptorSet();
			return ds != null ? ds.configuration : null;
		}

		public default <T extends IRegistryDescriptor.Configuration> T getConfiguration(Class<T> clazz) {
			DescriptorSet ds = getDescriptorSet();
			return ds != null && ds.configuration != null && (clazz == null || ds.configuration.isInstance(clazz)) ? (T) ds.configuration : null;
		}

		public default void setConfiguration(String name) {
			DescriptorSet ds = getDescriptorSet();
			if (ds != null)
				ds.setConfiguration(name);
		}

		@Override
		public default boolean isEnabled() {
			DescriptorSet ds = getDescriptorSet();
			// With no set or no preference the object counts as enabled.
			return ds != null && ds.preferences != null ? ds.preferences.isEnabled() : true;
		}

		/**
		 * Ignores both arguments and returns a new PropertyModel on every call.
		 */
		public static IPropertyModel getPropertyModel(IRegistryObject registryObject, Object from) {
			return new PropertyModel();
		}

		/**
		 * Supplied by implementors; every default method here checks the result for null before
		 * using it.
		 */
		public DescriptorSet getDescriptorSet();

		public default <T> T getTypedProperty(String p, Class<T> t) {
			DescriptorSet ds = getDescriptorSet();
			return ds != null && ds.propertyModel != null ? ds.propertyModel.<T>getTyped(p, t) : null;
		}

		public default Object getTypedProperty(String p) {
			DescriptorSet ds = getDescriptorSet();
			return ds != null && ds.propertyModel != null ? ds.propertyModel.getTyped(p) : null;
		}

		public default String getProperty(String p) {
			DescriptorSet ds = getDescriptorSet();
			return ds != null && ds.propertyModel != null ? ds.propertyModel.getVal(p) : null;
		}

		public default boolean isPropertyDefault(String p) {
			DescriptorSet ds = getDescriptorSet();
			// Without a set or model every property counts as default.
			return ds != null && ds.propertyModel != null ? ds.propertyModel.isDefault(p) : true;
		}

		public default IPropertyModel getProperties() {
			DescriptorSet ds = getDescriptorSet();
			return ds != null ? ds.propertyModel : null;
		}

		public default Object isLicensed() {
			DescriptorSet ds = getDescriptorSet();
			return ds != null && ds.descriptor != null ? ds.descriptor.isLicensed() : null;
		}
	}

	/**
	 * Returns Type of Class objects the Descriptor does manage
	 */
	public Class<? extends E> getClazz();

	/**
	 * getMethod finds public methods, inherited ones included, and invoke receives a null target,
	 * so only static methods can succeed. A null class, a missing method or any throwable from the
	 * lookup or the call yields dval.
	 */
	default public <T> T invokeClassMethod(String name, Class<?>[] parms, Object[] objs, T dval) {
		try {
			Class clazz = getClazz();
			Method md = clazz != null ? clazz.getMethod(name, parms) : null;
			return md == null ? dval : (T) md.invoke(null, objs);
		} catch (Throwable e) {
		}
		return dval;
	}

	/**
	 * getDeclaredConstructor only sees constructors declared by the class itself; failures are
	 * logged and null is returned.
	 */
	public default E newInstance(Class<?>[] parms, Object[] objs) {
		try {
			return getClazz().getDeclaredConstructor(parms).newInstance(objs);
		} catch (Throwable e) {
			SystemLog.error(e);
		}
		return null;
	}

	/**
	 * Unlike the parameterized variant, failures here are swallowed without logging.
	 */
	public default E newInstance() {
		try {
			return (E) getClazz().getDeclaredConstructor().newInstance();
		} catch (Throwable e) {
		}
		return null;
	}

	/**
	 * Each preference variant combines a registry-object preference role with descriptor
	 * capabilities, so the preference itself can create instances.
	 */
	public static interface Preference<E> extends IRegistryObject.Preference, IRegistryDescriptor<E> {

	}

	public static interface MultitonPreference<E> extends IRegistryObject.MultitonPreference, IRegistryDescriptor<E> {

	}

	public static interface SingletonPreference<E> extends IRegistryObject.SingletonPreference, IRegistryDescriptor<E> {

	}

	public static interface ImplementingPreference<E> extends IRegistryObject.ImplementingPreference, IRegistryDescriptor<E> {

	}

	public static interface Configuration extends IRegistryObject.Configuration {

	}

	public static interface ScriptedObject extends DescriptedObject {
		/**
		 * Data key under which a two-element array of script text and resulting model is cached on
		 * the preference.
		 */
		public static String DATA_PROPERTYMODEL = "PROPERTYMODEL";

		/**
		 * A model is produced only when all four checks pass: method script structure, non-empty
		 * script, script text containing "getPropertyModel", and a multiton preference. Otherwise
		 * the result is null.
		 */
		public static IPropertyModel getScriptedPropertyModel(IRegistryObject registryObject, Object from) {
			PropertyModel rv = null;
			IRegistryObject.Preference p = registryObject.getPreferences();
			IPropertyModel pmc = p != null ? p.getValueAsPropertyModel("properties") : null;
			String script = p != null ? p.getValue("script", String.class) : null;
			if (ScriptProperties.methodScriptStructure(pmc) && !Utils.isEmpty(script) && script.contains("getPropertyModel") && p instanceof IRegistryObject.MultitonPreference) {
				Object data = p.getData(DATA_PROPERTYMODEL);
				// Cache hit only when the stored script text equals the current one. Example:
				// stored {"s1", m} with current script "s1" returns m without running; script "s2"
				// reruns and replaces the entry.
				if (data instanceof Object[] && ((Object[]) data).length == 2 && Utils.equals(((Object[]) data)[0], script))
					rv = (PropertyModel) ((Object[]) data)[1];
				else if (p instanceof IScriptContextProvider) {
					// Runs the script's getPropertyModel entry with logging taken from the
					// properties model and the 20000 argument passed to Scripting.invoke.
					Object rv1 = Scripting.invoke((IScriptContextProvider) p, null, isii -> {
						isii.setLogging(ScriptProperties.logging(pmc));
					}, 20000, "getPropertyModel");
					rv = rv1 instanceof PropertyModel ? (PropertyModel) rv1 : null;
					// A null or non-PropertyModel result is cached too, so the script is not rerun
					// until its text changes.
					p.setData(DATA_PROPERTYMODEL, new Object[] { script, rv });
				}
			}
			return rv;
		}

		public static void provideToScriptContext(IScriptContextProvider.IScriptContextInterface isci) {

			// Exposes the IProgress type to scripts under the symbol "progress".
			isci.addSymbol("progress", IProgress.class);

		}

		/**
		 * Created once per DescriptorSet. The external flag and logging level are read from the
		 * property model at creation, so later model changes do not reach the existing instance.
		 * The descriptor must implement IScriptContextProvider because of the cast.
		 */
		public default IScripting assertScripting() {
			DescriptedObject.DescriptorSet ds = getDescriptorSet();
			if (ds != null) {
				if (ds.scripting == null) {
					final boolean external = ScriptProperties.methodScriptStructure(ds.propertyModel);
					final int logging = ScriptProperties.logging(ds.propertyModel);
					ds.scripting = Scripting.create((IScriptContextProvider) ds.descriptor, null, isii -> {
						initScripting(isii, external);
						isii.setLogging(logging);
					});
				}
				return ds.scripting;
			}
			return null;
		}

		/**
		 * Hook called while the scripting is created, before logging is set; the default does
		 * nothing.
		 */
		public default void initScripting(IScripting.IScriptInitInterface isii, boolean external) {

		}

	}
}
