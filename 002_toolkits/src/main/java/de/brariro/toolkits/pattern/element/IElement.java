package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.general.IHints;
import de.brariro.toolkits.pattern.general.ITransientData;
import de.brariro.toolkits.pattern.information.IInformation;
import de.brariro.toolkits.pattern.provider.IContext;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This is the central element pattern object of tool kits.
 * Elements are combined to a tree hierarchy, cells and documents provide values.
 * 
 */
public interface IElement extends IInformation , IHints , ITransientData {

	/**
	 * Shared immutable empty list; adding to it throws, so callers must copy before modifying.
	 */
	final static List<IElement> EMPTY = Collections.emptyList();

	/**
	 * The element that is none: never bound, so it stands for "no element" where null is not
	 * wanted.
	 */
	final static IElement NONE = new NoneElement();

	/**
	 * Bit mask of WORKSPACE, PROJECT, FOLDER and DOCUMENT (32+16+8+2); getKind never returns it,
	 * it serves only as a filter for the getChildren(int) and getTribe masks.
	 */
	final static int BEING = 58;

	/**
	 * Kinds are single bits so they can be ORed into masks; value 4 is not used by any kind.
	 */
	final static int WORKSPACE = 32;
	final static int PROJECT = 16;
	final static int FOLDER = 8;
	final static int DOCUMENT = 2;
	final static int CELL = 1;

	/**
	 * Every kind bit set: 32+16+8+2+1.
	 */
	final static int ALL_TYPES = 59;
	/**
	 * WORKSPACE, PROJECT and FOLDER only (32+16+8), excluding DOCUMENT and CELL.
	 */
	final static int ALL_NON_DOCUMENT_CELLS = 56;

	/**
	 * Marks the scheme end as in "scheme:/path"; the authority form uses the longer "://".
	 */
	final static String SCHEME_SEPERATOR = ":/";
	final static String PATH_SEPERATOR = "/";
	final static String QUERY_SEPERATOR = "?";
	final static String FRAGMENT_SEPERATOR = "#";
	final static String PATH_DOT = ".";
	final static String PATH_DOTDOT = "..";
	final static String UNKNOWN_NAME = "unknown";

	/**
	 * Char forms of the separators for callers doing single-character scans.
	 */
	final static char PATH_SEPERATOR_CHAR = PATH_SEPERATOR.charAt(0);
	final static char QUERY_SEPERATOR_CHAR = QUERY_SEPERATOR.charAt(0);
	final static char PATH_DOT_CHAR = PATH_DOT.charAt(0);
	final static char FRAGMENT_SEPERATOR_CHAR = FRAGMENT_SEPERATOR.charAt(0);

	/**
	 * Each reserved URI character is mapped to a lookalike replacement char, so names never split
	 * a path, query or fragment.
	 */
	final static char INVALID_NAME_CHAR_0 = ':';
	final static char INVALID_NAME_REPLACEMENT_CHAR_0 = 0xfe55;

	final static char INVALID_NAME_CHAR_1 = '/';
	final static char INVALID_NAME_REPLACEMENT_CHAR_1 = 0x29F8;

	final static char INVALID_NAME_CHAR_2 = '?';
	final static char INVALID_NAME_REPLACEMENT_CHAR_2 = 0xfe56;

	final static char INVALID_NAME_CHAR_3 = '#';
	final static char INVALID_NAME_REPLACEMENT_CHAR_3 = 0x22D5;

	
	
	/**
	 * Replaces reserved name chars in place in chars[offset, offset+count). Returns true if
	 * anything changed; the array must hold at least offset+count chars.
	 */
	static boolean nameCharsReplacement(char[] chars, int offset, int count) {
		boolean modified = false;
		for (int i = 0; i < count; i++) {
			switch (chars[i + offset]) {
			case INVALID_NAME_CHAR_0:
				chars[i + offset] = INVALID_NAME_REPLACEMENT_CHAR_0;
				modified = true;
				break;
			case INVALID_NAME_CHAR_1:
				chars[i + offset] = INVALID_NAME_REPLACEMENT_CHAR_1;
				modified = true;
				break;
			case INVALID_NAME_CHAR_2:
				chars[i + offset] = INVALID_NAME_REPLACEMENT_CHAR_2;
				modified = true;
				break;
			case INVALID_NAME_CHAR_3:
				chars[i + offset] = INVALID_NAME_REPLACEMENT_CHAR_3;
				modified = true;
				break;
			}
		}
		return modified;
	}

	// INVALID_NAME_CHARs are: ':' '/' '?' '#'

	static String nameStringReplacement(String name) {
		for (int i = 0; i < name.length(); i++) {
			switch (name.charAt(i)) {
			case INVALID_NAME_CHAR_0:
			case INVALID_NAME_CHAR_1:
			case INVALID_NAME_CHAR_2:
			case INVALID_NAME_CHAR_3:
				char[] chars = name.toCharArray();
				nameCharsReplacement(chars, 0, chars.length);
				return new String(chars);
			}
		}
		return name;
	}

