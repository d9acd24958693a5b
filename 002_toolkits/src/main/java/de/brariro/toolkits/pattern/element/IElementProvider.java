package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.pattern.registry.IRegistryObject;

import java.util.List;

/**
 * Interface to element providers. Element provider extend the element tree, i.e. actually cells etc.
 * 
 * 
 */
public interface IElementProvider<R> {

	/**
	 * Scheme this provider serves, matched against IElement.getScheme of a URI.
	 */
	String getScheme();

	/**
	 * Authority this provider serves, as parsed by IElement.getAuth.
	 */
	String getAuthority();

	/**
	 * Gets an element by URI and scheme from the workspace.
	 * 
	 * @param uri
	 *            the URI to an element from the resource registry
	 * @return the element in case of success or NULL
	 */

	IElement getElement(String uri);

	/**
	 * Gets an element by a native element.
	 * 
	 * @param element
	 *            the element. e.g. IResource
	 * @return the element in case of success or NULL
	 */
	IElement getElement(Object element);

	/**
	 * Returns the element list of the given native elements.
	 * 
	 * @param elements
	 *            the element. e.g. IResource
	 * @return the element in case of success or NULL
	 */
	List<IElement> getElements(Object[] elements);
	
	/**
	 * Tests whether the native element R is a root of this provider's tree.
	 */
	boolean isRoot(R element);

	/**
	 * Lifecycle callbacks from elements of this provider: bound and unbound, modifying before a
	 * change and modified after it.
	 */
	void elementBound(IElement element);

	void elementUnBound(IElement element);

	void elementModifying(IElement element);

	void elementModified(IElement element);

	/**
	 * Special element providers can be registered using the element provider registry. They enable elements for a
	 * scheme, which are of typ R, e.g. IResources.
	 *
	 */
	public interface IRegisteredElementProvider<R> extends IElementProvider<R>, IRegistryObject {

	}

}
