/*
 * Delegates loading to the thread's context class loader as captured at construction and, when
 * that chain cannot supply a class or resource, to a second given loader. DefaultScripting
 * installs it as the context loader while looking up the script engine.
 */
package de.brariro.toolkits.pattern.scripting;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

//don't
//cache!
public class ScriptClassLoader extends ClassLoader {

  ClassLoader loader;

  public ScriptClassLoader(ClassLoader loader) {
    // The parent is whatever context loader the constructing thread has at that moment.
    super(Thread.currentThread().getContextClassLoader());
    this.loader = loader;
  }

  @Override
  public Class<?> loadClass(final String fullyQualifiedClassName, final boolean resolve) throws ClassNotFoundException {
    Class<?> result = null;
    ClassNotFoundException exception = null;

    try {
      // The standard delegation of ClassLoader.loadClass is tried first; the second loader is only
      // asked when this fails.
      result = super.loadClass(fullyQualifiedClassName, resolve);
    } catch (ClassNotFoundException e) {
      exception = e;
    }

    if (result == null && this.loader != null)
      try {
        result = this.loader.loadClass(fullyQualifiedClassName);
        exception = null;
      } catch (ClassNotFoundException e) {
        exception = e;
      }

    // If the second loader also fails, its exception replaces the parent's; with no second loader
    // the parent's exception is rethrown.
    if (exception != null)
      throw exception;
    if (result != null)
      return result;

    throw new ClassNotFoundException();
  }

  @Override
  public URL getResource(String fileName) {
    URL result = null;

    // The parent chain wins; the second loader is only asked for names the parent cannot find.
    result = super.getResource(fileName);
    if (result != null)
      return result;

    if (loader != null)
      result = this.loader.getResource(fileName);

    return result;
  }

  @Override
  public Enumeration<URL> getResources(String fileName) throws IOException {
    Enumeration<URL> result = null;

    result = super.getResources(fileName);
    if (result != null)
      return result;

    if (loader != null)
      result = this.loader.getResources(fileName);

    return result;
  }

}
