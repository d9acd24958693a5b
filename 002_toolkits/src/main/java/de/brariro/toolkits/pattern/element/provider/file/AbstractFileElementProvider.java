/*
 * Base for providers that map scheme-prefixed path strings to file elements below a root
 * directory. getElement strips the prefix and resolves the rest from the root element, which is
 * taken from the element cache or built through the subclass hook createFileElement. Root and hint
 * root can be replaced at any time; file elements read the hint root to place their hint files.
 */
package de.brariro.toolkits.pattern.element.provider.file;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.AbstractElementProvider;
import de.brariro.toolkits.pattern.element.IElement;

import java.io.File;

abstract public class AbstractFileElementProvider extends AbstractElementProvider<File> implements IFileElementProvider
{

    protected String scheme;
    protected String authority;
    protected String resourcePrefix;
    protected File root;
    protected File hints;

    public AbstractFileElementProvider(String scheme, String authority, File root)
    {
	this.scheme = scheme;
	this.authority = authority;
	this.resourcePrefix = scheme + ":/" + (authority != null ? "/" + authority + "/" : "");
	this.root = root;
    }

    @Override
    public String getScheme()
    {
	return scheme;
    }

    @Override
    public String getAuthority()
    {
	return authority;
    }

    @Override
    public void setRoot(File root)
    {
	this.root = root;
    }

    @Override
    public File getRoot()
    {
	return root;
    }

    @Override
    public void setHintRoot(File hints)
    {
	this.hints = hints;
    }

    @Override
    public File getHintRoot()
    {
	return hints;
    }

    @Override
    public IElement getElement(String resourcePath)
    {
	resourcePath = resourcePath.trim();
	if (resourcePath.startsWith(resourcePrefix))
	{
	    int offset = resourcePrefix.length();
	    // With no authority, two path separators right after the prefix are skipped, so the rest
	    // resolves relative to the root; the length check demands at least one character after
	    // them.
	    if (authority == null && resourcePath.length() > offset + 2 && resourcePath.charAt(offset) == IElement.PATH_SEPERATOR_CHAR
		    && resourcePath.charAt(offset + 1) == IElement.PATH_SEPERATOR_CHAR)
		offset += 2;

	    return getElement(root, resourcePath.substring(offset));
	}
	// Paths with any other prefix give null.
	return null;
    }

    protected IElement getElement(File parent, String resourcePath)
    {
	IElement element = null;
	// Cached elements are reused, otherwise one is created and may be null; a null path returns
	// the parent element itself.
	if (elements.containsKey(parent))
	    element = elements.get(parent);
	else
	    element = createElement(parent);
	return element != null && resourcePath != null ? element.get(resourcePath) : element;
    }

    @Override
    protected IElement createElement(Object resource)
    {
	if (resource instanceof File)
	    return createFileElement((File) resource);
	return null;
    }

    protected abstract IElement createFileElement(File file);

    @Override
    public boolean isRoot(File file)
    {
	return Utils.equals(file, root);
    }
}
