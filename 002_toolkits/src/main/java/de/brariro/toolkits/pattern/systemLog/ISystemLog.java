package de.brariro.toolkits.pattern.systemLog;

import de.brariro.toolkits.pattern.element.exploits.Marker;

/**
 * Sink behind SystemLog, which looks its implementation up through Hooks.
 */
public interface ISystemLog {

  void log(String message, Throwable e, String pluginId);

  void log(Marker message, String pluginId);
  
  

}
