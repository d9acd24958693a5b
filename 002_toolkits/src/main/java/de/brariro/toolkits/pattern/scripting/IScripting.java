/*
 * Defines the scripting contract: run the prepared script or given text with an optional progress,
 * test whether a function exists, and invoke it. Setup happens through IScriptInit, which receives
 * an IScriptInitInterface on which it binds symbols, registers exception and thread-death
 * handlers, sets the logging word and reaches the owning IScripting.
 */
package de.brariro.toolkits.pattern.scripting;

import de.brariro.toolkits.pattern.threading.IProgress;

public interface IScripting {

  /**
   * Language codes compared against by DefaultScripting.addClasses and Scripting.createAssist.
   */
  static final String LANGUAGE_JS = "js";
  static final String LANGUAGE_PY = "py";

  /**
   * Runs
   * @param progress
   * @return result
   */
  public Object run(IProgress progress);

  /**
   * Runs
   * @param script
   * @param progress
   * @return result
   */  
  public Object run(String script, IProgress progress);

  public boolean hasFunction(String function);

  public Object invoke(String function, Object... args);
  
  public interface IScriptInit {
    public void init(IScriptInitInterface set);
  }

  public interface IScriptInitInterface extends IScriptContextProvider.IScriptContextInterface {

    /**
     * The logging word packs two levels: the low byte is the enable level and the second byte the
     * show level, e.g. LOG_ENABLE_ERRORS | LOG_SHOW_WARNING is 0x305. Inside each byte the values
     * are levels, not independent bits: 3 is 1|2.
     */
    public static final int LOG_ENABLE_MASK  = 0x000000FF;
    public static final int LOG_ENABLE_NONE  = 0x00000000;
    public static final int LOG_ENABLE_ANY  = 0x00000001;
    public static final int LOG_ENABLE_INFOS  = 0x00000002;
    public static final int LOG_ENABLE_WARNINGS  = 0x00000003;
    public static final int LOG_ENABLE_ERRORS  = 0x00000005;
    /**
     * Shifting an enable level by 8 gives the matching show level, e.g. LOG_ENABLE_INFOS << 8 is
     * 0x200, LOG_SHOW_INFO.
     */
    public static final int LOG_SHOW_SHIFT = 8;
    public static final int LOG_SHOW_MASK = 0x0000FF00;
    public static final int LOG_SHOW_NONE = 0x00000000;
    public static final int LOG_SHOW_ANY = 0x00000100;
    public static final int LOG_SHOW_INFO = 0x00000200;
    public static final int LOG_SHOW_WARNING =0x00000300;
    public static final int LOG_SHOW_ERROR =0x00000500;

    public void setSymbol(String name, Object symbol);
    
    public void onException(IExceptionHandler h);
    
    public void onThreadDeath(IExceptionHandler h);
    
    public void setLogging(int log);
    
    public interface IExceptionHandler {
      public void handle(Throwable e);
    }
    
    public IScripting getScripting(); 

  }

}