	/**
	 * Null is invalid; the empty string counts as valid.
	 */
	static boolean isValidName(String name) {
		if (name == null)
			return false;
		for (int i = 0; i < name.length(); i++) {
			switch (name.charAt(i)) {
			case INVALID_NAME_CHAR_0:
			case INVALID_NAME_CHAR_1:
			case INVALID_NAME_CHAR_2:
			case INVALID_NAME_CHAR_3:
				return false;
			}
		}
		return true;
	}

	static boolean hasScheme(String uriString) {
		return uriString != null && uriString.indexOf(SCHEME_SEPERATOR) >= 0;
	}

	/**
	 * Keeps the text from the ':' on, so "file:/x" becomes "/x". A separator at index 0 is left in
	 * place because there is no scheme before it.
	 */
	static String purgeScheme(String uriString) {
		int i = uriString != null ? uriString.indexOf(SCHEME_SEPERATOR) : -1;
		return i > 0 ? uriString.substring(i + 1) : uriString;
	}

	/**
	 * Returns the trimmed text before ":/", or null when absent or at index 0.
	 */
	static String getScheme(String uriString) {
		int i = uriString != null ? uriString.indexOf(SCHEME_SEPERATOR) : -1;
		return i > 0 ? uriString.substring(0, i).trim() : null;
	}

	static boolean hasAuth(String uriString) {
		return uriString != null && uriString.indexOf("://") >= 0;
	}

	static String getAuth(String uriString) {
		int a = uriString != null ? uriString.indexOf("://") : -1;
		int b = a >= 0 ? uriString.indexOf(PATH_SEPERATOR, a + 3) : -1;
		return b > 0 ? uriString.substring(a + 3, b).trim() : null;
	}

	static String purgeAuth(String uriString) {
		int a = uriString != null ? uriString.indexOf("://") : -1;
		int b = a >= 0 ? uriString.indexOf(PATH_SEPERATOR, a + 3) : -1;
		return b > 0 ? uriString.substring(b).trim() : uriString;
	}

	/**
	 * The query is removed first, so a '/' or ":/" inside the query cannot be taken as authority
	 * or scheme. The fragment is kept only when no '?' precedes it.
	 */
	static String getPath(String uriString) {
		return purgeScheme(purgeAuth(purgeQuery(uriString)));
	}

	/**
	 * Despite the name, this returns everything after the first '?', fragment included, or the
	 * input when there is no query.
	 */
	static String purgePath(String uriString) {
		int i = uriString != null ? uriString.indexOf(QUERY_SEPERATOR) : -1;
		return i >= 0 ? uriString.substring(i + 1) : uriString;
	}

	static boolean hasQuery(String uriString) {
		return uriString != null && uriString.indexOf(QUERY_SEPERATOR) >= 0;
	}

	/**
	 * Cuts at the first '?', which also drops any fragment after it.
	 */
	static String purgeQuery(String uriString) {
		int i = uriString != null ? uriString.indexOf(QUERY_SEPERATOR) : -1;
		return i >= 0 ? uriString.substring(0, i) : uriString;
	}

	/**
	 * Query text without its fragment; empty string for "a?" and null when there is no '?'.
	 */
	static String getQuery(String uriString) {
		int qi = uriString != null ? uriString.indexOf(QUERY_SEPERATOR) : -1;
		return qi >= 0 ? purgeFragment(uriString.substring(qi + 1)) : null;
	}

	static boolean hasFragment(String uriString) {
		return uriString != null && uriString.indexOf(FRAGMENT_SEPERATOR) >= 0;
	}

	/**
	 * Cuts at the first '#'; null is returned as null.
	 */
	static String purgeFragment(String uriString) {
		int ai = uriString != null ? uriString.indexOf(FRAGMENT_SEPERATOR_CHAR) : -1;
		return ai >= 0 ? uriString.substring(0, ai) : uriString;
	}

	/**
	 * Text after the first '#', which may be empty; null when there is no '#'.
	 */
	static String getFragment(String uriString) {
		int ai = uriString != null ? uriString.indexOf(FRAGMENT_SEPERATOR) : -1;
		return ai >= 0 ? uriString.substring(ai + 1) : null;
	}

	/**
	 * Returns the uriString with a new fragment (after '#'). Removes an existing fragment.
	 * The fragment itself could be divided into slices by '/'.
	 * 
	 * @param uriString
	 *            an uriString
	 * @param fragment
	 *            the fragment or slices of it
	 * @return an uriString with replaced fragment
	 */
	static String getFragmentUri(String uriString, String fragment) {
		// A null fragment leaves the URI untouched, even one that already has a fragment.
		if (fragment == null)
			return uriString;
		// A null URI yields a fragment-only result such as "#f".
		String replaced = uriString != null ? purgeFragment(uriString.trim()) : "";
		return replaced + FRAGMENT_SEPERATOR + fragment;
	}

