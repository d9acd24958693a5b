/*
 * A static facade over one IIde<File> implementation: dialogs, file and folder choosers, editors,
 * browsers, views, consoles and clipboard access all forward to it. The implementation is
 * installed with setInstance, or looked up lazily through Hooks.get(IIde.class) by whichever
 * forwarding method runs while none is set. Consoles recorded by registerConsole are opened, and
 * get a default stream, only inside setInstance. A console registered later stays unopened until
 * setInstance runs again. While no implementation is available, the forwarding methods do nothing
 * and return null or false.
 */
package de.brariro.toolkits.pattern.ide;

import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.hooks.Hooks;
import de.brariro.toolkits.pattern.threading.IProgressStatus;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Ide {

	public static String DEFAULT_CONSOLE = "de.brariro.console";

	/**
	 * The current implementation. Null means it was not yet looked up or the lookup gave null; in
	 * either case every forwarding method retries the lookup on its next call.
	 */
	private static IIde<File> instance;
	/**
	 * Maps console name to view id. It is filled by registerConsole and read only by setInstance,
	 * and since it is a HashMap the consoles open in no particular order.
	 */
	private static Map<String, String> registeredConsoles = new HashMap<String, String>();
	/**
	 * Maps console name to the stream opened for it by the last setInstance call. It is emptied on
	 * every setInstance call, including setInstance(null).
	 */
	private static Map<String, IConsoleStream> defaultConsoleStreams = new HashMap<String, IConsoleStream>();

	public static void setInstance(IIde<File> instance) {
		// The field is assigned before the loop so that the openConsole and openConsoleStream
		// calls inside it see a non-null instance and do not trigger another Hooks lookup.
		Ide.instance = instance;
		defaultConsoleStreams.clear();
		if (instance != null) {

			// For each registered console, for example "log" mapped to a view id, the console is
			// opened in that view and the stream returned for "log" becomes its default stream.
			for (String id : registeredConsoles.keySet()) {
				openConsole(id, registeredConsoles.get(id));
				defaultConsoleStreams.put(id, openConsoleStream(id));
			}
		}
	}

	/**
	 * Every forwarding method follows the same pattern: if no implementation is set, it tries
	 * Hooks.get(IIde.class) through setInstance, then delegates only if that produced one. The
	 * two-argument dialog variants pass null button names and a null listener.
	 */
	public static void openInformation(String pTitle, String pMessage) {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			instance.openInformation(pTitle, pMessage, null, null);
	}

	public static void openInformation(String pTitle, String pMessage, String[] buttonNames, IIde.IOptionListener pListener) {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			instance.openInformation(pTitle, pMessage, buttonNames, pListener);
	}

	public static void openWarning(String pTitle, String pMessage) {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			instance.openWarning(pTitle, pMessage, null, null);
	}

	public static void openWarning(String pTitle, String pMessage, String[] buttonNames, IIde.IOptionListener pListener) {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			instance.openWarning(pTitle, pMessage, buttonNames, pListener);
	}

	public static void openError(String pTitle, String pMessage) {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			instance.openError(pTitle, pMessage, null, null);
	}

	public static void openError(String pTitle, String pMessage, String[] buttonNames, IIde.IOptionListener pListener) {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			instance.openError(pTitle, pMessage, buttonNames, pListener);
	}

	public static void openYesNoQuestion(String pTitle, String pMessage, IIde.IOptionListener pListener) {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			instance.openYesNoQuestion(pTitle, pMessage, pListener);
	}

	public static void openQuestion(String pTitle, String pMessage, String[] buttonNames, IIde.IOptionListener pListener) {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			instance.openQuestion(pTitle, pMessage, buttonNames, pListener);
	}

	public static void openInput(String pTitle, String pMessage, String pInitialValue, IIde.IInputValidator pValidator,
			IIde.IInputListener pListener) {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			instance.openInput(pTitle, pMessage, pInitialValue, pValidator, pListener);
	}

	/**
	 * Returns the implementation's result, or null when no implementation is available; this
	 * overload passes null suffixes.
	 */
	public static File openFile(String pTitle, File pInitialValue, IIde.IFileListener<File> pListener) {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			return instance.openFile(pTitle, pInitialValue, null, pListener);
		return null;
	}

	public static File openFile(String pTitle, File pInitialValue, String[] suffixes, IIde.IFileListener<File> pListener) {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			return instance.openFile(pTitle, pInitialValue, suffixes, pListener);
		return null;
	}

	public static File openFolder(String pTitle, File pInitialValue, IIde.IFileListener<File> pListener) {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			return instance.openFolder(pTitle, pInitialValue, pListener);
		return null;
	}

	public static Object openResource(String type, Object value, Object parent, Object hint) {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			return instance.openResource(type, value, parent, hint);
		return null;
	}

	/**
	 * pDelay is handed to the implementation unchanged. Without an implementation no progress
	 * message object is returned, so callers must handle null.
	 */
	public static IIde.IProgressMessage openProgress(String pMessage, IProgressStatus pStatus, int pDelay, IIde.IProgressListener pListener) {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			return instance.openProgress(pMessage, pStatus, pDelay, pListener);
		return null;
	}

	public static void openTextEditor(IElement pElement, String pEditorId, String pContent) {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			instance.openTextEditor(pElement, pEditorId, pContent);
	}

	/**
	 * Forwards to the File overload of IIde.openTextEditor.
	 */
	public static void openEditor(File pFile) {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			instance.openTextEditor(pFile);
	}

	public static void openPreferences(String pageId) {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			instance.openPreferences(pageId);
	}

	public static void openBrowser(String id, String pText, String pTooltip, String pUrl) {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			instance.openBrowser(id, pText, pTooltip, pUrl);
	}

	/**
	 * Opens the URL in the browser with id de.brariro.content, labelled Content, and uses the URL
	 * itself as the tooltip.
	 */
	public static void openDefaultBrowser(String pUrl) {
		Ide.openBrowser("de.brariro.content", "Content", pUrl.toString(), pUrl);
	}

	/**
	 * Uses the fixed browser id de.brariro.help and a tooltip built from the URL, e.g. "Reference
	 * information from " followed by pUrl.
	 */
	public static void openHelpBrowser(String pUrl) {
		Ide.openBrowser("de.brariro.help", "Help", "Reference information from " + pUrl.toString(), pUrl);
	}

	public static void showView(String pViewId) {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			instance.showView(pViewId);
	}

	public static void openConsole(String pName, String pViewId) {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			instance.openConsole(pName, pViewId);
	}

	public static void showConsole(String pName) {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			instance.showConsole(pName);
	}

	/**
	 * Opens a fresh stream through the implementation. Unlike defaultConsoleStream, it neither
	 * consults nor updates the stored default streams.
	 */
	public static IConsoleStream openConsoleStream(String pName) {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			return instance.openConsoleStream(pName);
		return null;
	}


	/**
	 * Only records the view id, replacing any earlier one for the same name. Nothing is opened
	 * until the next setInstance call with a non-null implementation.
	 */
	public static void registerConsole(String pName, String pViewId) {
		registeredConsoles.put(pName, pViewId);
	}

	/**
	 * Returns the stream stored by the last setInstance call. It gives null for a name that was
	 * not registered at that time, or when no implementation was installed, and it never triggers
	 * the Hooks lookup.
	 */
	public static IConsoleStream defaultConsoleStream(String pName) {
		return defaultConsoleStreams.get(pName);
	}

	// -------------------------- clipboard --------------------------

	public static List<IElement> getCbElements() {
		// The clipboard getters return null, or false for the hasCb checks, when no implementation
		// is available.
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			return instance.getCbElements();
		return null;
	}

	public static boolean hasCbText() {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			return instance.hasCbText();
		return false;
	}

	public static String getCbText() {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			return instance.getCbText();
		return null;
	}

	public static boolean hasCbImage() {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			return instance.hasCbImage();
		return false;
	}

	public static byte[] getCbImage() {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			return instance.getCbImage();
		return null;
	}

	public static void setCbElements(List<IElement> pElements) {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			instance.setCbElements(pElements);
	}

	public static void setCbImage(byte[] pImage) {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			instance.setCbImage(pImage);
	}

	public static void setCbText(String pText) {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			instance.setCbText(pText);
	}

	/**
	 * The prepareCb* methods and setCbContent share the Map<Object, Object> parameter type; what
	 * the map receives and how it is applied is left to the IIde implementation.
	 */
	public static void prepareCbText(String pText, Map<Object, Object> pMap) {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			instance.prepareCbText(pText, pMap);
	}

	public static void prepareCbElements(List<? extends IElement> pElements, Map<Object, Object> pMap) {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			instance.prepareCbElements(pElements, pMap);
	}

	public static void prepareCbImage(byte[] pImage, Map<Object, Object> pMap) {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			instance.prepareCbImage(pImage, pMap);
	}

	public static void setCbContent(Map<Object, Object> pMap) {
		if (instance == null)
			setInstance(Hooks.get(IIde.class));
		if (instance != null)
			instance.setCbContent(pMap);
	}

}
