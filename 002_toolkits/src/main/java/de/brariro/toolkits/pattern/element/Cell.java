/*
 * Keeps a named node in a tree of cells, holding an ordered, lazily created child list and a
 * container reference. Cell paths are built upward by genStraightCellPath, which walks containers
 * and prepends names. They are resolved downward by get, findCell and findChild, which split the
 * path on the separator and match child names. Child mutators change the list under this cell's
 * monitor and then bind or unbind the child. Public fields of subclasses are read and written by
 * reflection, and FieldAnnotation settings decide enablement, change propagation, exploits and
 * property models.
 */
package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.core.Assert;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.exploits.AbstractFieldExploit;
import de.brariro.toolkits.pattern.element.exploits.IExploit;
import de.brariro.toolkits.pattern.element.exploits.Markers;
import de.brariro.toolkits.pattern.general.ITooltipProvider;
import de.brariro.toolkits.pattern.pageable.Pageable;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.provider.IContext;
import de.brariro.toolkits.pattern.threading.Actives;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The base implementation for {@link ICell}. It is responsible for management and access of children and containers as well as tribes. Cell derivatives define custom behavior by appropriate overriding of
 * {@link #doUnBind(boolean)} and the child management methods. <br>
 * Cells allow a sophisticated user access by their annotation using {@link FieldAnnotation} as well as a model based access using {@link PropertyModel}.
 * <p>
 */
public class Cell extends Element implements ICell, ITooltipProvider.CellDefault {

	private static final String DISCLOSURES = "DISCLOSURES";
	private static final String PROPERTIES = "PROPERTIES";
	/**
	 * Fallback returned by getName when no name is set; it is never stored in the name field, so
	 * hasName still reports false for an unnamed cell.
	 */
	public static final String UNAMED = "unamed";

	/**
	 * Null whenever there are no children: add and insert create it on demand and the remove
	 * methods reset it to null once it is empty, so every reader checks for null first.
	 */
	private transient ArrayList<ICell> children;
	/**
	 * Either null or a non-empty, replacement-normalized, interned string, because setName is the
	 * only writer (clone also goes through setName).
	 */
	private transient String name;

	/**
	 * A hard unbind first notifies each child from getChildren(Cell.class) and unbinds it hard, so
	 * the whole subtree is torn down depth first before the list is dropped; a soft unbind leaves
	 * the children attached.
	 */
	@Override
	protected void doUnBind(boolean hard) {
		if (hard) {
			if (children != null)
				for (Cell child : getChildren(Cell.class)) {
					child.fireElementAboutToUnbind(hard, false);
					child.doUnBind(hard);
				}
			children = null;
		}
		super.doUnBind(hard);
	}

	@Override
	public boolean hasName() {
		return !Utils.isEmpty(name);
	}

	@Override
	public String getName() {
		return !Utils.isEmpty(name) ? name : UNAMED;
	}

	/**
	 * Empty names are stored as null so that hasName stays false; other names pass through
	 * nameStringReplacement and are interned.
	 */
	@Override
	public ICell setName(String name) {
		this.name = name != null ? (Utils.isEmpty(name) ? null : IElement.nameStringReplacement(name).intern()) : null;
		return this;
	}

	/**
	 * Builds a free child name by counting up a numeric suffix. For "a(2).txt" with that child
	 * present, the name splits into "a(2)" and ".txt", the numeric "(2)" is dropped, and the loop
	 * tries "a.txt", then "a(1).txt", "a(2).txt" and so on until getChild finds nothing.
	 */
	@Override
	public String uniqueChildName(String name) {
		name = IElement.nameStringReplacement(name);
		if (getChild(name) == null)
			return name;
		String nameComplete = name;
		String e = "";
		// The extension starts at the first dot, so "a.b.c" splits into "a" and ".b.c".
		if (name.indexOf('.') >= 0) {
			nameComplete = name.substring(0, name.indexOf('.'));
			e = name.substring(name.indexOf('.'));
		}

		// Only a parenthesised integer is stripped; "x(y)" keeps its text, and so does a name that
		// begins with "(" because begin must be greater than 0.
		if (nameComplete.endsWith(")")) {
			int begin = nameComplete.lastIndexOf("(");
			if (begin > 0)
				if (Utils.parseInt(nameComplete.substring(begin + 1, nameComplete.length() - 1), -1) != -1)
					nameComplete = nameComplete.substring(0, begin);
		}

		int index = 0;
		String result = nameComplete + e;
		while (getChild(result) != null)
			result = nameComplete + "(" + (++index) + ")" + e;
		return result;
	}

	@Override
	public String getId() {
		return getCellUri();
	}

	@Override
	public String getType() {
		return CellAnnotation.Access.getId(getClass());
	}

	@Override
	public String getTypeLabel() {
		return Elements.cells.getLabel(CellAnnotation.Access.getId(getClass()));
	}

	@Override
	public String getTypeDescription() {
		return Elements.cells.getDescription(CellAnnotation.Access.getId(getClass()));
	}

	@Override
	public String getLabel() {
		return getName();
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getIconId() {
		return Elements.cells.getIconId(CellAnnotation.Access.getId(getClass()));
	}

	@Override
	public String getTypeHelpURL() {
		return Elements.cells.getHelpURL(CellAnnotation.Access.getId(getClass()));
	}

	@Override
	public boolean isCell() {
		return true;
	}

	@Override
	public boolean isInstance(Class<? extends ICell> cellType) {
		return cellType != null && cellType.isInstance(this);
	}

	@Override
	public boolean isInstance(Class<? extends ICell>[] cellTypes) {
		if (cellTypes != null)
			for (Class<? extends ICell> cellType : cellTypes)
				if (isInstance(cellType))
					return true;
		return false;
	}

	/**
	 * Undo is handled per document, so a cell outside any document container has no undo context.
	 */
	@Override
	public IElementUndoContext getUndoContext() {
		IElement element = getDocumentContainer();
		return element != null ? element.getUndoContext() : null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public IElement getContainer() {
		return container;
	}

	@Override
	public boolean hasCellContainer() {
		return container instanceof ICell;
	}

	@Override
	public ICell getCellContainer() {
		if (container instanceof ICell)
			return (ICell) container;
		return null;

	}

	/**
	 * Searches upward recursively and returns the nearest enclosing cell of the given class, or
	 * null once the container chain leaves cells.
	 */
	@SuppressWarnings({ "unchecked" })
	@Override
	public <T extends ICell> T getContainer(Class<T> cellClass) {
		if (container instanceof ICell)
			return ((ICell) container).isInstance(cellClass) ? (T) container : ((ICell) container).getContainer(cellClass);
		return null;
	}

	/**
	 * Recurses while the container is a Cell; the first cell whose container is not a Cell is the
	 * root.
	 */
	@Override
	public Cell getCellRoot() {
		if (container instanceof Cell) {
			return ((Cell) container).getCellRoot();
		}
		if (container instanceof ICover) {
			return this;
		}
		return this;
	}

	/**
	 * True when the container is absent or is not a cell, such as a document container.
	 */
	@Override
	public boolean isCellRoot() {
		return !(container instanceof ICell);
	}

	@Override
	public boolean hasChildren() {
		return children == null ? false : !children.isEmpty();
	}

	/**
	 * Returns a fresh copy, so callers may iterate while children are added or removed; findChild
	 * relies on this.
	 */
	@Override
	public List<ICell> getChildren() {
		return children == null ? new ArrayList<ICell>() : new ArrayList<ICell>(children);
	}

	/**
	 * Joins the document URI and this cell's path with "?". For a tree root/a/b viewed from b, the
	 * path is "a", separator, "b", because the root's own name is never part of the path; null
	 * when there is no document container or no path.
	 */
	@Override
	public String getUri() {
		IElement iDoc = getDocumentContainer();
		String path = genStraightCellPath(this, null);
		String uri = iDoc != null ? iDoc.getUri() : null;
		if (uri == null || path == null)
			return null;
		return uri + "?" + path;
	}

	/**
	 * A cell hint is delegated to getUri(ICell); any other hint is passed on to the document
	 * container so it can shape the document part.
	 */
	@Override
	public String getUri(IElement hint) {
		if (hint != null && hint.isCell())
			return getUri((ICell) hint);
		IElement iDoc = getDocumentContainer();
		String path = genStraightCellPath(this, null);
		String uri = iDoc != null ? iDoc.getUri(hint) : null;
		if (uri == null || path == null)
			return null;
		return uri + "?" + path;
	}

	/**
	 * Returns the path relative to hint and prefixes "//" plus cellUriBase only when both a hint
	 * and a base are given; otherwise the bare path is returned, which is null when hint is not an
	 * ancestor.
	 */
	@Override
	public final String getCellUri(ICell hint, String cellUriBase) {
		String path = genStraightCellPath(this, hint);
		if (hint == null || path == null || cellUriBase == null)
			return path;
		return "//" + cellUriBase + "/" + path;
	}

	/**
	 * When hint is null or one of this cell's containers, returns "." plus the path below it.
	 * Otherwise it appends one ".." for each container of hint, in the order getCellContainers
	 * returns them, until it reaches one that also contains this cell. Null means there is no
	 * shared container.
	 */
	@Override
	public final String getLocalUri(ICell hint) {
		StringBuilder buff = new StringBuilder();
		List<ICell> containers = getCellContainers(null);
		if (hint == null || containers.contains(hint)) {
			buff.append(".");
			buff.append(PATH_SEPERATOR_CHAR);
			buff.append(genStraightCellPath(this, hint));
			return buff.toString();
		}

		List<ICell> hintContainer = hint.getCellContainers(null);
		for (ICell container : hintContainer) {
			buff.append("..");
			buff.append(PATH_SEPERATOR_CHAR);
			if (containers.contains(container)) {
				buff.append(genStraightCellPath(this, container));
				return buff.toString();
			}
		}
		return null;
	}

	/**
	 * Walks upward from cell, prepending each name until it reaches hint or a cell without a cell
	 * container, so the topmost cell's name is never included. It returns an empty string for a
	 * root or when cell is hint, and null when a hint was given but never reached.
	 */
	private static String genStraightCellPath(ICell cell, ICell hint) {

		StringBuilder buff = new StringBuilder();
		if (cell == null)
			return null;

		ICell parent = cell.getCellContainer();

		while (parent != null && cell != hint) {
			if (buff.length() > 0) {
				buff.insert(0, PATH_SEPERATOR_CHAR);
			}
			buff.insert(0, cell.getName());
			cell = parent;
			parent = parent.getCellContainer();
		}

		if (parent == null)
			if (hint != null && cell != hint)
				return null;
		return buff.toString();
	}

	@Override
	public final ICell get(String cellUri) {
		return get(cellUri, null, null, null);
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public <T extends ICell> T get(String cellUri, Class<T> cellClass) {
		return get(cellUri, null, null, cellClass);
	}

	/**
	 * Resolves a cell URI by its form: an empty string means this cell, "scheme:/..." uses the
	 * global lookup, ":/..." uses the document, "//admin/..." uses an exchange base, "/..." starts
	 * at the root, and anything else is relative. The relative forms "." and ".." are handled
	 * specially only when an exchange is given.
	 */
	@SuppressWarnings({ "unchecked" })
	@Override
	public <T extends ICell> T get(String cellUri, ICell.IBaseListener exchange, IContext context, Class<T> cellClass) {

		if (cellUri == null)
			return null;

		// After trimming, a blank URI names this cell itself, provided cellClass is null or
		// matches.
		cellUri = cellUri.trim();
		if (cellUri.isEmpty())
			return cellClass == null || isInstance(cellClass) ? (T) this : null;

		// A ":/" after the start marks a full URI that only the global registry can resolve; a
		// leading ":/" means a path inside this cell's document.
		if (cellUri.contains(":/") && !cellUri.startsWith(":/"))
			return Elements.getCell(cellUri, cellClass);
		else if (cellUri.startsWith(":/")) {
			getDocumentContainer();
			return getDocumentContainer().get(cellUri.substring(":/".length()), cellClass);
		}

		// Everything from the fragment separator on is ignored, and a remaining "?" means a
		// document query, which this method does not resolve.
		int pos = cellUri.indexOf(FRAGMENT_SEPERATOR_CHAR);
		cellUri = pos >= 0 ? cellUri.substring(0, pos).trim() : cellUri;
		if (cellUri.contains("?"))
			return null;

		/* try find using exchange */
		ICell base;
		if (exchange != null) {
			// Matches ".." alone or ".." followed by the separator, so names such as "..x" fall
			// through to normal lookup.
			if (cellUri.startsWith("..") && (cellUri.length() == "..".length() || cellUri.charAt("..".length()) == PATH_SEPERATOR_CHAR)) {
				base = getCellContainer();
				if (base instanceof Cell)
					return cellUri.length() == "..".length() && base.isInstance(cellClass) ? (T) base : ((Cell) base).findCell(cellUri.toCharArray(), "..".length() + 1, cellClass);
				else
					return null;

			} else if (cellUri.startsWith(".") && (cellUri.length() == ".".length() || cellUri.charAt(".".length()) == PATH_SEPERATOR_CHAR))
				if (cellUri.length() == "..".length() && isInstance(cellClass))
					return (T) this;
				else
					return findCell(cellUri.toCharArray(), ".".length() + 1, cellClass);
		}

		if (cellUri.startsWith("//")) {
			// The authority is the text between "//" and the next separator; a URI with no
			// separator after it cannot be resolved and yields null.
			int nextPos = cellUri.indexOf(PATH_SEPERATOR_CHAR, "//".length());
			if (nextPos > 0) {
				String admin = cellUri.substring("//".length(), nextPos);

				/* without exchange, only an empty admin resolves to this cell */
				if (Utils.isEmpty(admin))
					base = (exchange == null) ? this : exchange.getBase(admin, this, context);
				else
					base = (exchange == null) ? null : exchange.getBase(admin, this, context);

				if (base instanceof Cell)
					return ((Cell) base).findCell(cellUri.toCharArray(), nextPos + 1, cellClass);
				else
					return null;
			} else
				return null;
		} else if (cellUri.startsWith("/")) {
			// An absolute path starts from the cell root, and findCell begins just after the
			// leading "/".
			base = getCellRoot();
			if (base != null)
				return ((Cell) base).findCell(cellUri.toCharArray(), "/".length(), cellClass);
			return null;
		}

		// A plain relative path starts at this cell, or at the exchange's default base when an
		// exchange is given.
		base = exchange == null ? this : exchange.getBase(null, this, context);

		if (base instanceof Cell) {
			return ((Cell) base).findCell(cellUri.toCharArray(), 0, cellClass);
		}
		return null;
	}

	/**
	 * Walks the path segment by segment from pos. Empty and "." segments are skipped, ".." moves
	 * to the container, and any other segment is looked up by name. The class filter is passed
	 * only for the last segment, so intermediate cells may be of any type. Example: "x/../y" from
	 * this finds x, returns to this, and then finds y.
	 */
	@SuppressWarnings({ "unchecked" })
	private <T extends ICell> T findCell(char[] path, int pos, Class<T> cellClass) {
		Cell child = this;
		// A separator at the start position restarts the walk at the cell root.
		if (path.length > pos && path[pos] == PATH_SEPERATOR_CHAR) {
			child = getCellRoot();
			pos++;
		}

		while (pos < path.length && child != null) {
			int lastPos = pos;
			while (pos < path.length && path[pos] != PATH_SEPERATOR_CHAR)
				pos++;
			int count = pos - lastPos;
			if (count == 0 || (count == 1 && path[lastPos] == PATH_DOT_CHAR)) {
				/* skip . */
			} else if (count == 2 && path[lastPos] == PATH_DOT_CHAR && path[lastPos + 1] == PATH_DOT_CHAR)
				child = (Cell) child.getCellContainer();
			else
				child = child.findChild(path, lastPos, count, pos < path.length ? null : cellClass);
			// Steps over the separator that ended the segment, or past the end of the array.
			pos++;
		}
		// The last cell is checked against cellClass once more, because "." or ".." segments can
		// end the walk without a type check.
		return (T) ((cellClass != null) && (child != null) && !child.isInstance(cellClass) ? null : child);
	}

	/**
	 * Returns the first child, in list order, whose name equals the segment and which matches
	 * cellClass, so with duplicate names the earlier child wins; a null cellClass accepts any
	 * type.
	 */
	private Cell findChild(char[] field, int offset, int count, Class<? extends ICell> cellClass) {
		if (children == null)
			return null;
		String search = new String(field, offset, count);
		List<ICell> children = getChildren();
		for (ICell iCell : children)
			if (iCell != null && Utils.equals(search, iCell.getName()))
				if (cellClass == null || iCell.isInstance(cellClass))
					return (Cell) iCell;
		return null;
	}

	/**
	 * Only cells can be added here, and for them the answer comes from the type registry through
	 * canBeAdded(ICell).
	 */
	@Override
	public boolean canBeAdded(IElement e) {

		if (!super.canBeAdded(e))
			return false;

		if (e.isCell())
			return canBeAdded(e.asCell());
		return false;
	}

	/**
	 * An element that is not bound cannot be a child, so it cannot be removed.
	 */
	@Override
	public boolean canBeRemoved(IElement e) {
		if (!super.canBeRemoved(e))
			return false;

		if (!e.isBound())
			return false;

		if (e.isCell())
			return canBeRemoved(e.asCell());
		return false;
	}

	@Override
	public boolean canBeMoved(IElement e) {
		if (!super.canBeMoved(e))
			return false;

		if (!e.isBound())
			return false;

		return true;
	}

	/**
	 * Overwriting is allowed when the element can be added under that name outright, when no child
	 * of that name exists, or when the existing child is removable; an unbound target cell or a
	 * null element always refuses.
	 */
	@Override
	public boolean canBeOverwrittenAs(IElement e, String name) {
		if (!isBound())
			return false;

		if (e == null)
			return false;

		if (canBeAddedAs(e, name))
			return true;

		ICell child = getChild(name);
		if (child == null)
			return true;
		if (!canBeRemoved(child))
			return false;
		return true;
	}

	@Override
	public boolean canBeModified() {
		if (!isBound())
			return false;

		return true;
	}

	/**
	 * Starts from the registry's dynamic child types and keeps only those that pass
	 * canBeAdded(String), so subclasses that override that check also narrow this list.
	 */
	@Override
	public String[] getDynamicChildTypes() {
		List<String> types = new ArrayList<String>(Arrays.asList(Elements.cells.getDynamicChildren(getType())));
		types.removeIf(type -> {
			return !canBeAdded(type);
		});
		return types.toArray(new String[types.size()]);
	}

	/** Checks whether an child element with given type is addable. */
	@Override
	public boolean canBeAdded(String childType) {
		return Elements.cells.canBeDynamicallyAdded(getType(), childType);
	}

	/** Checks whether an child element with given type is removable. */
	@Override
	public boolean canBeRemoved(String childType) {
		return Elements.cells.canBeDynamicallyRemoved(getType(), childType);
	}

	@Override
	public boolean canBeAdded(ICell child) {
		return Elements.cells.canBeDynamicallyAdded(getType(), child != null ? child.getType() : null);
	}

	@Override
	public boolean canBeRemoved(ICell child) {
		return Elements.cells.canBeDynamicallyRemoved(getType(), child != null ? child.getType() : null);
	}

	/**
	 * In the 2 and 3 branch the given name is ignored and the element must still be unbound; in
	 * the copy branch the clone is renamed only when name is not null.
	 */
	@Override
	public IElement addChild(IElement e, String name, int uiResponse) {
		if (!isBound())
			return null;

		if (e.isCell()) {
			// responses 2 and 3 add the element itself, all others add a copy
			if (uiResponse == 2 || uiResponse == 3) {
				if (e.isBound())
					return null;

				addChild(e.asCell());
				return e;
			} else {
				ICell copy = e.asCell().clone();
				if (name != null)
					copy.setName(name);
				addChild(copy);
				return copy;
			}
		}
		return null;
	}

	@Override
	public IElement insertChild(IElement e, String name, int index, int uiResponse) {
		if (!isBound())
			return null;

		if (e.isCell()) {
			// responses 2 and 3 insert the element itself, all others insert a copy
			if (uiResponse == 2 || uiResponse == 3) {
				if (e.isBound())
					return null;

				insertChild(e.asCell(), index);
				return e;
			} else {
				ICell copy = e.asCell().clone();
				if (name != null)
					copy.setName(name);
				insertChild(copy, index);
				return copy;
			}
		}
		return null;
	}

	/**
	 * Returns the child's index before the move, or -1 when this cell is unbound or the element is
	 * not one of its children.
	 */
	@Override
	public int reorderChild(IElement e, int indexNew, int uiResponse) {
		if (!isBound())
			return -1;

		if (!e.isBound()) // i.e. must be a child
			return -1;

		if (e.isCell() && hasChild(e)) {
			int indexOld = indexOf(e);
			reorderChild(e.asCell(), indexNew);
			return indexOld;
		}
		return -1;
	}

	/**
	 * The index is taken before removal so the caller learns the old position; andbind selects
	 * extractChild, which is a soft unbind, instead of removeChild, which is a hard unbind.
	 */
	@Override
	public int removeChild(IElement e, int uiResponse, boolean andbind) {
		if (!isBound())
			return -1;

		if (!e.isBound()) // i.e. must be a child
			return -1;

		int index = -1;
		if (e.isCell()) {
			index = indexOf(e);
			if (andbind) {
				extractChild(e.asCell());
			} else
				removeChild(e.asCell());
		}
		return index;
	}

	@Override
	public void renameChild(IElement e, String newName) {
		if (!isBound() && e.isBound())
			return;
		if (e.isCell())
			e.asCell().setName(newName);
	}

	/**
	 * Adding a child that is already present is a no-op and does not rebind it; bind runs after
	 * the monitor is released, so it is never called while this cell's lock is held.
	 */
	@Override
	public void addChild(ICell child) {
		Assert.isNotNull(child);
		synchronized (this) {
			if (children == null)
				children = new ArrayList<>();
			if (children.contains(child))
				return;
			children.add(child);
		}
		child.bind(this);
	}

	/**
	 * The index follows ArrayList rules: it must lie between 0 and the current size, or add throws
	 * IndexOutOfBoundsException.
	 */
	@Override
	public void insertChild(ICell child, int index) {
		Assert.isNotNull(child);
		synchronized (this) {
			if (children == null)
				children = new ArrayList<>();
			if (children.contains(child))
				return;
			children.add(index, child);
		}
		child.bind(this);
	}

	/**
	 * Unbinds the child hard after taking it out of the list, and drops the list once it is empty
	 * so that hasChildren and findChild see null again.
	 */
	@Override
	public void removeChild(ICell child) {
		synchronized (this) {
			children.remove(child);
			if (children.isEmpty())
				children = null;
		}
		child.unBind(true);
	}

	/**
	 * Same as removeChild but unbinds softly, so the child keeps its own subtree.
	 */
	@Override
	public void extractChild(ICell child) {
		synchronized (this) {
			children.remove(child);
			if (children.isEmpty())
				children = null;
		}
		child.unBind(false);
	}

	/**
	 * Unlike the single-child methods, this one unbinds each child while still holding this cell's
	 * monitor.
	 */
	@Override
	public void removeAllChildren() {
		synchronized (this) {
			if (children != null) {
				for (ICell child : children)
					child.unBind(true);

			}
			children = null;
		}
	}

	/**
	 * A probe result of 1 means remove; any other value keeps the child, and a null collector
	 * removes every child. The iterator's own remove is used so the list can shrink during the
	 * loop.
	 */
	@Override
	public void removeAllChildren(CellCollector collector) {
		synchronized (this) {
			if (children != null) {
				for (Iterator<ICell> iter = children.iterator(); iter.hasNext();) {
					ICell child = iter.next();
					if ((collector != null) && (collector.probe(child) != 1))
						continue;
					child.unBind(true);
					iter.remove();
				}
			}
			if (children != null && children.isEmpty())
				children = null;
		}
	}

	/**
	 * indexNew counts positions before the move. With [A,B,C,D], moving A to 3 removes A, lowers
	 * the index to 2 and gives [B,C,A,D]; moving A to 4 lowers it to 3, which equals the size, so
	 * A is appended. A negative or too-large index also appends, and a cell not in the list is
	 * ignored.
	 */
	@Override
	public void reorderChild(ICell newChild, int indexNew) {
		synchronized (this) {
			if (children != null) {
				int indexOld = children.indexOf(newChild);
				// that is alright children may be removed while reordering
				if (indexOld >= 0) {
					children.remove(indexOld);
					if (indexNew > (indexOld + 1))
						indexNew--;
					if ((indexNew >= 0) && (indexNew < children.size()))
						children.add(indexNew, newChild);
					else
						children.add(newChild);
				}
			}
		}
	}

	@Override
	public IElement getHintElement() {
		return getDocumentContainer();
	}

	@Override
	public void update(ElementModifierEvent emp) {
	}

	/**
	 * A null event counts as affecting every cell; otherwise only events whose cell is this one
	 * apply.
	 */
	@Override
	public boolean isAffected(ElementModifierEvent emp) {

		if (emp == null)
			return true;
		if (emp.getModifier() instanceof ElementHierarchyModifier)
			if (emp.getCell() == this)
				return true;

		if (emp.getCell() == this)
			return true;
		return false;
	}

	/**
	 * Rules are tried in order: the changed field itself, any cell-level modifier, this field's
	 * affectedBy list (a field name or "__ALL_FIELDS"), "__CHILDREN" for hierarchy changes on this
	 * cell, and finally the changed field's affects list. A null event affects every field.
	 */
	@Override
	public boolean isFieldAffected(Field field, ElementModifierEvent emp) {

		if (emp == null)
			return true;

		Field empField = null;
		if (emp.getModifier() instanceof ElementFieldModifier)
			empField = ((ElementFieldModifier) emp.getModifier()).getField();

		/* A). we always update changed fields */

		if (field.equals(empField))
			return true;

		/* B). we always update any field on cell modifier */
		if (emp.getModifier() instanceof ElementCellModifier)
			return true;

		/* C1). check my field affected by the changed field */
		FieldAnnotation an = field.getAnnotation(FieldAnnotation.class);
		if (an != null)
			for (String affected : an.affectedBy())
				if (empField != null) {
					if (affected.equals(empField.getName()))
						return true;
					else if (affected.equals("__ALL_FIELDS") && empField != null)
						return true;
				}

		/* C2). check my field affected by the changed element */
		if (an != null)
			for (String affected : an.affectedBy()) {
				if (affected.equals("__CHILDREN") && emp.getModifier() instanceof ElementHierarchyModifier)
					if (emp.getCell() == this)
						return true;
			}
		if (empField != null) {
			/* D). check changed field affects my field */
			an = empField.getAnnotation(FieldAnnotation.class);
			if (an != null)
				for (String affects : an.affects())
					if (affects.equals("__ALL_FIELDS"))
						return true;
					else if (affects.equals(field.getName()))
						return true;
		}

		return false;
	}

	/**
	 * The annotation's enabled entry names a method on the field's declaring class taking (Field,
	 * Markers), which is invoked on this cell. An empty entry means enabled, the literal "false"
	 * means disabled, and any reflection failure, including an exception thrown inside that
	 * method, counts as enabled.
	 */
	@Override
	public boolean isFieldEnabled(Field field) {
		try {
			FieldAnnotation an = field.getAnnotation(FieldAnnotation.class);
			if (an == null)
				return true;
			String methodName = an.enabled();
			if (methodName.isEmpty())
				return true;
			if (Boolean.FALSE.toString().equals(methodName))
				return false;
			return (Boolean) field.getDeclaringClass().getMethod(methodName, Field.class, Markers.class).invoke(this, field, new Markers());
		} catch (SecurityException e) {
			return true;
		} catch (NoSuchMethodException e) {
			return true;
		} catch (IllegalArgumentException e) {
			return true;
		} catch (IllegalAccessException e) {
			return true;
		} catch (InvocationTargetException e) {
			return true;
		} // protection against annotation errors
	}

	/**
	 * Only public fields are found by name; an unknown name or any other failure yields false,
	 * unlike the Field overload, which falls back to true.
	 */
	@Override
	public boolean isFieldEnabled(String fieldName) {
		try {
			Field field = getClass().getField(fieldName);
			return isFieldEnabled(field);
		} catch (Throwable e) {
			return false;
		}
	}

	@Override
	public boolean hasMarkers() {
		return false;
	}

	@Override
	public boolean fillMarkers(Markers markers) {
		return false;
	}

	/**
	 * Each tribe member that reports markers fills a fresh Markers, has its locations extended
	 * relative to this cell, and is merged into the given markers; the result is true if any
	 * member's fill returned true.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public final boolean fillTribeMarkers(Markers markers) {
		boolean ret = false;
		List<ICell> tribes = (List<ICell>) (List) getTribe(true);
		for (ICell cell : tribes)
			if (cell.hasMarkers()) {
				Markers m = new Markers();
				ret |= cell.fillMarkers(m);
				m.extendLocation(cell, this);
				m.fillMarkers(markers, null);
			}
		return ret;
	}

	/**
	 * True when the field's declaring class is this cell's class or one of its superclasses, so
	 * the field can be read from this instance.
	 */
	@Override
	public boolean hasValue(Field field) {
		try {
			return field.getDeclaringClass().isAssignableFrom(getClass());
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Pageable fields return their wrapped content rather than the Pageable itself; access
	 * failures give null.
	 */
	@Override
	public Object getValue(Field field) {
		try {
			Object value = field.get(this);
			if (value == null)
				return null;
			if (field.getType() == Pageable.class)
				return ((Pageable) value).get();
			else
				return value;
		} catch (IllegalArgumentException e) {
			return null;
		} catch (IllegalAccessException e) {
			return null;
		}
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public <T> T getValue(Field field, Class<T> type) {
		try {
			Object value = getValue(field);
			return type == null || type.isInstance(value) ? (T) value : null;
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * Field.getInt throws IllegalArgumentException for non-integer-compatible types, which this
	 * method reports as 0.
	 */
	@Override
	public int getValueAsInt(Field field) {
		try {
			return field.getInt(this);
		} catch (IllegalArgumentException e) {
			return 0;
		} catch (IllegalAccessException e) {
			return 0;
		}
	}

	@Override
	public long getValueAsLong(Field field) {
		try {
			return field.getLong(this);
		} catch (IllegalArgumentException e) {
			return 0L;
		} catch (IllegalAccessException e) {
			return 0L;
		}
	}

	@Override
	public boolean getValueAsBoolean(Field field) {
		try {
			return field.getBoolean(this);
		} catch (IllegalArgumentException e) {
			return false;
		} catch (IllegalAccessException e) {
			return false;
		}
	}

	/**
	 * Takes the field's annotation-driven property model through getPropertyModel(this, field) and
	 * loads the current value into it as the total.
	 */
	@Override
	public IPropertyModel getValueAsPropertyModel(Field field) {
		try {
			Object value = getValue(field);
			IPropertyModel model = getPropertyModel(this, field);
			if (model != null)
				model.setTotal(value);
			return model;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * A public field is tried first, then a public no-argument method of the same name.
	 */
	@Override
	public boolean hasValue(String memberName) {

		try {
			getClass().getField(memberName);
			return true;
		} catch (Throwable e) {
			try {
				getClass().getMethod(memberName);
				return true;
			} catch (Throwable e1) {
				return false;
			}
		}
	}

	@Override
	public boolean hasValue(String memberName, Class<?> type) {
		try {
			Field field = getClass().getField(memberName);
			Object value = getValue(field);
			return type == null || type.isInstance(value) ? true : false;
		} catch (Throwable e) {
			try {
				Method method = getClass().getMethod(memberName);
				Object value = method.invoke(this);
				return type == null || type.isInstance(value) ? true : false;
			} catch (Throwable e1) {
				return false;
			}
		}
	}

	@Override
	public Object getValue(String memberName) {

		try {
			Field field = getClass().getField(memberName);
			return getValue(field);
		} catch (Throwable e) {
			try {
				Method method = getClass().getMethod(memberName);
				return method.invoke(this);
			} catch (Throwable e1) {
				return null;
			}
		}
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public <T> T getValue(String memberName, Class<T> type) {

		try {
			Field field = getClass().getField(memberName);
			Object value = getValue(field);
			return (T) (type == null || type.isInstance(value) ? value : null);
		} catch (Throwable e) {
			try {
				Method method = getClass().getMethod(memberName);
				Object value = method.invoke(this);
				return (T) (type == null || type.isInstance(value) ? value : null);
			} catch (Throwable e1) {
				return null;
			}
		}
	}

	/**
	 * First tries a direct primitive read. If there is no such field or it is not int-compatible,
	 * for example a boxed Long field, it falls back to getValue with Number and narrows the result
	 * with intValue, giving 0 when nothing matches.
	 */
	@Override
	public int getValueAsInt(String memberName) {

		try {
			Field field = getClass().getField(memberName);
			return field.getInt(this);
		} catch (Throwable e) {
			Number number = getValue(memberName, Number.class);
			if (number != null)
				return number.intValue();
			return 0;
		}
	}

	@Override
	public long getValueAsLong(String memberName) {

		try {
			Field field = getClass().getField(memberName);
			return field.getLong(this);
		} catch (Throwable e) {
			Number number = getValue(memberName, Number.class);
			if (number != null)
				return number.longValue();
			return 0;
		}
	}

	@Override
	public boolean getValueAsBoolean(String memberName) {

		try {
			Field field = getClass().getField(memberName);
			return field.getBoolean(this);
		} catch (Throwable e) {
			Boolean value = getValue(memberName, Boolean.class);
			if (value != null)
				return value;
			return false;
		}
	}

	@Override
	public IPropertyModel getValueAsPropertyModel(String memberName) {
		try {
			Field field = getClass().getField(memberName);
			return getValueAsPropertyModel(field);
		} catch (IllegalArgumentException | SecurityException | NoSuchFieldException e) {
			return null;
		}
	}

	/**
	 * An exploit is unwrapped to its value first. Null and the empty string both clear the field,
	 * and Pageable fields receive Pageable.create(value) instead of the raw value. Access errors
	 * are swallowed, so the field then keeps its old value.
	 */
	@Override
	public void setValue(Field field, Object value) {
		try {
			if (value instanceof AbstractFieldExploit)
				value = ((AbstractFieldExploit) value).value();

			if (value == null || ((value instanceof String) && ((String) value).isEmpty()))
				field.set(this, null);
			else if (field.getType() == Pageable.class)
				field.set(this, Pageable.create(value));
			else
				field.set(this, value);
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}

	@Override
	public void setValue(String memberName, Object value) {
		try {
			Field field = getClass().getField(memberName);
			setValue(field, value);
		} catch (SecurityException e) {
		} catch (NoSuchFieldException e) {
		}
	}

	@Override
	public boolean hasExploit(Field field) {
		FieldAnnotation an = field.getAnnotation(FieldAnnotation.class);
		return an != null ? !an.exploit().isEmpty() : false;
	}

	/**
	 * A new exploit is created on each call from the annotation's exploit id, the field and its
	 * current value; null when the field has no exploit id.
	 */
	@Override
	public IExploit getExploit(Field field) {
		IExploit exploit = null;
		FieldAnnotation an = field.getAnnotation(FieldAnnotation.class);
		if (an != null && !Utils.isEmpty(an.exploit()))
			exploit = Elements.exploits.create(an.exploit(), field, getValue(field));
		return exploit;
	}

	@Override
	public IExploit getExploit(String memberName) {
		try {
			Field field = getClass().getField(memberName);
			return getExploit(field);
		} catch (IllegalArgumentException e) {
			return null;
		} catch (SecurityException e) {
			return null;
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	public IPropertyModel getPropertyModel(String memberName) {
		try {
			Field field = getClass().getField(memberName);
			return getPropertyModel(field);
		} catch (SecurityException e) {
			return null;
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	public IPropertyModel getPropertyModel(Field field) {
		return FieldAnnotation.Access.propertyModel(field, null, this);
	}

	/**
	 * A null object gives a plain PropertyModel. Fields and member names are resolved only when
	 * owner is null or this cell; anything else yields null.
	 */
	public IPropertyModel getPropertyModel(ICell owner, Object object) {
		if (object == null)
			return getPropertyModel();
		else if (owner == null || owner == this) {
			if (object instanceof Field)
				return getPropertyModel((Field) object);
			else if (object instanceof String)
				return getPropertyModel((String) object);
		}

		return null;
	}

	public IPropertyModel getPropertyModel() {
		return new PropertyModel();
	}

	@Override
	public ICell clone() {
		return clone(true);
	}

	/**
	 * Builds a new instance through the no-argument constructor and copies public non-static
	 * fields shallowly, except that Pageable fields are cloned. The private children and name
	 * fields are not among them, so the name is set explicitly. With lazy true each child is
	 * cloned recursively and added; otherwise the clone has no children.
	 */
	@Override
	public ICell clone(boolean lazy) {
		ICell clone = null;
		try {
			@SuppressWarnings("unchecked")
			Class<Cell> clazz = (Class<Cell>) getClass();
			clone = clazz.newInstance();
			Field[] fields = clazz.getFields();
			for (Field field : fields)
				if (!Modifier.isStatic(field.getModifiers())) // check for required modifier in field
					try {
						if (field.getType().equals(Pageable.class) && field.get(this) != null)
							field.set(clone, ((Pageable) field.get(this)).clone());
						else
							field.set(clone, field.get(this));
					} catch (IllegalArgumentException e) {
					} catch (IllegalAccessException e) {
					}
			clone.setName(this.name);
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		} catch (OutOfMemoryError oome) {
			/* give the garbage collector a chance and retry */
			System.gc();
			// After an OutOfMemoryError the garbage collector is requested, the thread waits 500
			// ms, and the whole clone is attempted again.
			Actives.sleep(500);
			return clone(lazy);
		}

		if (lazy) {
			/* clone children */
			List<ICell> cells = getChildren();
			for (ICell cell : cells)
				if (cell != null)
					clone.addChild(cell.clone());
		}

		return clone;
	}

	@Override
	protected void finalize() {
	}

	/**
	 * Each cell is cloned with clone(), so each copy includes its children.
	 */
	public static List<ICell> clone(List<ICell> cells) {
		List<ICell> result = new ArrayList<>();
		for (ICell cell : cells)
			result.add(cell.clone());
		return result;
	}

	/**
	 * Returns the raw name, which may be null, unlike getName, which substitutes UNAMED.
	 */
	@Override
	public String toString() {
		return name;
	}

	/**
	 * Sorts the given cells by their position in the cell hierarchy. Cell roots are placed first.
	 */
	public static void sortByOrder(List<ICell> cells) {
		// A root compares as first whenever it is the first argument. Otherwise, for each ancestor
		// of A the ancestors of B are scanned for the same cell. At the first common container,
		// the indices of the branches leading to A and B decide the order; when both lie in the
		// same branch, the order falls back to getCellDepth. Cells with no common container
		// compare as 0.
		Collections.sort(cells, new Comparator<ICell>() {
			@Override
			public int compare(ICell cellA, ICell cellB) {
				if (cellA == cellA.getCellRoot())
					return -1;
				else if (cellB == cellB.getCellRoot())
					return 1;

				ICell currentA = cellA.getCellContainer();
				ICell lastA = cellA;

				while (currentA != null) {
					ICell currentB = cellB.getCellContainer();
					ICell lastB = cellB;
					while (currentB != null) {
						if (currentA == currentB) {
							int indA = currentA.indexOf(lastA);
							int indB = currentB.indexOf(lastB);
							if (indA != indB)
								return Utils.compare(indA, indB, -1);
							else
								return Utils.compare(cellA.getCellDepth(), cellB.getCellDepth(), -1);
						}
						lastB = currentB;
						currentB = currentB.getCellContainer();
					}
					lastA = currentA;
					currentA = currentA.getCellContainer();
				}
				return 0;
			}
		});
	}

}
