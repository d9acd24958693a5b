/*
 * Maps keys that start with the resource prefix onto a folder and a file under the provider's root
 * directory, creating both on first access. Files are wrapped as PreferenceElement instances bound
 * to their parent element.
 */
package de.brariro.pattern.element.provider.preferences;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.provider.file.AbstractFileElementProvider;
import de.brariro.toolkits.pattern.systemLog.SystemLog;

import java.io.File;
import java.io.IOException;

public class AbstractPreferenceElementProvider extends AbstractFileElementProvider
{

	public AbstractPreferenceElementProvider(String id, String prefix2)
	{
		super( id, prefix2, null );
	}

	public IElement getElement(String key)
	{

		if (root == null) return null;

		// For example, the key prefix + "a" + P + "b.xml" + Q + "x", where P and Q are the path
		// and query separators, gives vS "a", fS "b.xml" and qS Q + "x". The search for P starts
		// one character after the prefix.
		if (key.startsWith( resourcePrefix ))
		{
			int v = -1;
			int v2 = -1;
			int v3 = -1;
			v = resourcePrefix.length();
			v2 = key.indexOf( IElement.PATH_SEPERATOR_CHAR, v + 1 );
			if (v2 > 0) v3 = key.indexOf( IElement.QUERY_SEPERATOR_CHAR, v2 + 1 );
			String vS = v2 > v ? key.substring( v, v2 ) : key.substring( v );
			String fS = v3 > v2 ? key.substring( v2 + 1, v3 ) : v2 > v ? key.substring( v2 + 1 ) : null;
			String qS = v3 > v2 ? key.substring( v3 ) : null;

			// An empty folder part returns the root element.
			if (Utils.isEmpty( vS )) return getElement( root );
			if (!root.exists() || !root.isDirectory()) return null;

			File vR = new File( root, vS );
			// The result of mkdir is not checked; the exists and isDirectory test that follows
			// catches a failure.
			if (!vR.exists()) vR.mkdir();
			if (!vR.exists() || !vR.isDirectory()) return null;

			if (Utils.isEmpty( fS )) return getElement( vR );
			File fR = new File( vR, fS );

			// A creation failure is only logged; the check after it then returns null.
			if (!fR.exists()) try
			{
				fR.createNewFile();
			}
			catch (IOException e)
			{
				SystemLog.error( e );
			}

			if (!fR.exists() || !fR.isFile()) return null;

			return getElement( fR, qS );

		}
		return null;
	}

	protected IElement createFileElement(File file)
	{
		File ancestor;
		File parentFile;
		IElement parent = null;
		PreferenceElement element;

		if (file == null || !file.exists()) return null;

		ancestor = file;
		// Walks up the parents to confirm the file lies under root; a file outside root yields
		// null.
		while (ancestor != null && !ancestor.equals( root ))
		{
			ancestor = ancestor.getParentFile();
		}
		if (ancestor == null) return null;

		parentFile = file.getParentFile();

		if (!isRoot( file ))
		{
			parent = getElement( parentFile, null );
		}

		element = new PreferenceElement( file, this );
		// The root element has no parent and is bound to itself.
		element.bind( parent != null ? parent : element );

		return element;
	}
}
