package de.brariro.toolkits.pattern.scripting;

/**
 * Supplies symbols, classes, API scripts and loaders to a scripting context before any script
 * runs.
 */
public interface IScriptContextProvider {
	
	/**
	 * LANGUAGE_JS = "js"
	 */
	public static final String LANGUAGE_JS = "js";

	/**
	 * LANGUAGE_PY = "py"
	 */
	public static final String LANGUAGE_PY = "py";
	
	/**
	 * @param context
	 *            all symbol and method registrations for runtime
	 *            <p>
	 *            Any addSymbol and addClasses must be called before script execution!<br>
	 */
	void provideToScriptContext(IScriptContextInterface context);
	
	/**
	 *
	 * Registration interface passed to context providers.
	 */
	public interface IScriptContextInterface {
		
		/**
		 * @return the context id
		 */
		String getContextId();
		
		/**
		 *
		 * @param symbol
		 * @param interfaces
		 *            exposed to scripting. All interface (normally empty) means all public will be exposed
		 *            (script signature collision!)
		 */
		void addSymbol(String symbol, Class<?>... interfaces);
		
		/**
		 * @param classes
		 */
		void addClasses(Class<?>... classes);
		
		/**
		 * @param script
		 * @param language
		 */
		void addApi(String script, String language);
		
		/**
		 * @param loader
		 *            Is queried after default loader is called.
		 */
		void setLoader(ClassLoader loader);
		
		/**
		 * @param script
		 * @param language
		 */
		void setScript(String script, String language);
		
		/**
		 * @param docProvider
		 */
		void addDocProvider(IScriptDocProvider docProvider);
		
	}
}
