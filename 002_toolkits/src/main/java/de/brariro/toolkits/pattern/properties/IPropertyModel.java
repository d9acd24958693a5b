package de.brariro.toolkits.pattern.properties;

import de.brariro.toolkits.pattern.information.IInformation;
import de.brariro.toolkits.pattern.information.IInformations;
import de.brariro.toolkits.pattern.validation.IValidation.Single;
import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

import java.util.List;
import java.util.Map;

/**
 * A set of {@link IProperty}s, each with a string value, a default, an optional type and options.
 */
public interface IPropertyModel extends IInformations<IPropertyModel.IProperty> {

	/**
	 * Booleans appear in string form as "true" and "false", matching Boolean.toString.
	 */
	public static final String TRUE = Boolean.TRUE.toString();
	public static final String FALSE = Boolean.FALSE.toString();

	/**
	 * A single property of the model.
	 */
	public interface IProperty extends IInformation {

		public String getDefaultVal();

		public boolean isDefault();

		public void setDefaultVal(String defaultVal);

		public String getVal();

		public boolean isEnabled();

		public void setVal(String val);

		public boolean isIndeterminate();

		public void reset();

		public IValidationResult validate(String val, int level);

		public Class<?> getType();

		public boolean isTyped();

		public Object getTyped();

		public <T> T getTyped(Class<T> theClass);

		public void setTyped(Object val);

		public IValidationResult validateTyped(Object val, int level);

		public String[] getOptionLabels();

		public Object[] getOptionValues();

		public boolean hasOptions();

		public String getOption();

		public IValidationResult validateOption(String option, int level);

		public void setOption(String option);

		public Single<String> getValidation();
	}

	/**
	 * Builds a model: adds properties and control classes, each returning the factory for chaining.
	 */
	public interface Factory {

		public Factory add(String id, String val, String[] options, Single<String> validation, String... tags);

		public Factory add(String id, boolean val, Single<String> validation, String... tags);

		public Factory add(String id, int val, String[] options, Object[] typedValues, Single<String> validation, String... tags);

		public Factory add(String id, double val, String[] options, Object[] typedValues, Single<String> validation, String... tags);

		public Factory add(String id, String val, Class<?> type, String[] options, Object[] typedValues, Single<String> validation, String... tags);

		public Factory add(Class<? extends ITlkControlProvider> control);

		public Factory addIf(boolean condition, String id, String val, String[] options, Single<String> validation, String... tags);

		public Factory addIf(boolean condition, String id, boolean val, Single<String> validation, String... tags);

		public Factory addIf(boolean condition, String id, int val, String[] options, Object[] typedValues, Single<String> validation, String... tags);

		public Factory addIf(boolean condition, String id, double val, String[] options, Object[] typedValues, Single<String> validation, String... tags);

		public Factory addIf(boolean condition, String id, String val, Class<?> type, String[] options, Object[] typedValues, Single<String> validation,
				String... tags);

		public Factory addIf(boolean condition, Class<? extends ITlkControlProvider> control);
	}

	public void clear();

	/**
	 * Resets the values to the defaults, the by-passed properties are kept.
	 */
	public void reset();

	/**
	 * @return the by-passed properties, which are not part of the model but of its total
	 */
	public Map<String, String> getByPassed();

	public void setVal(String id, String val);

	public String getVal(String id);

	public String getDefault(String id);

	public IPropertyModel setDefaultVal(String id, String val);

	public boolean isDefault(String id);

	public String[] getOptions(String id);

	/**
	 * Applies the determinate values of a common model to the properties this model contains.
	 * 
	 * @param values
	 *            the common model
	 */
	public void setAllCommon(IPropertyModel values);

	public void reset(String id);

	public boolean isIndeterminate(String id);

	public IValidationResult validate(String id, String val, int level);

	public List<IValidationResult> validate(String val, int level);

	public Object getTyped(String id);

	public <T> T getTyped(String id, Class<T> type);

	public void setTyped(String id, Object val);

	public boolean isTyped(String id);

	public Class<?> getType(String id);

	public boolean isEnabled(String id);

	public IPropertyModel setTotal(IPropertyTotal total);

	/**
	 * Resets the model and applies the total (an IPropertyModel or String[][] of id/value pairs).
	 */
	public IPropertyModel setTotal(Object total);

	public IPropertyModel addTotal(Object total);

	/**
	 * @return the non-default and by-passed properties as id/value pairs
	 */
	public String[][] total();

	/**
	 * Takes the values of the given total (an IPropertyModel or String[][] of id/value pairs) as defaults.
	 */
	public IPropertyModel setDefaults(Object total);

	public ITlkControlProvider getControls();

	public List<Class<? extends ITlkControlProvider>> getControlClasses();

}
