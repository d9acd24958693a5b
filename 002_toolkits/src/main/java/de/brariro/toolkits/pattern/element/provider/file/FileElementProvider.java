package de.brariro.toolkits.pattern.element.provider.file;

import de.brariro.toolkits.pattern.element.IElement;

import java.io.File;

/**
 * The element provider provides elements for file path resources. Resources are referred with their absolute paths
 * 'file:///path'.
 * 
 * @see #setRoot(File)
 * @see #getElement(String)
 */
public class FileElementProvider extends AbstractFileElementProvider
{
    static public String resourceClass = "file";

    public FileElementProvider()
    {
	// Rooted at "/" with scheme "file" and no authority, so resource paths begin with "file:/".
	super(resourceClass, null, new File("/"));
    }

    @Override
    public String getScheme()
    {
	return resourceClass;
    }

    @Override
    protected IElement createFileElement(File file)
    {
	// Files that do not exist, or that lie outside root, give null.
	if (!file.exists())
	    return null;
	File iterator = file;
	// Walks up the parents to confirm the file lies under root.
	while (iterator != null && !iterator.equals(root))
	    iterator = iterator.getParentFile();
	if (iterator == null)
	    return null;
	IElement parent = null;
	// Any element other than root binds to its parent's element; root binds to itself.
	if (!file.equals(root))
	    parent = getElement(file.getParentFile());
	IElement ia = new FileElement(file, this);
	ia.bind(parent != null ? parent : ia);
	return ia;
    }
}
