package de.brariro.toolkits.pattern.information;

import de.brariro.toolkits.core.Utils;

import java.util.Collection;

/**
 * A collection of {@link IInformation}s<br>
 * 
 */
public interface IInformations<E extends IInformation> extends Iterable<E> {
	
	/**
	 * The value getDefaultId returns in Informations.
	 */
	public static String DEFAULT = "default";
	
	boolean isEmpty();

	int size();

	String getDefaultId();
	
	String[] getAllIds();
	
	default String[] getAllLabels() {
		// Labels come in getAllIds order. Every id must resolve through get, or getLabel is called
		// on null.
		String[] ids = getAllIds();
		String[] labels = new String[ids.length];
		for (int i = 0; i < ids.length; i++)
			labels[i] = get(ids[i]).getLabel();
		return labels;
	}
	/**
	 * @param pIndex
	 * @return id at given index
	 */
	String getId(int pIndex);
	
	/**
	 * @param pId
	 * @return if this contains an {@link IInformation} with given id  
	 */
	boolean containsId(String pId);

	/**
	 * @param pId
	 * @return the {@link IInformation} having the given id or null if there is no one with that id. 
	 */
	E get(String pId);
	
	default E getByLabel(String pLabel) {
		// Returns the first element, in getAll order, whose label equals pLabel; returns null when
		// none does.
		for (IInformation information : getAll())
			if (information != null && Utils.equals(information.getLabel(), pLabel))
				return (E) information;

		return null;
	}
	
	Collection<E> getAll();	
	
	Collection<E> get(String[] pIds);
	
	String getLabel(String pId);
	
	String getDescription(String pId);
	
	String getIconId(String pId);
	
	String getHelpURL(String pId);
	
}
