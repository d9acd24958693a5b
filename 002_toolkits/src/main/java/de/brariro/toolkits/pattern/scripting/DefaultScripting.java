/*
 * Runs scripts through a javax.script engine, looked up by the name "Nashorn" with "JavaScript" as
 * fallback, while the base class holds the init script, symbol map, loader and console.
 * createEngine swaps in a ScriptClassLoader as the thread's context loader for the lookup, then
 * copies every stored symbol into the new engine. After that, setSymbol keeps the engine in step
 * with the map. addClasses appends JavaScript Java.type bindings to the init script, eval runs
 * text, and invoke calls a named script function.
 */
package de.brariro.toolkits.pattern.scripting;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

public class DefaultScripting extends AbstractScripting<ScriptEngine> {

  public DefaultScripting(IScriptContextProvider provider, IScripting.IScriptInit init) {
    super(provider, init);
  }

  public DefaultScripting(IScriptContextProvider provider, String bundleId, IScripting.IScriptInit init) {
    super(provider, bundleId, init);
  }

  @Override
  public void addClasses(Class<?>... classes) {
    if (classes != null)
      for (Class<?> c : classes) {
        // Bindings are only written when no language is set or it is "js"; for any other language
        // the classes are ignored.
        if (language == null || IScripting.LANGUAGE_JS.equals(language)) {
          // A top-level class pkg.A becomes var A = Java.type("pkg.A"); a nested class is reached
          // through its enclosing type as Java.type("pkg.Outer").Inner, because getName would give
          // pkg.Outer$Inner.
          if (c.getEnclosingClass() == null)
           initScript = initScript + "\nvar " + c.getSimpleName() + " = Java.type(\"" + c.getName() + "\");";
          else
           initScript = initScript + "\nvar " + c.getSimpleName() + " = Java.type(\"" + c.getEnclosingClass().getName() + "\")." + c.getSimpleName() + ";";
        }
      }
  }

// Override ----------------------------- 
  
  @Override
  public void setSymbol(String name, Object symbol) {
    super.setSymbol(name, symbol);
    // Before createEngine has run there is no engine, and the symbol waits in the map to be copied
    // there; the value is read back from the map so the engine gets whatever the base setSymbol
    // stored.
    if (engine != null)
      engine.put(name, symbols.get(name));
  }
  
  @Override
  protected void createEngine() {

    ClassLoader loader = Thread.currentThread().getContextClassLoader();

    ScriptClassLoader scriptLoader = new ScriptClassLoader(this.loader);
    // The no-argument ScriptEngineManager discovers engine factories through the thread's context
    // class loader, so the swap must happen before it is built.
    Thread.currentThread().setContextClassLoader(scriptLoader);

    try {

      ScriptEngineManager scriptEngineManager = new ScriptEngineManager();
      engine = scriptEngineManager.getEngineByName("Nashorn");

      if (engine == null)
        engine = scriptEngineManager.getEngineByName("JavaScript");

      if (engine == null) {
        // engine stays null here, so eval and invoke both return null afterwards.
        console.error("Could not create scripting engine!");
        return;
      }

      for (String key : symbols.keySet())
        engine.put(key, symbols.get(key));

    } finally {
      if (loader != null)
        Thread.currentThread().setContextClassLoader(loader);
    }
  }

  @Override
  protected Object eval(boolean optimize, String script) throws Throwable {

    Object result = null;

    if (script != null && engine != null)
      result = engine.eval(script);

    return result;
  }

  @Override
  public boolean hasFunction(String function) {
    // For "main" this evaluates (typeof main != 'undefined'); only a Boolean true result counts,
    // so a failed or null run gives false.
    return Boolean.TRUE.equals(run("(typeof " + function + " != 'undefined')",null));
  }

  @Override
  public Object invoke(String function, Object... args) {
    try {

      // Covers a null engine too, since null is never an instance of Invocable.
      if (!(engine instanceof Invocable))
        return null;

      return ((Invocable) engine).invokeFunction(function, args);

    } catch (Throwable e) {
      if (console != null)
        console.error(e.getLocalizedMessage());
      // The error is logged first and then passed to the base handler, and the method falls
      // through to return null.
      handleException(e);
    }

    return null;
  }



}
