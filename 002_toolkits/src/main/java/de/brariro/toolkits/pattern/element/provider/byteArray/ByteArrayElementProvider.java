/*
 * Creates byte array elements bound to themselves, and treats every array as a root.
 */
package de.brariro.toolkits.pattern.element.provider.byteArray;

import de.brariro.toolkits.pattern.element.AbstractElementProvider;
import de.brariro.toolkits.pattern.element.IElement;

/**
 * This element provider provides element for resource class byteArray.
 *
 */
public class ByteArrayElementProvider extends AbstractElementProvider<byte[]>
{

    boolean saving = false;

    @Override
    protected IElement createElement(Object resource)
    {
	// Any other resource type yields null, so this provider makes no element for it.
	if (resource instanceof byte[])
	{
	    IElement ia = new ByteArrayElement((byte[]) resource, this);
	    ia.bind(ia);

	    return ia;
	}
	return null;
    }

    @Override
    public boolean isRoot(byte[] resource)
    {
	return true;
    }
}
