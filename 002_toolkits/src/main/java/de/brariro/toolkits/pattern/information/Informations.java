/*
 * Stores IInformation entries by id in insertion order and answers lookups by id, position, label
 * and id list. Every accessor reads the one map, and the per-id getters return null for unknown
 * ids instead of failing.
 */
package de.brariro.toolkits.pattern.information;

import de.brariro.toolkits.core.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Informations <br>
 * 
 */
public class Informations<E extends IInformation> implements IInformations<E> {

	private HashMap<String, E> objects;
	protected String id;

	public Informations() {
		super();
		// A LinkedHashMap keeps the ids in insertion order, which getAllIds, getId(int) and
		// iteration rely on.
		objects = new LinkedHashMap<String, E>();
	}

	public String getId() {
		return id;
	}

	public Informations<E> add(E pIinformation) {
		// A repeated id replaces the stored entry but keeps its original position.
		objects.put(pIinformation.getId(), pIinformation);
		return this;
	}

	/**
	 * Unlike add, addAll lets existing ids win: entries whose id is already present are skipped.
	 */
	public Informations<E> addAll(IInformations<E> pIDescriptions) {
		for (IInformation o : pIDescriptions.getAll())
			if (!containsId(o.getId()))
				add((E) o);
		return this;
	}

	public void clear() {
		objects.clear();
	}

	public int size() {
		return objects.size();
	}

	public boolean isEmpty() {
		return objects.isEmpty();
	}

	@Override
	public Iterator<E> iterator() {
		return objects.values().iterator();
	}

	@Override
	public String[] getAllIds() {
		return objects.keySet().toArray(new String[objects.keySet().size()]);
			
	}

	@Override
	public boolean containsId(String pId) {
		return objects.containsKey(pId);
	}

	@Override
	public String getId(int pIndex) {
		// Builds the full id array on each call; an index outside 0..size-1 yields null.
		String[] ids = getAllIds();
		if (ids != null && pIndex >= 0 && pIndex < ids.length)
			return ids[pIndex];
		return null;
	}

	@Override
	public String getDefaultId() {
		// Always returns the constant default id, whether or not such an entry exists.
		return IInformations.DEFAULT;
	}

	@Override
	public final String getLabel(String pId) {
		if (containsId(pId))
			return get(pId).getLabel();
		return null;
	}
 
	@Override
	public final String getDescription(String pId) {
		if (containsId(pId))
			return get(pId).getDescription();
		return null;
	}
	
	@Override
	public final String getIconId(String pId) {
		if (containsId(pId))
			return get(pId).getIconId();
		return null;
	}
	
	@Override
	public final String getHelpURL(String pId) {
		if (containsId(pId))
			return get(pId).getHelpURL();
		return null;
	}
	
	@Override
	public Collection<E> getAll() {
		// Returns a snapshot copy, so changes to it do not alter the collection.
		return new ArrayList<E>(objects.values());
	}

	@Override
	public E get(String pId) {
		E result = null;
		if (objects.containsKey(pId))
			result = objects.get(pId);
		return result;
	}
	
	@Override
	public Collection<E> get(String[] pIds) {
		List<E> result = new ArrayList<E>();
		// Unknown ids are skipped, so the result can be shorter than pIds.
		for (String id : pIds)
			if (containsId(id))
				result.add(get(id));
		return result;
	}

	@Override
	public boolean equals(Object pObject) {
		if (!(pObject instanceof Informations<?>))
			return false;

		// The id arrays are compared first, then the entries stored under each id.
		Informations<?> check = (Informations<?>) pObject;

		// Ids
		if (!Utils.equals(getAllIds(), check.getAllIds()))
			return false;

		// each value
		for (String id : getAllIds())
			if (!Utils.equals(get(id), check.get(id)))
				return false;

		return true;
	}
}
