/*
 * Adds two defaults to ILogStream's logging. A message with a throwable is logged at Utils.ERROR,
 * and a Marker is logged at its own severity.
 */
package de.brariro.toolkits.pattern.systemLog;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.exploits.Marker;

public interface ISystemLog extends ILogStream {

  default void log(String message, Throwable e, String pluginId) {
    log(Utils.ERROR, message, e, pluginId);
  }

  default void log(Marker message, String pluginId) {
    log(message.getSeverity(), message, pluginId);
  }
  
  

}
