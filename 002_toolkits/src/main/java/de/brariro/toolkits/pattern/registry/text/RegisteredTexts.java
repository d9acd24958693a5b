/*
 * Keeps text entries in a registry under a fixed key. The registry creates each entry as an empty
 * RegistryText and initializes it, and callers read or add texts by id or select entries by
 * reference id. Lookups go through the inherited containsId, get and getAll.
 */
package de.brariro.toolkits.pattern.registry.text;

import de.brariro.toolkits.pattern.registry.IRegistry;
import de.brariro.toolkits.pattern.registry.RegisteredObjects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RegisteredTexts extends RegisteredObjects<IRegistryText> implements IRegisteredTexts {

	public RegisteredTexts(boolean readonly) {
		super("de.brariro.toolkits.general.texts", readonly, false);
	}

	@Override
	public IRegistryText createObject(IRegistry root) {
		return new RegistryText();
	}

	public final IRegistryText getWithReferenceId(String referenceID) {
		return null;
	}

	/**
	 * Every entry is scanned. Entries without a reference id never match, so a null argument or an
	 * unknown id gives an empty list rather than null.
	 */
	public Collection<IRegistryText> getAllWithReferenceId(String referenceID) {
		List<IRegistryText> list = new ArrayList<IRegistryText>();
		for (IRegistryText child : getAll()) {
			if (child.getReferenceId() != null && child.getReferenceId().equals(referenceID))
				list.add(child);
		}
		return list;
	}

	@Override
	public String getText(String id) {
		// An unknown id returns null without calling get.
		if (containsId(id))
			return get(id).getText();
		return null;
	}

	@Override
	public void add(String id, String text) {
		add(new RegistryText(id, text));
	}
	

}
