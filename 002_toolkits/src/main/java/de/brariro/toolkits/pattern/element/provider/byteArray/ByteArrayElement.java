/*
 * Wraps an in-memory byte array as a read-only document element whose content is served as a new
 * stream over the array on each request. The constructors without a provider bind the element to
 * itself, so such an element is its own root. When a serializer id is set, readers come from the
 * shared serializer registry under that id instead of the inherited default, and no writer is
 * offered.
 */
package de.brariro.toolkits.pattern.element.provider.byteArray;

import de.brariro.toolkits.core.Assert;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.AbstractBeing;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementProvider;
import de.brariro.toolkits.pattern.element.serializer.ICellSerializer;
import de.brariro.toolkits.pattern.element.serializer.ISerializerDescriptor;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ByteArrayElement extends AbstractBeing<IElementProvider<byte[]>, byte[]>
{
    public static final String resourceClass = "ByteArray";
    protected transient String name;
    protected transient byte[] resource;
    protected transient String serializer;

    public ByteArrayElement(byte[] resource, IElementProvider provider)
    {
	super(provider);
	// setResource ignores null because instanceof fails on it, so once this check passes the array
	// stays non-null.
	Assert.isNotNull(resource);
	this.resource = resource;
    }

    public ByteArrayElement(byte[] resource)
    {
	this(resource, (IElementProvider) null);
	// Binding to itself makes the element a root with no parent; the provider constructor leaves
	// binding to the caller, as ByteArrayElementProvider does.
	bind(this);
    }

    public ByteArrayElement(byte[] resource, String serializer)
    {
	this(resource, (IElementProvider) null);
	this.serializer = serializer;
	bind(this);
    }

    public ByteArrayElement(String name, byte[] resource, String serializer)
    {
	this(resource, (IElementProvider) null);
	this.name = name;
	this.serializer = serializer;
	bind(this);
    }

    @Override
    public boolean isDocument()
    {
	return true;
    }

    @Override
    public String getName()
    {
	// Without a name this falls back to "ByteArray", which is also the name handed to the
	// serializer registry in createReader.
	return name != null ? name : ByteArrayElement.resourceClass.toString();
    }

    @Override
    public ICellSerializer.ICellReader createReader(String id, InputStream in, boolean ignoreDescription)
    {
	// A null or empty serializer id uses the inherited reader; otherwise the registry builds one
	// from the id, element name, cell type and stream, and the id and ignoreDescription arguments
	// are not passed on.
	if (Utils.isEmpty(serializer))
	    return super.createReader(id, in, ignoreDescription);
	return Elements.serializers.newInstance(serializer, getName(), getCellType(), null, null, in);
    }

    @Override
    public ISerializerDescriptor getWriter()
    {
	return null;
    }

    @Override
    public byte[] getResource()
    {
	return resource;
    }

    @Override
    public void setResource(Object resource)
    {
	// Values that are not byte arrays, including null, are silently ignored.
	if (resource instanceof byte[])
	    this.resource = (byte[]) resource;
    }

    @Override
    public String getResourceScheme()
    {
	return resourceClass;
    }

    @Override
    public boolean isResourceReadOnly()
    {
	return true;
    }

    @Override
    public boolean isResourceValid()
    {
	return true;
    }

    @Override
    public InputStream getNoInitResourceData(IProgress monitor)
    {
	// Each call wraps the same array without copying, so callers can read repeatedly and see later
	// changes to the array.
	return new ByteArrayInputStream(resource);
    }

    @Override
    public IElement getHintElement()
    {
	return null;
    }
}