	/**
	 * String.split drops trailing empty slices, so "#a//" gives ["a"], while "#/b" gives ["",
	 * "b"].
	 */
	static String[] getFragmentSlices(String uriString) {
		String fragment = getFragment(uriString);
		return fragment != null ? fragment.split(PATH_SEPERATOR) : null;
	}

	static boolean hasFragmentSlice(String uriString, int index) {
		String[] slices = getFragmentSlices(uriString);
		// An empty slice counts as absent, just like an index past the end.
		return slices != null && slices.length > index ? !Utils.isEmpty(slices[index]) : false;
	}

	static String getFragmentSlice(String uriString, int index) {
		String[] slices = getFragmentSlices(uriString);
		return slices != null && slices.length > index ? slices[index] : null;
	}

	/**
	 * Returns the uriString with a new fragment (after '#'). Removes an existing fragment.
	 * The fragment is generated by the slices which are fragments of it, separated by '/'.
	 * NULL slices are left empty; if all slices are NULL, the uriString is returned unchanged.
	 * 
	 * @param uriString
	 *            an uriString
	 * @param slices
	 *            the fragments of the uriString
	 * @return an uriString with replaced fragment
	 */
	static String getFragmentUri(String uriString, String... slices) {
		// Example: ("u#old", "a", null, "c") gives "u#a//c"; each null keeps its slot empty.
		String replaced = uriString != null ? purgeFragment(uriString.trim()) : "";
		replaced += FRAGMENT_SEPERATOR;
		boolean sep0 = true;
		boolean empty = true;

		for (String slice : slices) {
			if (!sep0)
				replaced += PATH_SEPERATOR;
			else
				sep0 = false;

			if (slice != null) {
				replaced += slice;
				empty = false;
			}

		}
		// When all slices are null the original, untrimmed URI is returned, so its old fragment
		// survives.
		return empty ? uriString : replaced;
	}

	/**
	 * Builds a percent-encoded ASCII URI. If wholeQuery is set and there is no '?', the whole
	 * string is encoded as the query. Returns null when java.net.URI rejects the parts.
	 */
	static String getEncodedUri(String uriString, boolean wholeQuery) {
		String fragment = getFragment(uriString);
		String purged = purgeFragment(uriString);
		// An explicit '?' overrides wholeQuery so the normal component split applies.
		wholeQuery = wholeQuery && !hasQuery(purged);
		String query = wholeQuery ? purged : getQuery(purged);
		String path = wholeQuery ? null : getPath(purged);
		String auth = wholeQuery ? null : getAuth(purged);
		String scheme = wholeQuery ? null : getScheme(purged);
		try {
			URI u = new URI(scheme, auth, path, query, fragment);
			return u.toASCIIString();
		} catch (URISyntaxException e) {
		}
		return null;
	}

	/**
	 * Turns a standard URI back into the internal "scheme:/" form. Returns null when it cannot be
	 * parsed. The '?' goes in only before a query or fragment, which address the document's cells,
	 * so a document or folder URI stays the element itself.
	 */
	static String getInternalUri(String uriString) {
		try {
			URI u = new URI(uriString);
			String fragment = u.getFragment();
			String query = u.getQuery();
			String path = u.getPath();
			String auth = u.getAuthority();
			String scheme = u.getScheme();
			return (Utils.isEmpty(scheme) ? "" : (scheme + SCHEME_SEPERATOR))
					+ (Utils.isEmpty(auth) ? "" : ("/" + auth))
					+ (Utils.isEmpty(path) ? "" : path)
					+ (Utils.isEmpty(scheme) && Utils.isEmpty(path) || Utils.isEmpty(query) && Utils.isEmpty(fragment) ? "" : "?")
					+ (Utils.isEmpty(query) ? "" : query)
					+ (Utils.isEmpty(fragment) ? "" : (FRAGMENT_SEPERATOR + fragment));
		} catch (URISyntaxException e) {
		}
		return null;
	}

	/**
	 * This is the collector interface of element tree getters.
	 * 
	 * 
	 */
	static interface ElementCollector {
		/**
		 * Probe results: NO skips, YES accepts, CANCEL stops the traversal.
		 */
		final static int NO = 0;
		final static int YES = 1;
		final static int CANCEL = -1;

		/**
		 * Input the element in question to the collector. Collectors probe, if this is a valid element.
		 * 
		 * @param element
		 *            the element in question
		 * @return 0 if NO, 1 if YES or -1 if CANCEL.
		 */
		int probe(IElement element);

	}

	/**
	 * Is this element bound in the element tree?
	 * 
	 * @return true if it is bound
	 */
	boolean isBound();

	/**
	 * Is this element unbound from the element tree?
	 * 
	 * @return true if it is unbound
	 */
	boolean isUnBound();

