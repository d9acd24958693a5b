/*
 * Static entry point for scripting. create builds an IScripting through the factory given to
 * setFactory, or a DefaultScripting when none is set; the factory is a single static shared by all
 * callers. Also reads script text from class resources, creates the JavaScript assist, and invoke
 * runs a script and then one of its functions under a timeout.
 */
package de.brariro.toolkits.pattern.scripting;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.assist.IAssist;
import de.brariro.toolkits.pattern.threading.Actives;
import de.brariro.toolkits.utils.text.MultilineText;

import java.io.InputStream;

public class Scripting {

  public interface IFactory {

    public IScripting create(IScriptContextProvider provider, String bundle, IScripting.IScriptInit init);
  }

  static IFactory factory;

  // Api ---------------------------------------

  public static IScripting create(IScriptContextProvider provider, IScripting.IScriptInit init) {
    return create(provider,null,init);
  }
  
  /**
   * The String argument reaches the factory's bundle parameter and DefaultScripting's bundleId.
   */
  public static IScripting create(IScriptContextProvider provider, String script, IScripting.IScriptInit init) {

    if (factory != null)
      return factory.create(provider, script, init);

    return new DefaultScripting(provider, script, init);
  }

  public static String loadScriptFromResources(Class<?> resourceClass, String resourcePath) {

    try {
      InputStream inputStream = resourceClass.getResourceAsStream(resourcePath);
      // A missing resource or any read failure gives null; the text read is trimmed and passed
      // through MultilineText.toXml before it is returned.
      if (inputStream == null)
        return null;
      String script = Utils.readStringFromInputStream(inputStream, "UTF-8", true);

      if (script != null)
        return MultilineText.toXml(script.trim());

      inputStream.close();

    } catch (Throwable t) {
    }

    return null;
  }

  public static IAssist createAssist(IScriptContextProvider provider, String script, String bundleId, String language) {

    // Only "js" yields an assist, with bundleId passed as the assist's name; other codes give
    // null, and a null language throws NullPointerException from the switch.
    switch (language) {
    case IScripting.LANGUAGE_JS:
      return new JsScriptAssist(provider, script, bundleId);
    }

    return null;
  }

  public static void setFactory(IFactory factory) {
    Scripting.factory = factory;
  }

  public static Object invoke(IScriptContextProvider p, String script, IScripting.IScriptInit init, int timeout, String function, Object... parameter) {
    Object result = null;
    
    IScripting scripting = create(p, script, init);
    if (scripting != null) {
      try {
        // The script runs first so its functions are defined, then the function is checked and
        // invoked; any failure, including the timeout, leaves result null.
        result = Actives.timeout( progress -> {
          scripting.run(progress);
          if (scripting.hasFunction(function)) 
            return scripting.invoke(function,parameter);
          else
            return null;
        } ,timeout);
      } catch(Throwable t1) {}
    }
    
    return result;
  }
}
