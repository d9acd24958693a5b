package de.brariro.toolkits.pattern.general;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.utils.text.MultilineText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Interface IHints.
 *
 */
public interface IHints {

	/**
	 * Checks for hint.
	 *
	 * @param key the key
	 * @return true, if successful
	 */
	boolean hasHint(String key);

	/**
	 * Gets the hint.
	 *
	 * @param key the key
	 * @return the hint
	 */
	public String getHint(String key);	

	/**
	 * Gets the hints.
	 *
	 * @return the hints
	 */
	public Map<String, String> getHints();

	/**
	 * Sets the hint.
	 *
	 * @param key the key
	 * @param value the value
	 */
	public void setHint(String key, String value);

	/**
	 * Sets the hints.
	 *
	 * @param hints the hints
	 */
	public void setHints(Map<String, String> hints);

	/**
	 * Clear hint.
	 *
	 * @param key the key
	 */
	public void clearHint(String key);

	/**
	 * Gets the hint converted to the given type.
	 *
	 * @param <T> the generic type
	 * @param key the key
	 * @param type the type
	 * @return the t
	 */
	default <T> T getHint(String key,Class<T> type){
		// A missing hint gives null for every requested type, never a parsed zero.
		String hint = getHint(key);
		if(hint==null) return null;
		if(type == String.class || type==null) return (T) hint;
		// Boolean.valueOf yields true only for "true" in any case; any other text gives false.
		if(type == Boolean.class) return (T) Boolean.valueOf(hint);
		// Text that fails to parse falls back to the 0 passed as the parse default, so "abc" reads
		// as 0.
		if(type == Integer.class) return (T) Integer.valueOf(Utils.parseInt(hint, 0));
		if(type == Long.class) return (T) Long.valueOf(Utils.parseLong(hint, 0l));
		if(type == Float.class) return (T) Float.valueOf(Utils.parseFloat(hint, 0f));
		if(type == Double.class) return (T) Double.valueOf(Utils.parseDouble(hint, 0));
		// Unlisted types get the raw String through an unchecked cast, so a mismatch surfaces as a
		// ClassCastException where the caller uses the value.
		return (T) hint;
	}
	
	/**
	 * Gets the hint converted to the type of the default value.
	 *
	 * @param <T> the generic type
	 * @param key the key
	 * @param def the default value, tells the type
	 * @return the t
	 */
	default <T> T getHint(String key,T def){
		// A missing key returns def unchanged. When present, def's runtime class picks the
		// conversion, and a null def yields the String.
		String hint = getHint(key);
		if(hint==null) return def;
		Class<T> type  =def!=null ?(Class<T>) def.getClass():null;
		if(type == String.class || type==null) return (T) hint;
		if(type == Boolean.class) return (T) Boolean.valueOf(hint);
		if(type == Integer.class) return (T) Integer.valueOf(Utils.parseInt(hint, 0));
		if(type == Long.class) return (T) Long.valueOf(Utils.parseLong(hint, 0l));
		if(type == Float.class) return (T) Float.valueOf(Utils.parseFloat(hint, 0f));
		if(type == Double.class) return (T) Double.valueOf(Utils.parseDouble(hint, 0));
		return (T) hint;
	}

	/**
	 * 
	 * Adds a option to a options hint.
	 * Stores the options as ascii.
	 * Puts a repeating entry on top.
	 * The maximal options can be limited.
	 *
	 * @param key the key
	 * @param option the option
	 * @param max the maximal options
	 */
	default void addOptionsHint(String key,String option,int max){
		String hint = getHint(key);
		List<String> list = new ArrayList<>(MultilineText.arciiToList(hint));
		if(list==null){
			list = new ArrayList<>();
		}
		// Removing first keeps each option once, so re-adding an existing one moves it to the
		// front.
		list.remove(option);
		list.add(0, option);
		while(list.size()>max)list.remove(list.size()-1);
		setHint(key, MultilineText.toAscii(list));
	}
	
	/**
	 * Get  the options for the options hint.
	 * Parsed the  hint from a  ascii based list.
	 *
	 * @param key the key
	 * @return the options hint
	 */
	default List<String> getOptionsHint(String key){
		return MultilineText.arciiToList(getHint(key));
	}
	
}
