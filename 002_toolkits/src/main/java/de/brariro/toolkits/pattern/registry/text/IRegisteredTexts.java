/*
 * Registry of texts that are read and added by id as plain strings.
 */
package de.brariro.toolkits.pattern.registry.text;

import de.brariro.toolkits.pattern.registry.IRegisteredObjects;

public interface IRegisteredTexts extends IRegisteredObjects<IRegistryText> {

	String getText(String id);

	void add(String id, String text);

}
