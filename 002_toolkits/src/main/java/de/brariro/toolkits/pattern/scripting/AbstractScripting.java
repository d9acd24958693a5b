/*
 * Base for a script runner that builds its engine on the first run, then evaluates a script and
 * reports failures through a console and registered handlers. Setup wraps the default console so
 * output follows the log mode. The context provider and the init callback then register symbols,
 * API text and the script, createEngine runs, and the gathered API text is evaluated. Setup
 * repeats on each run until createEngine sets engine. Subclasses supply the engine in createEngine
 * and the evaluation in eval.
 */
package de.brariro.toolkits.pattern.scripting;

import de.brariro.toolkits.pattern.ide.IConsoleStream;
import de.brariro.toolkits.pattern.ide.Ide;
import de.brariro.toolkits.pattern.ide.ReferencedConsoleStream;
import de.brariro.toolkits.pattern.threading.Actives;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.utils.text.MultilineText;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractScripting<E> implements IScripting, IScripting.IScriptInitInterface {

	protected IScriptContextProvider contextProvider;
	protected IScriptInit init;
	protected String contextId;
	protected String script;
	protected String language;
	/**
	 * addSymbol only reserves a name with the string "undefined" until setSymbol stores the
	 * instance.
	 */
	protected Map<String, Object> symbols = new HashMap<>();
	protected String initScript;
	protected IConsoleStream console;
	protected ClassLoader loader;
	protected E engine;
	private IExceptionHandler exceptionHandler;
	private IExceptionHandler threadDeathHandler;
	private int logMode;

	public AbstractScripting(IScriptContextProvider provider, IScriptInit init) {
		this.contextProvider = provider;
		this.init = init;
	}

	public AbstractScripting(IScriptContextProvider provider, String contextId, IScriptInit init) {
		this.contextProvider = provider;
		this.contextId = contextId;
		this.init = init;
	}

	protected void init() {
		if (init != null)
			init.init(this);
	}

	protected void createEngine() {
	}

	@Override
	public void addSymbol(String id, Class<?>... contextInterfaces) {
		symbols.put(id, "undefined");
	}

	@Override
	public void addApi(String api, String filename) {
		// API text is concatenated in call order with no separator, and the filename is not kept.
		initScript = initScript == null ? api : initScript + api;
	}

	@Override
	public void setLoader(ClassLoader loader) {
		this.loader = loader;
	}

	@Override
	public String getContextId() {
		return contextId;
	}

	@Override
	public void setScript(String script, String language) {
		this.script = script;
		this.language = language;
	}

	@Override
	public void addDocProvider(IScriptDocProvider provider) {
	}

	@Override
	public IScripting getScripting() {
		return this;
	}

	@Override
	public void setSymbol(String id, Object instance) {
		symbols.put(id, instance);
	}

	@Override
	public void onException(IExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}

	protected void handleException(Throwable t) {
		if (exceptionHandler != null)
			exceptionHandler.handle(t);
	}

	@Override
	public void onThreadDeath(IExceptionHandler threadDeathHandler) {
		this.threadDeathHandler = threadDeathHandler;
	}

	protected void handleThreadDeath() {
		if (threadDeathHandler != null)
			threadDeathHandler.handle(null);
	}

	@Override
	public void setLogging(int logMode) {
		this.logMode = logMode;
	}

	@Override
	public final Object run(IProgress progress) {
		return run(null, progress);
	}

	@Override
	public final Object run(String src, IProgress progress) {
		if (engine == null)
			try {
				// low byte of logMode: item log level, second byte: level from which the console is shown
				console = new ReferencedConsoleStream(Ide.defaultConsoleStream(Ide.DEFAULT_CONSOLE)) {

					@Override
					public void print(Object s) {
						// Plain output appears only when the item level is exactly 1, and the
						// console is shown only when the second byte is exactly 1.
						if ((logMode & 0xff) == 1)
							super.print(s);
					}

					@Override
					public void println() {
						if ((logMode & 0xff) == 1) {
							super.println();
							if ((logMode & 0xff00) == 256)
								showLogOutput();
						}
					}

					@Override
					public void println(Object... s) {
						if ((logMode & 0xff) == 1) {
							super.println(s);
							if ((logMode & 0xff00) == 256)
								showLogOutput();
						}
					}

					@Override
					public void log(int type, Object... obj) {
						// Entries are dropped when the item level is 0 or greater than type + 1.
						// With item level 2, a type 0 entry is dropped and types 1 and up are
						// kept. The console is shown by the same rule applied to the second byte.
						if ((logMode & 0xff) == 0 || ((logMode & 0xff)) > type + 1)
							return;
						super.log(type, obj);
						if ((logMode & 0xff00) == 0
								|| ((logMode & 0xff00) >> 8) > type + 1)
							return;
						showLogOutput();
					}

					private void showLogOutput() {
						Actives.runFinally((t) -> {
							Ide.showConsole(Ide.DEFAULT_CONSOLE);
						}, 500);
					}
				};
				// The console is set after the provider has run, so it replaces any "console"
				// symbol the provider registered. Every registration happens before createEngine.
				contextProvider.provideToScriptContext(this);
				if (console != null)
					setSymbol("console", console);
				if (init != null)
					init.init(this);
				createEngine();
				eval(true, MultilineText.toAscii(initScript));
			} catch (ThreadDeath t) {
				// A stopped thread is reported as killed and routed to the thread-death handler
				// instead of the exception handler.
				if (console != null)
					console.println("Script killed!");
				handleThreadDeath();
			} catch (Throwable t) {
				if (console != null)
					console.error(t.getLocalizedMessage());
				handleException(t);
			}
		// Runs only once setup has produced an engine; otherwise run returns null.
		if (engine != null) {
			try {
				if (progress != null)
					setSymbol("progress", progress);
				// A null src falls back to the script given through setScript.
				if (src == null)
					src = script;
				return eval(true, MultilineText.toAscii(src));
			} catch (ThreadDeath t) {
				if (console != null)
					console.println("Script killed!");
				handleThreadDeath();
			} catch (Throwable t) {
				if (console != null)
					console.error(t.getLocalizedMessage());
				handleException(t);
			}
			return null;
		}
		return null;
	}
	
	/**
	 * The default evaluates nothing and returns null. Both calls in run pass true.
	 */
	protected Object eval(boolean count, String source) throws Throwable{
		return null;
	}

	@Override
	public boolean hasFunction(String name) {
		return false;
	}

	@Override
	public Object invoke(String name, Object... parameters) {
		return null;
	}

}
