package de.brariro.toolkits.pattern.preferences;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.IDocument;

import java.util.HashMap;

public class Preferences {

	public static final int SCOPE_GLOBAL = 0;
	public static final int SCOPE_LOCAL = 1;
	public static final int SCOPE_WORKSPACE = 2;

	/**
	 * Shared by all callers; keys are "clazz" or "clazz/prefix", the same form scopePath looks up.
	 */
	static final HashMap<String, Integer> preferenceScopes = new HashMap<String, Integer>();

	public static final String SCHEME = "prefs";

	public static final String AUTHORITY_GLOBAL = "global";
	public static final String AUTHORITY_LOCAL = "local";
	public static final String AUTHORITY_WORKSPACE = "ws";

	public static final String globalResourcePrefix = SCHEME + "://" + AUTHORITY_GLOBAL + "/";
	public static final String localResourcePrefix = SCHEME + "://" + AUTHORITY_LOCAL + "/";
	public static final String workspaceResourcePrefix = SCHEME + "://" + AUTHORITY_WORKSPACE + "/";

	public static void initScope(String clazz, String prefix, int scope) {
		// The key is built exactly like the one in scopePath(clazz, prefix, scope), so both forms
		// address the same entry.
		preferenceScopes.put(clazz + (Utils.isEmpty(prefix) ? "" : ("/" + prefix)), scope);
	}

	public static void initScope(String path, int scope) {
		preferenceScopes.put(path, scope);
	}

	public static String localPath(String clazz, String prefix) {
		return localResourcePrefix + clazz + (Utils.isEmpty(prefix) ? "" : ("/" + prefix));
	}

	public static String globalPath(String clazz, String prefix) {
		return globalResourcePrefix + clazz + (Utils.isEmpty(prefix) ? "" : ("/" + prefix));
	}

	public static String workspacePath(String clazz, String prefix) {
		return workspaceResourcePrefix + clazz + (Utils.isEmpty(prefix) ? "" : ("/" + prefix));
	}

	public static String scopePath(String clazz, String prefix, int preferdScope) {

		return scopePath(clazz + (Utils.isEmpty(prefix) ? "" : ("/" + prefix)), preferdScope);
	}

	public static String scopePath(String clazzPrefix, int preferdScope) {

		// A registered scope wins over the preferred one.
		int scope = preferenceScopes.containsKey(clazzPrefix) ? preferenceScopes.get(clazzPrefix) : preferdScope;

		switch (scope) {
		case SCOPE_WORKSPACE:
			return workspaceResourcePrefix + clazzPrefix;
		case SCOPE_LOCAL:
			return localResourcePrefix + clazzPrefix;
		case SCOPE_GLOBAL:
		// Any unknown scope value falls back to the global prefix.
		default:
			return globalResourcePrefix + clazzPrefix;
		}
	}

	// getElement ---------------------------------------------------------------------------------

	public static IDocument getGlobalElement(String clazz, String prefix) {
		// The path is built the same way as globalPath, then the found element is viewed as a
		// document.
		return Elements.getElement(globalPath(clazz, prefix)).asDocument();
	}

	public static IDocument getLocalElement(String clazz, String prefix) {
		return Elements.getElement(localPath(clazz, prefix)).asDocument();
	}

	public static IDocument getWorkspaceElement(String clazz, String prefix) {
		return Elements.getElement(workspacePath(clazz, prefix)).asDocument();
	}

	public static IDocument getScopeElement(String clazz, String prefix, int preferdScope) {

		return Elements.getElement(scopePath(clazz, prefix, preferdScope)).asDocument();
	}

}
