package de.brariro.toolkits.pattern.properties;

import de.brariro.toolkits.pattern.controls.IControlProvider;

import java.util.List;

public interface IPropertyModel {

	/**
	 * Booleans appear in string form as "true" and "false", matching Boolean.toString.
	 */
	public static final String TRUE = Boolean.TRUE.toString();
	public static final String FALSE = Boolean.FALSE.toString();

	public int size();

	public void reset();

	public void clear();

	public boolean containsKey(String key);

	public boolean containsKey(String key, boolean emptyAllowed);

	public List<String> keys();

	public List<String> keys(boolean emptyAllowed);

	public String getKey(int index);

	public String getLabel(String key);

	public String getDescription(String key);

	public boolean isAmbiguous(String key);

	public String[] getOptions(String key);

	public String getDefault(String key);

	public String get(String key);

	public void set(String key, String value);

	public String reset(String key);

	public String validate(String key, Object value);

	public Object getTyped(String key);

	public <T> T getTyped(String key, Class<T> clazz);

	public void setTyped(String key, Object value);

	public boolean isTyped(String key);

	public Class<?> getType(String key);

	public IPropertyModel setTotal(Object control);

	public IPropertyModel setTotal(IPropertyTotal control);

	public String[][] total();

	public IControlProvider getControls();

	/**
	 * Create the common of two models.
	 * 
	 * @param common
	 *            the source and target model
	 * 
	 */
	public void createCommon(IPropertyModel common);

	/**
	 * Apply the common to the model.
	 * 
	 * @param model
	 *            the source
	 */
	public void applyCommon(IPropertyModel model);

}
