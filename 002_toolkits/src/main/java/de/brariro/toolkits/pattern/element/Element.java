/*
 * Base element of a tree, where binding is decided by the container link. A root marks itself
 * bound by pointing its container at itself, and every other element is bound only while its
 * container chain reaches such a root. Paths are element names joined by PATH_SEPERATOR_CHAR.
 * getUri builds them upward, and get/findElement resolve them downward, passing any query part on
 * to a document's cell. Modification events go to local listeners at each level while bubbling up,
 * and only the top element also fires them globally. Hints are delegated to a hint element, and
 * extra per-element data lives in one compact array.
 */
package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.utils.storage.TemporaryStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Element implements IElement {

	protected transient IElement container;
	private transient Object[] data;
	protected transient List<IElementListener> listeners;

	@Override
	protected void finalize() {
		// When an unbound element is garbage collected, the undo entries stored under its
		// toString() key are cleared.
		if (!isBound()) {
			TemporaryStorage.clear(TemporaryStorage.UNDO, null, toString());
		}
	}

	/* ------------ storing ------------------- */

	@Override
	public boolean isBound() {
		// Because isBound follows the chain to the top, unbinding a root makes its whole subtree
		// report unbound.
		return container == this || (container != null && container.isBound());
	}

	@Override
	public boolean isUnBound() {
		return container == null;
	}

	@Override
	public boolean bind(IElement e) {
		// Binding only succeeds on an unbound element; an element that is already bound returns
		// false and must be unbound first.
		if (isUnBound()) {
			this.container = e;
			fireElementBound();
			return true;
		}
		return false;
	}

	@Override
	public void unBind(boolean clear) {
		if (!isUnBound()) {
			// Listeners hear the unbind before doUnBind, because a clearing unbind discards the
			// listener list; forAll false keeps the notice local.
			fireElementAboutToUnbind(clear, false);
			doUnBind(clear);
		}
	}

	protected void doUnBind(boolean clear) {
		container = null;
		if (clear) {
			data = null;
			listeners = null;
		}
	}

	/* --------------Convenient---------------------- */

	@Override
	public String getName() {
		return "unknown";
	}

	@Override
	public String uniqueChildName(String name) {
		if (!isBound())
			return name;
		if (!hasChild(name))
			return name;
		// For a document name the extension is kept aside so numbering goes before it: with
		// "report.txt" taken, s1 is "report", ext is ".txt", and the first candidate is
		// "report(1).txt".
		String ext = "", s1 = name;
		if (isDocument() && name.lastIndexOf('.') >= 0) {
			s1 = name.substring(0, name.lastIndexOf('.'));
			ext = name.substring(name.lastIndexOf('.'));
		}
		String s2 = s1;
		int number = 0;
		if (s1.endsWith(")")) {
			int index = s1.lastIndexOf("(");
			if (index > 0) {
				// An existing number is continued: "a(2).txt" yields s2 "a" and tries "a(3).txt"
				// next, while a non-numeric "x(ab)" parses as 0 and tries "x(1)".
				number = Utils.parseInt(s1.substring(index + 1, s1.length() - 1), 0);
				s2 = s1.substring(0, index);
			}
		}
		String unique = name;
		while (hasChild(unique))
			unique = s2 + "(" + (++number) + ")" + ext;
		return unique;
	}

	/* --------------General---------------------- */

	@Override
	public boolean isConstant() {
		IElement p = getContainer();
		return p != null && p.isConstant();
	}

	@Override
	public boolean isAccessible() {
		return isBound();
	}

	@Override
	public boolean isDocument() {
		return false;
	}

	@Override
	public boolean isFolder() {
		return false;
	}

	@Override
	public boolean isProject() {
		return false;
	}

	@Override
	public boolean isWorkspace() {
		return false;
	}

	@Override
	public boolean isCell() {
		return false;
	}

	/* --------------Descriptions---------------------- */

	@Override
	public String getId() {
		return getUri();
	}

	@Override
	public String getLabel() {
		return getName();
	}

	@Override
	public String getIconId() {
		switch (getKind()) {
			case 1:
				return "de-toem-toolkits-tlk-css-general-cell-image";
			case 2:
				return "de-toem-toolkits-tlk-css-general-document-image";
			case 8:
				return "de-toem-toolkits-tlk-css-general-folder-image";
			case 16:
				return "de-toem-toolkits-tlk-css-general-project-image";
			case 32:
				return "de-toem-toolkits-tlk-css-general-workspace-image";
			default:
				return null;
		}
	}

	@Override
	public String getDescription() {
		return null;
	}

	/* --------------Hierarchy---------------------- */

	@Override
	public IElement getContainer() {
		// The self-reference of a root is hidden, so callers see a root as having no container.
		return container != this ? container : null;
	}

	@Override
	public boolean hasContainer() {
		return getContainer() != null;
	}

	@Override
	public IElement getRoot() {
		IElement p = this;
		while (p.hasContainer()) {
			p = p.getContainer();
		}
		return p;
	}

	@Override
	public String getUri() {
		return genStraightPath(this, null);
	}

	@Override
	public String getUri(IElement root) {
		return genStraightPath(this, root);
	}

	private static String genStraightPath(IElement e, IElement root) {
		StringBuilder sb = new StringBuilder();
		if (e == null)
			return null;
		IElement p = e.getContainer();
		// Names are prepended while climbing until the given root or the top is reached; if a root
		// was given but never met, the method returns null.
		while (p != null && e != root) {
			if (sb.length() > 0)
				sb.insert(0, PATH_SEPERATOR_CHAR);
			sb.insert(0, e.getName());
			e = p;
			p = p.getContainer();
		}
		if (e != root && root != null) {
			return null;
		}
		if (root == null && e.isBeing()) {
			IBeing bi = e.asBeing();
			String sc = bi.getResourceScheme();
			String aut = bi.getResourceAuthority();
			if (sc != null)
				sb.insert(0, sc + ":/" + (aut != null ? "/" + aut + "/" : ""));
		}
		return sb.toString();
	}

	@Override
	public IElement get(String path) {
		if (path == null)
			return null;
		path = path.trim();
		if (path.isEmpty())
			return this;
		// A path containing ":/" is an absolute uri and is resolved globally instead of relative
		// to this element.
		if (path.contains(":/"))
			return Elements.getElement(path);
		IElement t = null;
		// The text after QUERY_SEPERATOR_CHAR is the query, and a fragment is stripped from the
		// path part. For "docs/a.txt?x", docs/a.txt is found and its document cell resolves "x".
		int m = path.indexOf(QUERY_SEPERATOR_CHAR);
		String q = m >= 0 ? path.substring(m + 1).trim() : null;
		path = m >= 0 ? path.substring(0, m).trim() : path;
		m = path.indexOf(FRAGMENT_SEPERATOR_CHAR);
		path = m >= 0 ? path.substring(0, m).trim() : path;
		t = findElement(path.toCharArray(), 0);
		if (t == null || q == null)
			return t;
		// A query on an element that is not a document yields null.
		t = t.isDocument() ? t.asDocument().getCell() : null;
		return t != null ? t.get(q) : null;
	}

	@Override
	public <T extends ICell> T get(String path, Class<T> clazz) {
		if (path == null)
			return null;
		path = path.trim();
		// Unlike get, an empty path or a path without a query returns null, because only a cell
		// reached through a query can be of the requested class.
		if (path.isEmpty())
			return null;
		if (path.contains(":/"))
			return Elements.getCell(path, clazz);
		IElement t = null;
		int m = path.indexOf(QUERY_SEPERATOR_CHAR);
		String q1 = m >= 0 ? path.substring(0, m).trim() : path;
		String q = m >= 0 ? path.substring(m + 1).trim() : null;
		m = q1.indexOf(FRAGMENT_SEPERATOR_CHAR);
		q1 = m >= 0 ? q1.substring(0, m).trim() : q1;
		t = findElement(q1.toCharArray(), 0);
		if (t == null || q == null)
			return null;
		t = t.isDocument() ? t.asDocument().getCell() : null;
		return t != null ? t.get(q, clazz) : null;
	}

	private IElement findElement(char[] path, int start) {
		Element t = this;
		// A leading separator starts the walk at the root instead of at this element.
		if (path.length > start && path[start] == PATH_SEPERATOR_CHAR) {
			start++;
			t = (Element) getRoot();
		}
		int end = start - 1;
		// The condition also moves start to the first character after the previous separator, and
		// the walk stops early once t becomes null.
		while (end + 1 < path.length && (start = end + 1) < path.length && t != null) {
			while (++end < path.length && path[end] != PATH_SEPERATOR_CHAR)
				;
			int count = end - start;
			// Empty segments such as "a//b" and "." segments leave t unchanged, ".." moves up, and
			// at the top ".." makes t null so the lookup fails.
			if (count == 0) {

			} else if (count == 1 && path[start] == PATH_DOT_CHAR) {

			} else if (count == 2 && path[start] == PATH_DOT_CHAR && path[start + 1] == PATH_DOT_CHAR) {
				t = (Element) t.getContainer();
			} else
				t = t.findChild(path, start, end - start);
		}
		return t;
	}

	private Element findChild(char[] path, int start, int count) {
		for (IElement c : getChildren()) {
			if (c != null) {
				String name = c.getName();
				if (name != null)
					if (name.length() == count && count > 0 && name.charAt(0) == path[start])
						if (Utils.equals(path, start, c.getName().toCharArray(), 0, count))
							return (Element) c;
			}
		}
		return null;
	}

	/*--------------Operations----------------------	  */

	@Override
	public boolean canBeAdded(IElement e) {
		if (!isBound() || e == null)
			return false;
		if (isConstant())
			return false;
		return true;
	}

	@Override
	public boolean canBeAddedAs(IElement e, String name) {
		if (!isBound() || e == null)
			return false;
		if (!canBeAdded(e))
			return false;
		if (hasChild(name))
			return false;
		return true;
	}

	@Override
	public boolean canBeOverwrittenAs(IElement e, String name) {
		if (!isBound() || e == null)
			return false;
		// Overwriting is allowed if the name is free, or if no child has it, or if the child
		// holding it may be removed.
		if (canBeAddedAs(e, name))
			return true;
		IElement c = getChild(name);
		if (c == null)
			return true;
		if (!canBeRemoved(c))
			return false;
		return true;
	}

	@Override
	public boolean canBeRemoved(IElement e) {
		if (!isBound() || e == null)
			return false;
		if (isConstant())
			return false;
		if (!hasChild(e))
			return false;
		return true;
	}

	@Override
	public boolean canBeMoved(IElement e) {
		if (!isBound() || e == null)
			return false;
		if (isConstant())
			return false;
		// A current child may always be moved within this element; a foreign element needs its
		// container to allow removal and this element to allow adding.
		if (hasChild(e))
			return true;
		if (!e.hasContainer() || !e.getContainer().canBeRemoved(e) || !canBeAdded(e))
			return false;
		return true;
	}

	@Override
	public boolean canBeModified() {
		if (!isBound())
			return false;
		if (isConstant())
			return false;
		return true;
	}

	@Override
	public boolean canBeRenamed(IElement e) {
		if (!isBound() || e == null)
			return false;
		if (!canBeAdded(e) || !canBeRemoved(e))
			return false;
		if (!hasChild(e))
			return false;
		return true;
	}

	@Override
	public boolean canBeRenamed(IElement e, String name) {
		// An unchanged name counts as a permitted rename before any binding check.
		if (Utils.equals(name, e.getName()))
			return true;
		if (!isBound() || e == null)
			return false;
		if (!canBeAddedAs(e, name) || !canBeRemoved(e))
			return false;
		return true;
	}

	/*--------------Eventing----------------------	  */

	@Override
	public void modified(ElementModifierEvent event) {
		if (!isBound())
			return;
		// Each level notifies only its own listeners while passing the event up, and the top
		// element also fires globally, so global listeners get each event once.
		IElement p = getContainer();
		if (p != null) {
			fireElementModified(event, false);
			p.modified(event);
		} else
			fireElementModified(event, true);
	}
	
	@Override
	public boolean aboutToModify(ElementModifierEvent event){
		return false;
	}

	@Override
	public void addListener(IElementListener e) {
		if (!isBound())
			return;
		if (listeners == null)
			listeners = new ArrayList<IElementListener>();
		if (!listeners.contains(e))
			listeners.add(e);

	}

	@Override
	public void removeListener(IElementListener e) {
		if (!isBound())
			return;
		if (listeners == null)
			return;
		listeners.remove(e);
	}

	@Override
	public void fireElementModified(ElementModifierEvent event, boolean fireAll) {
		if (listeners != null)
			Elements.fireElementModified(event, listeners);
		if (fireAll)
			Elements.fireElementModified(event);

	}

	@Override
	public void fireElementAboutToBeModified(ElementModifierEvent event) {
		if (listeners != null)
			Elements.fireElementAboutToBeModified(event, listeners);
		Elements.fireElementAboutToBeModified(event);
	}

	@Override
	public void fireElementResetted() {
		if (listeners != null)
			Elements.fireElementResetted(this, listeners);
		Elements.fireElementResetted(this);
	}

	@Override
	public void fireElementSaved() {
		if (listeners != null)
			Elements.fireElementSaved(this, listeners);
		Elements.fireElementSaved(this);
	}

	@Override
	public void fireElementLoading(int cause) {
		if (listeners != null)
			Elements.fireElementLoading(this, cause, listeners);
		Elements.fireElementLoading(this, cause);

	}

	@Override
	public void fireElementLoaded(int cause) {
		if (listeners != null)
			Elements.fireElementLoaded(this, cause, listeners);
		Elements.fireElementLoaded(this, cause);

	}

	@Override
	public void fireElementBound() {
		if (listeners != null)
			Elements.fireElementBound(this, listeners);
		Elements.fireElementBound(this);
	}

	@Override
	public void fireElementAboutToUnbind(boolean clear, boolean forAll) {
		if (listeners != null)
			Elements.fireElementUnbound(this, clear, listeners);
		// unBind passes forAll as false, so a plain unbind never reaches the global listeners.
		if (forAll)
			Elements.fireElementUnbound(this, clear);
	}

	@Override
	public boolean hasEditor() {
		if (!isBound())
			return false;
		if (listeners == null)
			return false;
		for (IElementListener el : listeners) {
			if (el.isEditor(this))
				return true;
		}
		return false;
	}

	@Override
	public boolean hasViewer() {
		if (!isBound())
			return false;
		if (listeners == null)
			return false;
		for (IElementListener el : listeners) {
			if (el.isViewer())
				return true;
		}
		return false;
	}


	
	/*--------------Hints----------------------	  */

	@Override
	public void clearHint(String key) {
		IElement h = getHintElement();
		// When another element holds the hints, the key is prefixed with this element's uri
		// relative to it: key "zoom" on element a/b becomes "a/b?zoom".
		if (h != this)
			key = getUri(h) + "?" + key;
		if (h != null)
			h.clearHint(key);
	}

	@Override
	public String getHint(String key) {
		IElement h = getHintElement();
		if (h != this)
			key = getUri(h) + "?" + key;
		if (h != null)
			return h.getHint(key);
		return null;
	}

	@Override
	public Map<String, String> getHints() {
		IElement h = getHintElement();
		// The hint element's whole map is returned without filtering by prefix, and the element
		// that holds the hints itself returns a fresh empty map.
		if (h != this)
			return h.getHints();
		return new HashMap<String, String>();
	}

	@Override
	public boolean hasHint(String key) {
		IElement h = getHintElement();
		if (h != this)
			key = getUri(h) + "?" + key;
		if (h != null)
			return h.hasHint(key);
		return false;
	}

	@Override
	public void setHint(String key, String value) {
		IElement h = getHintElement();
		if (h != this)
			key = getUri(h) + "?" + key;
		if (h != null)
			h.setHint(key, value);
	}

	@Override
	public void setHints(Map<String, String> hints) {
		IElement h = getHintElement();
		if (h != this)
			 h.setHints(hints);		
	}

	/* --------- data ------------ */

	@Override
	public Object getData() {
		// Slot 0 holds the plain data object, and odd slots i hold ids with their values at i + 1.
		return data != null && data.length > 0 ? data[0] : null;
	}

	@Override
	public Object getData(String id) {
		if (data != null)
			for (int i = 1; i < data.length; i += 2)
				if (id.equals(data[i]))
					return data[i + 1];
		return null;
	}

	@Override
	public void setData(Object o) {
		if (data == null)
			data = new Object[1];
		data[0] = o;
	}

	@Override
	public void setData(String id, Object o) {
		Object[] newData = null;
		if (data != null) {
			for (int i = 1; i < data.length; i += 2)
				if (id.equals(data[i])) {
					data[i + 1] = o;
					if (o == null)
						data[i] = null;
					return;
				}
			if (o == null)
				return;
			for (int i = 1; i < data.length; i += 2)
				if (data[i] == null) {
					data[i + 1] = o;
					data[i] = id;
					return;
				}
			// With no match and no gap the array grows by one pair: starting from null,
			// setData("k", v) gives [null, "k", v], and a second id grows it to length 5.
			newData = new Object[data.length + 2];
			System.arraycopy(data, 0, newData, 0, data.length);
			newData[data.length] = id;
			newData[data.length + 1] = o;
		} else {
			newData = new Object[3];
			newData[1] = id;
			newData[2] = o;
		}
		data = newData;
	}

}
