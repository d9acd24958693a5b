/*
 * Represents a file or directory as an element: files are documents read and written through
 * streams, directories are folders whose children come from the provider for the listed files. The
 * file and its file and directory flags are captured when the resource is set and not refreshed
 * afterwards. Each change to the file system by writing, clearing, adding, removing or renaming is
 * bracketed by the provider's elementModifying and elementModified calls, sent even when the
 * change fails. Hints live in a properties file under the provider's hint root, loaded lazily on
 * first use and stored by a shutdown hook.
 */
package de.brariro.toolkits.pattern.element.provider.file;

import de.brariro.toolkits.core.Assert;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.AbstractBeing;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.IBeing;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.serializer.ISerializerDescriptor;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class FileElement extends AbstractBeing<IFileElementProvider, File>
{

    protected transient File file;
    /**
     * Both flags are snapshots taken in setResource; a file created or deleted later keeps its old
     * flags until setResource is called again.
     */
    protected transient boolean isFile;
    protected transient boolean isDirectory;
    private transient Properties hints;

    public FileElement(File file, AbstractFileElementProvider provider)
    {
	super(provider);
	setResource(file);
    }

    @Override
    public boolean isDocument()
    {
	return isFile;
    }

    @Override
    public boolean isFolder()
    {
	return isDirectory;
    }

    @Override
    public String getName()
    {
	// The provider's root gets an empty name; other elements use the file name.
	return provider != null && provider.isRoot(file) ? "" : file != null ? file.getName() : super.getName();
    }

    protected File[] listFiles()
    {
	// File.listFiles gives null for a non-directory or on an I/O error, which hasChildren and
	// getChildren treat as no children.
	return file != null ? file.listFiles() : null;
    }

    @Override
    public boolean hasChildren()
    {
	if (isFolder())
	{
	    File[] files = listFiles();
	    return files != null && files.length > 0;
	}
	return super.hasChildren();
    }

    @Override
    public List<IElement> getChildren()
    {
	if (isFolder())
	{
	    File[] files = listFiles();
	    return provider != null && files != null ? provider.getElements(files) : IElement.EMPTY;
	}
	return super.getChildren();
    }

    @Override
    public ISerializerDescriptor getWriter()
    {
	// A serializer id stored under the hint "reader.atempt" wins when the registry knows it;
	// otherwise the registry picks a writer by name and cell type.
	String descriptorId = getHint("reader.atempt");
	if (!Utils.isEmpty(descriptorId) && Elements.serializers.containsId(descriptorId))
	    return Elements.serializers.get(descriptorId);

	return Elements.serializers.getApplicableWriter(getName(), null, getCellType());
    }

    @Override
    public boolean hasResource()
    {
	return file != null;
    }

    @Override
    public File getResource()
    {
	return file;
    }

    @Override
    public boolean hasResourceData()
    {
	return isResourceValid() && isFile;
    }

    @Override
    public boolean isResourceReadOnly()
    {
	// Missing or unreadable files count as read-only, and canWrite is then not asked.
	if (!isResourceValid())
	    return true;
	return !file.canWrite();
    }

    @Override
    public boolean isResourceValid()
    {
	return file.exists() && file.canRead();
    }

    @Override
    public void setResource(Object resource)
    {
	if (resource instanceof File)
	{
	    this.file = (File) resource;
	    isFile = file.isFile();
	    isDirectory = file.isDirectory();
	}
    }

    @Override
    public synchronized void setResourceData(InputStream input, IProgress monitor)
    {
	// elementModifying and elementModified bracket every change. The finally block sends the
	// second call even when the write fails, which is passed on to the caller as an exception.
	if (provider != null)
	    provider.elementModifying(this);
	try
	{
	    // A null file leaves data untouched without error, while a failed copy becomes a
	    // RuntimeException.
	    if (file != null && !writeResourceData(file, input))
		throw new RuntimeException("Could not write " + file);
	}
	finally
	{
	    if (provider != null)
		provider.elementModified(this);
	}
    }

    /**
     * Copies the stream into the file in 8 KB chunks, replacing existing content, and gives true
     * only if every read and write succeeded. The output is always closed, while the input stays
     * open for the caller.
     */
    protected boolean writeResourceData(File file, InputStream input)
    {
	FileOutputStream output = null;
	try
	{
	    byte[] buf = new byte[8192];
	    output = new FileOutputStream(file);
	    int c = 0;
	    while ((c = input.read(buf)) != -1)
		output.write(buf, 0, c);
	    output.flush();
	    return true;
	}
	catch (IOException e)
	{
	    return false;
	}
	finally
	{
	    if (output != null)
	    {
		try
		{
		    output.close();
		}
		catch (IOException e)
		{
		}
	    }
	}
    }

    @Override
    public InputStream getNoInitResourceData(IProgress monitor)
    {
	UriInputStream rawInput = null;
	try
	{
	    // Directories give null, and a file that vanished since setResource also gives null
	    // through the caught FileNotFoundException.
	    if (!isFile)
		return rawInput;
	    rawInput = new UriInputStream(file);
	}
	catch (FileNotFoundException e)
	{
	}
	return rawInput;
    }

    @Override
    public void clearResourceData(IProgress monitor)
    {
	if (provider != null)
	    provider.elementModifying(this);
	try
	{
	    if (file != null)
	    {
		FileOutputStream output = null;
		try
		{
		    // Opening the stream truncates the file to zero length; nothing is written, and a
		    // failure to open is ignored.
		    output = new FileOutputStream(file);
		}
		catch (IOException e)
		{

		}
		finally
		{
		    if (output != null)
			try
			{
			    output.close();
			}
			catch (IOException e)
			{
			}
		}
	    }
	}
	finally
	{
	    if (provider != null)
		provider.elementModified(this);
	}
    }

    @Override
    protected Object addNewResource(IElement element, String resourceName)
    {
	if (provider != null)
	    provider.elementModifying(this);
	try
	{
	    // Only named documents are copied; folders and unnamed elements give null.
	    if (element.isDocument() && resourceName != null)
	    {
		File parent = this.file;
		File newFile;
		newFile = new File(parent, resourceName);
		// createNewFile is false when the name already exists, so an existing file is never
		// overwritten and null is returned; a failed copy returns null too.
		if (newFile.createNewFile())
		{
		    InputStream input = element.asDocument().getStream(null);
		    try
		    {
			if (!writeResourceData(newFile, input))
			    return null;
		    }
		    finally
		    {
			input.close();
		    }
		    return newFile;
		}
	    }
	    return null;
	}
	catch (IOException e)
	{
	}
	finally
	{
	    if (provider != null)
		provider.elementModified(this);
	}
	return null;
    }

    @Override
    protected void removeResource(IBeing element)
    {
	if (provider != null)
	    provider.elementModifying(this);
	// The child's resource is cast to File, so children passed here must be file-backed.
	File file = element != null ? (File) element.getResource() : null;
	try
	{
	    // Directories are removed through deleteDir, plain files directly; neither result is
	    // reported.
	    if (file != null && file.isDirectory())
		deleteDir(file);
	    else if (file != null)
		file.delete();
	}
	finally
	{
	    if (provider != null)
		provider.elementModified(this);
	}
    }

    /**
     * Gives false for null or a non-directory argument, and stops at the first child for which the
     * recursive call gives false before deleting the directory itself.
     */
    public static boolean deleteDir(File dir)
    {
	if (dir != null && dir.isDirectory())
	{
	    String[] children = dir.list();
	    if (children != null)
	    {
		for (int i = 0; i < children.length; i++)
		{
		    boolean success = deleteDir(new File(dir, children[i]));
		    if (!success)
			return false;
		}
	    }
	    return dir.delete();
	}
	else
	    return false;
    }

    @Override
    protected void renameResource(IBeing element, String newName)
    {
	if (provider != null)
	    provider.elementModifying(this);
	File file = element != null ? (File) element.getResource() : null;
	try
	{
	    // A null element, missing file or null name changes nothing.
	    if (file != null && newName != null)
		renameFile((File) element.getResource(), newName);
	}
	finally
	{
	    if (provider != null)
		provider.elementModified(this);
	}
    }

    protected void renameFile(File file, String newName)
    {
	// The file stays in its parent directory and only its name changes; the result of renameTo is
	// discarded.
	file.renameTo(new File(file.getParentFile(), newName));
    }

    @Override
    public IElement getHintElement()
    {
	// A file element stores its own hints, so it serves as its own hint element.
	return this;
    }

    @Override
    public void clearHint(String hint)
    {
	assertHints();
	if (hints != null)
	{
	    hints.remove(hint);
	}
    }

    @Override
    public String getHint(String hint)
    {
	assertHints();
	// Without a provider with a hint root and a file, hints stays null and this gives null.
	return hints != null ? hints.getProperty(hint) : null;
    }

    @Override
    public Map<String, String> getHints()
    {
	assertHints();
	Map<String, String> newHints = new HashMap<String, String>();
	if (hints != null)
	for (String key : hints.stringPropertyNames())
	{
	    newHints.put(key, hints.getProperty(key));
	}
	return newHints;
    }

    @Override
    public boolean hasHint(String hint)
    {
	assertHints();
	return hints != null && hints.containsKey(hint);
    }

    @Override
    public void setHint(String hint, String value)
    {
	assertHints();
	// Without a hint store this does nothing; a null value removes the hint.
	if (hints == null)
	    return;
	if (value == null)
	    hints.remove(hint);
	else
	    hints.setProperty(hint, value);
    }

    @Override
    public void setHints(Map<String, String> map)
    {
	// Requires a bound element with a file; each entry goes through setHint, so null values remove
	// keys.
	Assert.isTrue(isBound());
	Assert.isTrue(hasResource());
	for (String key : map.keySet())
	{
	    setHint(key, map.get(key));
	}
    }

    private synchronized void assertHints()
    {
	// Loads at most once per element, and only when a provider with a hint root and a file exist.
	if (hints == null && this.provider != null && provider.getHintRoot() != null && this.file != null)
	{
	    hints = new Properties();
	    // The file name is the path's hash code with '-' replaced by 'x', so a hash of -123 gives
	    // "x123"; paths with equal hashes share one file.
	    final File propertiesFile = new File(provider.getHintRoot(), String.valueOf(this.file.getPath().hashCode()).replace('-', 'x'));
	    // The hook writes the hints as they stand at JVM exit, so changes made up to then persist;
	    // one hook is registered per element that loads hints.
	    Thread shutdown = new Thread(() ->
	    {
		try (OutputStream output = Utils.getOutput(propertiesFile))
		{
		    if (output != null)
			hints.store(output, "hints for element " + this.file.getPath());
		}
		catch (IOException e)
		{

		}
	    });
	    Runtime.getRuntime().addShutdownHook(shutdown);
	    // A missing file leaves the hints empty, and read errors are ignored.
	    if (propertiesFile.exists())
	    {
		try (InputStream input = Utils.getInput(propertiesFile))
		{
		    hints.load(input);
		}
		catch (IOException e)
		{
		}
	    }
	}

    }
}