	/**
	 * Is this element bound to a container element? Only bound elements can be used in the element tree.
	 * 
	 * @return true, if the element was successfully bound
	 */
	boolean bind(IElement container);

	/**
	 * Unbind this element and all of its children. An unbound element can be removed.
	 * 
	 * @param recursive
	 *            , true if it is unbound including the hierarchy
	 */
	void unBind(boolean recursive);

	/**
	 * Returns the name. In case of documents this includes also the extension.
	 * 
	 * @return the name
	 */
	String getName();

	/**
	 * Return an unique child element name out of the name.
	 * 
	 * @return the name
	 */
	String uniqueChildName(String name);

	/**
	 * Returns the element kind, i.e. BEING, WORKSPACE, PROJECT, FOLDER, DOCUMENT or CELL. Documents and cells have
	 * values.
	 * 
	 * @return the element kind
	 */
	default int getKind() {
		// Order matters if an implementation reports more than one kind; 0 means no known kind.
		// BEING itself is never returned.
		return isDocument() ? DOCUMENT : isFolder() ? FOLDER : isProject() ? PROJECT
				: isWorkspace() ? WORKSPACE : isCell() ? CELL : 0;
	}

	/**
	 * Elements are either constant, i.e. they cannot be modified, renamed or moved. <br>
	 * Used to prevent that certain content or cells can be altered.
	 * 
	 * @return true if it not can be modified, renamed or moved.
	 */
	boolean isConstant();

	/**
	 * This elements or one of their containers is not supposed to be deleted. <br>
	 * Iterators will loop only over elements, which are constant, or accessible.
	 * 
	 * @return true if it is not a candidate to be deleted
	 */
	boolean isAccessible();

	/**
	 * Returns true if it is a WORKSPACE.
	 * 
	 * @return true in case it is a WORKSPACE
	 */
	boolean isWorkspace();

	/**
	 * Returns true if it is a PROJECT.
	 * 
	 * @return true in case it is a PROJECT
	 */
	boolean isProject();

	/**
	 * Returns true if it is a FOLDER.
	 * 
	 * @return true in case it is a FOLDER
	 */
	boolean isFolder();

	/**
	 * Returns true if it is a DOCUMENT.
	 * 
	 * @return true in case it is a DOCUMENT
	 */
	boolean isDocument();

	/**
	 * Returns true if it is a Being.
	 * 
	 * @return true in case it is a WORKSPACE, PROJECT, FOLDER or DOCUMENT.
	 */
	default boolean isBeing() {
		return isDocument() || isFolder() || isProject() || isWorkspace();
	}

	/**
	 * Returns this element type as being implementation.
	 * 
	 * @return the being implementation
	 */
	default IBeing asBeing() {
		return isBeing() ? (IBeing) this : null;
	}

	/**
	 * Returns this element type as document implementation.
	 * 
	 * @return the document implementation
	 */
	default IDocument asDocument() {
		return isDocument() ? (IDocument) this : null;
	}

	/**
	 * Returns true if it is a CELL. A cell can therefore hold a value.
	 * 
	 * @return true in case it is a CELL
	 */
	boolean isCell();

	/**
	 * Returns this element type as cell implementation.
	 * 
	 * @return the cell implementation
	 */
	default ICell asCell() {
		return isCell() ? (ICell) this : null;
	}

	/**
	 * Returns true if it is a CELL of a certain class. A cell can therefore hold a value.
	 * 
	 * @return true in case it is a CELL of that class
	 */
	default boolean isCell(Class<? extends ICell> clazz) {
		return isCell() && ((ICell) this).isInstance(clazz);
	}

	/**
	 * Returns this element type as cell implementation of a certain class.
	 * 
	 * @return the cell implementation of this class
	 */
	default <T extends IElement> T asCell(Class<? extends ICell> clazz) {
		return isCell() && ((ICell) this).isInstance(clazz) ? (T) this : null;
	}

	/**
	 * Returns true if it is a CELL having the classes of the list. A cell can therefore hold a value.
	 * 
	 * @return true in case it is a CELL of the classes
	 */
	default boolean isCell(Class<? extends ICell>[] clazzes) {
		return isCell() && ((ICell) this).isInstance(clazzes);
	}

	/**
	 * Returns this element type as cell implementation of a list of classes.
	 * 
	 * @return the cell implementation of the classes
	 */
	default <T extends IElement> T asCell(Class<? extends ICell>[] clazzes) {
		return isCell() && ((ICell) this).isInstance(clazzes) ? (T) this : null;
	}

	/**
	 * The undo context this element is bound to. Can include usage and other features.
	 * 
	 * @return the undo context.
	 */
	IElementUndoContext getUndoContext();

	/**
	 * Does this element have a container? Otherwise it's root of the hierarchy.
	 * 
	 * @return true in case it has a container.
	 */
	boolean hasContainer();

