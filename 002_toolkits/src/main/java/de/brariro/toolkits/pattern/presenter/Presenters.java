/*
 * Keeps two static registries, one for presenters and one for content objects, each built with its
 * own package-style id; get and getContent look up an id in the matching registry and return
 * whatever that registry yields.
 */
package de.brariro.toolkits.pattern.presenter;

import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.RegisteredObjects;

public class Presenters {

	public final static RegisteredObjects<IPresenter> presenters = new RegisteredObjects<IPresenter>(
			"de.brariro.toolkits.pattern.presenter", true, false);

	public final static RegisteredObjects<IRegistryObject> content = new RegisteredObjects<IRegistryObject>(
			"de.brariro.toolkits.pattern.content", true, false);

	public final static IPresenter get(String id) {
		return presenters.get(id);
	}
	
	public final static IRegistryObject getContent(String id) {
		return content.get(id);
	}

}
