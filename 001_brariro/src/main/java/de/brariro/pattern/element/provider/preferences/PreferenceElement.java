/*
 * File element for preferences that reads content only through the generic XML reader serializer
 * and writes through the generic XML writer. When listing child files, it hides any name that
 * starts with a dot.
 */
package de.brariro.pattern.element.provider.preferences;

import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.IDocument;
import de.brariro.toolkits.pattern.element.provider.file.AbstractFileElementProvider;
import de.brariro.toolkits.pattern.element.provider.file.FileElement;
import de.brariro.toolkits.pattern.element.serializer.ICellSerializer;
import de.brariro.toolkits.pattern.element.serializer.ISerializerDescriptor;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;

public class PreferenceElement extends FileElement
{

	public PreferenceElement(File file, AbstractFileElementProvider provider)
	{
		super( file, provider );
	}

	public ICellSerializer.ICellReader createReader(String contentType, InputStream stream, boolean forceLinks)
	{
		// The first registered reader that accepts this name, content type and stream wins. The
		// method returns null when none is registered or applicable.
		String[] readers = new String[]
			{ "de.brariro.serializer.genericXmlReader" };

		for (String readerId : readers)
		{
			ISerializerDescriptor reader = Elements.serializers.getObject( readerId );
			if (reader != null && reader.isApplicable( getName(), null, contentType, stream )) return reader.newInstance( getName(), null, contentType, null, null, stream );
		}
		return null;
	}

	public ISerializerDescriptor getWriter()
	{
		return Elements.serializers.get( "de.brariro.serializer.genericXmlWriter" );
	}

	public IDocument load()
	{
		return load( false, null );
	}

	protected File[] listFiles()
	{
		if (file == null) return null;
		// Dot-prefixed files are filtered out, so they never appear as children. A null file gives
		// null rather than an empty array.
		File[] files = file.listFiles( new FileFilter()
		{

			@Override
			public boolean accept(File file)
			{
				return !file.getName().startsWith( "." );
			}

		} );
		return files;
	}

}