	/**
	 * Returns the direct container of this element.
	 * 
	 * @return the container or NULL if it has not.
	 */
	IElement getContainer();

	/**
	 * Walks upward, nearest container first, and stops before border. A null border or one not
	 * above this element gives every container up to the root; this element itself is not
	 * included.
	 */
	default List<IElement> getContainers(IElement border) {
		List<IElement> containers = new ArrayList<IElement>();
		IElement p = this;
		while (p.hasContainer()) {
			p = p.getContainer();
			if (p == border)
				break;
			containers.add(p);
		}
		return containers;
	}

	/**
	 * Returns the highest container of this element in the hierarchy.
	 * 
	 * @return the root of the hierarchy
	 */
	IElement getRoot();

	/**
	 * Returns true if this element has no container.
	 * 
	 * @return true in case it has no container
	 */
	default boolean isRoot() {
		return !hasContainer();
	}

	/**
	 * Is it the given element or one of its bound containers?
	 * 
	 * @return true, if it is the given element or above it in the hierarchy.
	 */
	default boolean isContainer(IElement container) {
		// Reads container.getContainer() first, so a null container throws rather than returning
		// false. The recursion only continues through bound containers.
		IElement c = container.getContainer();
		if (this == container)
			return true;
		if(c != null && c.isBound())
			return isContainer(c);
		return false;
	}

