/*
 * Static logging front that looks up an ISystemLog through Hooks on first use, caches it in
 * instance and forwards every call to it. info, warning, major and error only choose a Utils level
 * for log(int, Object...).
 */
package de.brariro.toolkits.pattern.systemLog;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.exploits.Marker;
import de.brariro.toolkits.pattern.hooks.Hooks;

@SuppressWarnings("javadoc")
public class SystemLog {
  public static ISystemLog instance;

  
  public static  void log (String message,Throwable e, String pluginId) {
    // While nothing is found, the lookup is repeated on each call and that call's message is
    // dropped.
    if (instance==null) 
      instance=Hooks.get(ISystemLog.class);
    if (instance!=null)
      instance.log(message,e,pluginId);
   }

  public static  void log (Throwable e) {
    if (instance==null) 
      instance=Hooks.get(ISystemLog.class);
    // A bare throwable is logged with the fixed text "Exception" and no plugin id.
    if (instance!=null)
      instance.log("Exception",e,null);
   }

  public static  void log (Marker message, String pluginId) {
    if (instance==null) 
      instance=Hooks.get(ISystemLog.class);
    if (instance!=null)
      instance.log(message,pluginId);
   }

  public static void log(int level, Object... o) {
    if (instance==null) 
      instance=Hooks.get(ISystemLog.class);
    if (instance!=null)
      instance.log(level,o);
  }

  public static void info(Object... o) {
    log(Utils.INFO,o);
  }

  public static void warning(Object... o) {
    log(Utils.WARNING,o);
  }

  public static void major(Object... o) {
    log(Utils.MAJOR,o);
  }

  public static void error(Object... o) {
    log(Utils.ERROR,o);
  }

}
