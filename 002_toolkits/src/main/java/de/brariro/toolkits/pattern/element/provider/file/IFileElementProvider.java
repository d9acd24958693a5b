package de.brariro.toolkits.pattern.element.provider.file;

import de.brariro.toolkits.pattern.element.IElementProvider;

import java.io.File;

/**
 * Provider of File elements. The root bounds which files resolve, and the hint root is the
 * directory where FileElement keeps per-file hint properties.
 */
public interface IFileElementProvider extends IElementProvider<File>
{
    /**
     * Sets the new root.
     * 
     * @param root
     *            the new root
     */
    public void setRoot(File root);

    /**
     * Gets the root.
     * 
     * @return the root
     */
    public File getRoot();

    /**
     * Sets the hint root.
     * 
     * @param hints
     *            the new hint root
     */
    public void setHintRoot(File hints);

    /**
     * Gets the hint root.
     * 
     * @return the hint root
     */
    public File getHintRoot();
}