	/**
	 * Return the container below the collector probe evaluations.
	 * 
	 * @param collector
	 *            the collector
	 * @return the matching container
	 */
	default IElement getContainer(ElementCollector collector) {

		// Starts at the direct container, never this element. CANCEL is treated like NO here.
		IElement p = this;
		while (p.hasContainer()) {
			p = p.getContainer();
			if (collector != null && collector.probe(p) == ElementCollector.YES) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Returns the containers depth in the hierarchy tree.
	 * 
	 * @return the depth in the hierarchy tree
	 */
	default int getDepth() {
		// Counts container links: a root has depth 0 and its direct child has depth 1.
		int depth = 0;
		IElement e = this.getContainer();
		while (e != null) {
			e = e.getContainer();
			depth++;
		}
		return depth;
	}

	/**
	 * Return the container of element kind. The kind can be BEING, WORKSPACE, PROJECT, FOLDER, DOCUMENT or CELL.
	 * 
	 * @param kind
	 *            the kind of the container.
	 * @return the matching container
	 */
	default IElement getContainer(int kind) {
		// Compares against the exact kind, so BEING or a combined mask never matches.
		return getContainer(e -> e.getKind() == kind ? ElementCollector.YES : ElementCollector.NO);
	}

	/**
	 * Return the document type of the container.
	 * 
	 * @return the matching container
	 */
	default IDocument getDocumentContainer() {
		return (IDocument) getContainer(e -> e.isDocument() ? ElementCollector.YES : ElementCollector.NO);
	}

	/**
	 * Return the folder type of the container.
	 * 
	 * @return the matching container
	 */
	default IBeing getFolderContainer() {
		return (IBeing) getContainer(e -> e.isFolder() ? ElementCollector.YES : ElementCollector.NO);
	}

	/**
	 * Return the project type of the container.
	 * 
	 * @return the matching container
	 */
	default IBeing getProjectContainer() {
		return (IBeing) getContainer(e -> e.isProject() ? ElementCollector.YES : ElementCollector.NO);
	}

	/**
	 * Return the WORKSPACE type of the container.
	 * 
	 * @return the matching container
	 */
	default IBeing getWorkspaceContainer() {
		return (IBeing) getContainer(e -> e.isWorkspace() ? ElementCollector.YES : ElementCollector.NO);
	}

	/**
	 * Return the Being type of the container.
	 * 
	 * @return the matching container
	 */
	default IBeing getBeingContainer() {
		// This matches the nearest being of any kind.
		return (IBeing) getContainer(e -> e.isBeing() ? ElementCollector.YES : ElementCollector.NO);
	}

	/**
	 * Returns true if it has children.
	 * 
	 * @return true in case it has children.
	 */
	boolean hasChildren();

	/**
	 * Default for implementations that keep children in order; override when the order carries no
	 * meaning.
	 */
	default boolean hasOrderedChildren() {
		return true;
	}

	/**
	 * Returns the list of children.
	 * 
	 * @return list of children.
	 */
	List<? extends IElement> getChildren();

	/**
	 * Returns the list of children. The collector probe evaluation lets the list only include matching elements.
	 * 
	 * @param collector
	 *            the collector
	 * @return the matching children
	 */
	default List<? extends IElement> getChildren(ElementCollector collector) {
		// Removes non-matches from the list getChildren returns, so that list must be a modifiable
		// copy. After CANCEL the remaining children are kept unprobed.
		List<? extends IElement> children = getChildren();
		for (Iterator<? extends IElement> i = children.iterator(); i.hasNext();) {
			IElement element = i.next();
			int p = collector != null ? collector.probe(element) : ElementCollector.YES;
			if (p == ElementCollector.CANCEL)
				break;
			if (p == ElementCollector.NO)
				i.remove();
		}
		return children;
	}

	/**
	 * Returns true if it has children fulfilling the matching collector probe evaluations.
	 * 
	 * @param collector
	 *            the collector
	 * @return true in case of matches, false if it has no child else.
	 */
	default boolean hasChildren(ElementCollector collector) {

		// Stops at the first YES; CANCEL does not end the loop early. A null collector gives
		// false.
		for (IElement element : getChildren()) {
			if (element != null && collector != null && collector.probe(element) == ElementCollector.YES)
				return true;
		}
		return false;
	}

	/**
	 * Returns the child matching the collector probe evaluation.
	 * 
	 * @param collector
	 *            the collector
	 * @return the child or NULL, if it does not exist.
	 */
	default IElement getChild(ElementCollector collector) {
		for (IElement element : getChildren()) {
			if (element != null && collector != null && collector.probe(element) == ElementCollector.YES)
				return element;
		}
		return null;
	}

	/**
	 * Returns true when there is a direct child matching the collector probe evaluation.
	 * 
	 * @param collector
	 *            the collector
	 * @return true in case it has a match, false if it does not exist.
	 */
	default boolean hasChild(ElementCollector collector) {
		for (IElement element : getChildren()) {
			if (element != null && collector != null && collector.probe(element) == ElementCollector.YES)
				return true;
		}
		return false;
	}

	/**
	 * Returns true when the child element is inside this element.
	 * 
	 * @param child
	 *            the child element
	 * @return true in case if it is a child.
	 */
	default boolean hasChild(IElement child) {
		// Only direct children count; use contains for any depth.
		return child != null && child.isChild(this);
	}

	/**
	 * Returns true if it is the direct child from a container element.
	 * 
	 * @param container
	 *            the container element
	 * @return true in case it is a child.
	 */
	default boolean isChild(IElement container) {
		return this.getContainer() == container;
	}

	/**
	 * Return the index regarding the collector matching.
	 * 
	 * @param collector
	 *            the collector
	 * @return the index in the list of matching children
	 */
	default int indexOf(ElementCollector collector) {
		IElement element = getChild(collector);
		// Returns the index among all children of the first match, not among the matches; -1 when
		// nothing matches.
		return element != null ? getChildren().indexOf(element) : -1;
	}

	/**
	 * Returns the list of children out of a bit pattern of element types e.g. FOLDER,...
	 * 
	 * @param includeTyp
	 *            the bit pattern
	 * @return the list of matching children
	 */
	default List<? extends IElement> getChildren(int includeTyp) {
		// Bitwise test so kind masks such as BEING or ALL_TYPES select several kinds at once.
		return getChildren(e -> (e.getKind() & includeTyp) != 0 ? ElementCollector.YES : ElementCollector.NO);
	}

	/**
	 * Returns the list of tribe (children and further below) elements.
	 * 
	 * @param includeSelf
	 *            decides, if the element own in included.
	 * @return the children child unions
	 */
	default List<? extends IElement> getTribe(boolean includeSelf) {
		List<IElement> elements = new ArrayList<IElement>();
		// Traversal is pre-order and includes this element when the collector accepts it. remove
		// takes out only that first occurrence.
		collectTribe(elements, null);
		if (!includeSelf)
			elements.remove(this);
		return elements;
	}

	/**
	 * Returns the list of matching tribe (children and further below) elements.
	 * 
	 * @param includeSelf
	 *            decides, if the element own in included.
	 * @param collector
	 *            the collector
	 * @return the children child unions
	 */
	default List<? extends IElement> getTribe(boolean includeSelf, ElementCollector collector) {
		List<IElement> elements = new ArrayList<IElement>();
		collectTribe(elements, collector);
		if (!includeSelf)
			elements.remove(this);
		return elements;
	}

	/**
	 * Collects this element and its tribe into the list regarding the collector matching.
	 * 
	 * @param list
	 *            the collected list
	 * @param collector
	 *            the collector
	 */
	default void collectTribe(List<? extends IElement> list, ElementCollector collector) {
		// CANCEL prunes this subtree only; siblings are still visited. NO still descends into the
		// children.
		int p = collector != null ? collector.probe(this) : ElementCollector.YES;
		if (p == ElementCollector.YES)
			((List<IElement>) list).add(this);
		if (p == ElementCollector.CANCEL)
			return;
		for (IElement element : getChildren()) {
			if (element != null)
				element.collectTribe(list, collector);
		}
	}

	/**
	 * Returns true if it is the container element itself or somewhere below it.
	 * 
	 * @param container
	 *            the container element
	 * @return true in case it is part of the container's tribe.
	 */
	default boolean isTribe(IElement container) {
		// Walks up through every container, unlike isContainer, which checks binding.
		if (this == container)
			return true;
		if (container == null)
			return false;
		if (hasContainer())
			return getContainer().isTribe(container);
		return false;
	}

	/**
	 * Returns the list of children out of a bit pattern of element types e.g. FOLDER,...
	 * 
	 * @param includeSelf
	 *            decides, if the element own in included.
	 * @param includeTyp
	 *            the bit pattern
	 * @return the list of matching children
	 */
	default List<? extends IElement> getTribe(boolean includeSelf, int includeTyp) {
		return getTribe(includeSelf, e -> (e.getKind() & includeTyp) != 0 ? ElementCollector.YES
				: ElementCollector.NO);
	}

	/**
	 * Returns true if it contains the children.
	 * 
	 * @param child
	 *            the child in question.
	 * @return true in case it contains this child
	 */
	default boolean contains(IElement child) {
		return child != null && child.isTribe(this);
	}

	/**
	 * Returns the number of children.
	 * 
	 * @return the number of children
	 */
	default int getNoOfChildren() {
		return getChildren().size();
	};

	/**
	 * Returns the index of a child.
	 * 
	 * @param element
	 *            the child
	 * @return the index of the child
	 */
	default int indexOf(IElement element) {
		return getChildren().indexOf(element);
	}

	/**
	 * Returns the child at index.
	 * 
	 * @param index
	 *            the index
	 * @return the child at index
	 */
	default IElement getChild(int index) {
		// Throws for an index outside 0..size-1.
		return getChildren().get(index);
	}

	/**
	 * Returns a list of names of the children.
	 * 
	 * @return the list of names
	 */
	default List<String> getChildNames() {
		List<String> names = new ArrayList<>();
		for (IElement element : getChildren())
			if (element != null)
				names.add(element.getName());
		return names;
	}

	/**
	 * Returns the index of the child with the name or -1.
	 * 
	 * @param name
	 *            the name
	 * @return the index of the child
	 */
	default int indexOf(String name) {
		// Utils.equals is used so a null name can match a child with a null name.
		return indexOf(e -> e != null && Utils.equals(e.getName(), name) ? ElementCollector.YES
				: ElementCollector.NO);
	}

	/**
	 * Returns the child with the name or null.
	 * 
	 * @param name
	 *            the name
	 * @return the child of the name
	 */
	default IElement getChild(String name) {
		return getChild(e -> e != null && Utils.equals(e.getName(), name) ? ElementCollector.YES
				: ElementCollector.NO);
	}

	/**
	 * Returns true when the element has a direct child with that name.
	 * 
	 * @param name
	 *            the name
	 * @return true when a child has the name
	 */
	default boolean hasChild(String name) {
		return hasChild(e -> e != null && Utils.equals(e.getName(), name) ? ElementCollector.YES
				: ElementCollector.NO);
	}

	/**
	 * Returns the URI of the element including the full erbDir hierarchy.
	 * 
	 * @return the URI of the element
	 */
	String getUri();

	/**
	 * Returns the URI of the element as reference to a containment.
	 * 
	 * @param container
	 *            the containment
	 * @return the URI of the element
	 */
	String getUri(IElement container);

	/**
	 * Gets an element by URI from the element registry.
	 * 
	 * @param uri
	 *            the URI to an element from the registry
	 * @return the element in case of success or NULL
	 */
	IElement get(String uri);

	/**
	 * Gets an element by URI and class from the element registry.
	 * 
	 * @param uri
	 *            the URI to an element from the registry
	 * @param clazz
	 *            the class of the element
	 * @return the element in case of success or NULL
	 */
	<T extends ICell> T get(String uri, Class<T> clazz);

	/**
	 * Default offers no fragment options; an immutable empty list.
	 */
	default List<String> getFragmentOptions(IContext context) {
		return Collections.emptyList();
	}

	/**
	 * Modifying this element is allowed. <br>
	 * <br>
	 * Documents like copied files can be added.<br>
	 * <br>
	 * Elements are forbidden from undo provider.
	 * 
	 * @return true if it can be modified
	 */
	boolean canBeModified();

	/**
	 * Adding a new linked element to this element is allowed. <br>
	 * <br>
	 * Cell to cell containment is forbidden.
	 * 
	 * @param element
	 *            the element to add
	 * @return true if the new element could be added
	 */
	boolean canBeAdded(IElement element);

	/**
	 * Adding a new linked element to this element under the given name is allowed. <br>
	 * <br>
	 * Cell to cell containment is forbidden.
	 * 
	 * @param element
	 *            the element to add
	 * @param name
	 *            the name to add this element as
	 * @return true if the new element could be added
	 */
	boolean canBeAddedAs(IElement element, String name);

	/**
	 * Overwriting an existing linked element below under the given name from this element is allowed. <br>
	 * <br>
	 * Cell to cell containment is forbidden.
	 * 
	 * @param element
	 *            the element to add
	 * @param name
	 *            the name to add this element as
	 * @return true if the new element could be added
	 */
	boolean canBeOverwrittenAs(IElement element, String name);

	/**
	 * Removing a linked element from this element is allowed. <br>
	 * <br>
	 * 
	 * @param element
	 *            the element probably to remove
	 * @return true if the element could be removed
	 */
	boolean canBeRemoved(IElement element);

	/**
	 * Dropping a linked element from this element is allowed. <br>
	 * <br>
	 * 
	 * @param element
	 *            the element probably to remove
	 * @return true if the element could be removed
	 */
	boolean canBeMoved(IElement element);

	/**
	 * Renaming a child with a new name is allowed.
	 * 
	 * @param element
	 *            the element to rename
	 * @param newName
	 *            the new name of the element
	 * @return true if it can be renamed
	 */
	boolean canBeRenamed(IElement element, String newName);

	/**
	 * Renaming this element is allowed. <br>
	 * <br>
	 * 
	 * @return true if it can be renamed
	 */
	boolean canBeRenamed(IElement element);

	/**
	 * Adds an element to this container with the name and type. A null name means "unknown" or "temporary added".
	 * 
	 * @param element
	 *            the child to add
	 * @param name
	 *            the name, it is null, if unknown
	 * @param position
	 *            the intended position
	 * @return the child that was added
	 */
	IElement addChild(IElement element, String name, int position);

	/**
	 * Adds an element to this container with the name and type at index. A null name means "unknown" or "temporary
	 * added".
	 * 
	 * @param element
	 *            the child to add
	 * @param name
	 *            the name, it is null, if unknown
	 * @param position
	 *            the intended position
	 * @param index
	 *            the index within the position list
	 * @return the child that was added
	 */
	IElement insertChild(IElement element, String name, int position, int index);

	/**
	 * Removes a child from this container, optionally at position in list.
	 * 
	 * @param element
	 *            the child in question
	 * @param position
	 *            the position in the child type list
	 * @param byIndex
	 *            whether the position is used
	 * @return the index of the removed child
	 */

	int removeChild(IElement element, int position, boolean byIndex);

	/**
	 * Reorders a child in this container at the old index to the new index.
	 * 
	 * @param element
	 *            the child to reorder
	 * @param oldIndex
	 *            the current index of the child
	 * @param newIndex
	 *            the new index of the child
	 * @return the new position of the child
	 */
	int reorderChild(IElement element, int oldIndex, int newIndex);

	/**
	 * Renames a child in this container with the new name.
	 * 
	 * @param element
	 *            the child to rename
	 * @param newName
	 *            the new name no.
	 */
	void renameChild(IElement element, String newName);

	/**
	 * Modify the element with modifier event.
	 * 
	 * @param event
	 *            the modifier event
	 */
	void modified(ElementModifierEvent event);

	/**
	 * Decides, if the proposed modifier should be allowed.
	 * 
	 * @param event
	 *            the modifier event
	 * @return true if it can be modified, if allowed
	 */
	boolean aboutToModify(ElementModifierEvent event);

	/**
	 * Adds an element listener at the elements.
	 * 
	 * @param listener
	 *            the element listener.
	 */
	void addListener(IElementListener listener);

	/**
	 * Removes an element listener from the elements.
	 * 
	 * @param listener
	 *            the element listener.
	 */
	void removeListener(IElementListener listener);

	/**
	 * Notify the listener about modification event.
	 * 
	 * @param event
	 *            the modifier event
	 * @param recursive
	 *            documents may be asked to reload the content
	 */
	void fireElementModified(ElementModifierEvent event, boolean recursive);

	/**
	 * Notify the listener about to modification event.
	 * 
	 * @param event
	 *            the modifier event
	 */
	void fireElementAboutToBeModified(ElementModifierEvent event);

	/**
	 * Notify the listener about reset event.
	 */
	void fireElementResetted();

	/**
	 * Notify the listener about saved event.
	 */
	void fireElementSaved();

	/**
	 * Notify the listener about loading event.
	 * 
	 * @param counter
	 *            the loading counter
	 */
	void fireElementLoading(int counter);

	/**
	 * Notify the listener about loaded event.
	 * 
	 * @param counter
	 *            the loading counter
	 */
	void fireElementLoaded(int counter);

	/**
	 * Notify the listener about the elements binding.
	 */

	void fireElementBound();

	/**
	 * Notify the listener about about to unbind.
	 * 
	 * @param recursive
	 *            also inclusive it children?
	 */
	void fireElementAboutToUnbind(boolean recursive, boolean doNotify);

	/**
	 * Does it have a default editor?
	 */
	boolean hasEditor();

	/**
	 * Does it have a default viewer?
	 */
	boolean hasViewer();

	/**
	 * Returns an element to provide element hints from.
	 */
	IElement getHintElement();

}
