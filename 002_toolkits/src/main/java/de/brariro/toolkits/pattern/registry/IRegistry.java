/*
 * Read access to one node of a hierarchical registry: its tag, XML form, attributes, children,
 * texts and images, plus classes and instances resolved by key.
 */
package de.brariro.toolkits.pattern.registry;

import java.util.Collection;

public interface IRegistry {

	/**
	 * Called with an identifier before getChildren is used.
	 */
	public void init(String fileHeader);

	public String getDeclaringBundleId();

	public Object getTag();

	public String getAsXml();

	public String getAsXml(String element);

	public boolean hasAttribute(String key);

	public String getAttribute(String key);

	public Class<?> getClass(String key);

	public Object createInstance(String key);

	public String getImageURI(String key);

	public void registerImage(String key, String value);

	public Collection<IRegistry> getChildren();

	public Collection<IRegistry> getChildren(String id);

	public String getText(String key, boolean optional);

	public void registerText(String key, String value, boolean override);

}
