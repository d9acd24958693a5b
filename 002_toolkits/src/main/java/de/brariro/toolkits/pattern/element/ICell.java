/*
 * Contract for a node in a typed cell tree: each cell has a type, a name, a container, ordered
 * children, and field values read and written by reflected Field or by field name. The default
 * methods build all navigation on two primitives, hasCellContainer/getCellContainer for walking up
 * and getChildren for walking down, and filter through a CellCollector whose probe answers YES, NO
 * or CANCEL. The tribe of a cell is the cell plus its descendants, gathered depth first with each
 * cell ahead of its children. Integer field-type codes are also defined, grouped into families by
 * numeric range.
 */
package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.exploits.IExploit;
import de.brariro.toolkits.pattern.element.exploits.Markers;
import de.brariro.toolkits.pattern.information.IInformation;
import de.brariro.toolkits.pattern.pageable.Pageable;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.provider.IContext;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public interface ICell extends IInformation, IElement {

	/**
	 * Shared immutable empty list; adding to it throws UnsupportedOperationException.
	 */
	public static final List<ICell> EMPTY_LIST = Collections.EMPTY_LIST;

	public static final String ESCAPE_PREFIX = ":/";

	public static final String BASE_PREFIX = "//";

	/**
	 * The FIELD_IS_* tests depend on these ranges: 1 to 7 primitives, 17 to 19 string-like, 33 to
	 * 34 array-like, 49 pageable, 0 unknown. A new code must land inside the range of its family.
	 */
	public final static int FIELD_TYPE_UNKNOWN = 0;

	public final static int FIELD_TYPE_BYTE = 1;

	public final static int FIELD_TYPE_SHORT = 2;

	public final static int FIELD_TYPE_INT = 3;

	public final static int FIELD_TYPE_LONG = 4;

	public final static int FIELD_TYPE_FLOAT = 5;

	public final static int FIELD_TYPE_DOUBLE = 6;

	public final static int FIELD_TYPE_BOOLEAN = 7;

	public final static int FIELD_TYPE_STRING = 17;

	/**
	 * Counts as string-like because 18 lies between 17 and 19; FIELD_TYPE maps no class to this
	 * code.
	 */
	public final static int FIELD_TYPE_LINK = 18;

	public final static int FIELD_TYPE_BYTES = 19;

	public final static int FIELD_TYPE_STRING_ARRAY = 33;

	public final static int FIELD_TYPE_STRING_MAP = 34;

	public final static int FIELD_TYPE_PAGEABLE = 49;

	public static boolean FIELD_IS_UNKNOWN(int type) {
		return type == FIELD_TYPE_UNKNOWN;
	}

	public static boolean FIELD_IS_PRIMITIVE(int type) {
		return type >= FIELD_TYPE_BYTE && type <= FIELD_TYPE_BOOLEAN;
	}

	public static boolean FIELD_IS_STRING_LIKE(int type) {
		return type >= FIELD_TYPE_STRING && type <= FIELD_TYPE_BYTES;
	}

	public static boolean FIELD_IS_ARRAY_LIKE(int type) {
		return type >= FIELD_TYPE_STRING_ARRAY && type <= FIELD_TYPE_STRING_MAP;
	}

	public static boolean FIELD_IS_PAGEABLE(int type) {
		return type == FIELD_TYPE_PAGEABLE;
	}

	/**
	 * Compares classes by exact identity, so boxed types such as Integer, subclasses of Pageable,
	 * and other arrays such as int[] all give FIELD_TYPE_UNKNOWN. Example: String[][].class gives
	 * 34, which FIELD_IS_ARRAY_LIKE accepts.
	 */
	public static int FIELD_TYPE(Class<?> fieldType) {

		if (fieldType == byte.class)
			return FIELD_TYPE_BYTE;
		if (fieldType == short.class)
			return FIELD_TYPE_SHORT;
		if (fieldType == int.class)
			return FIELD_TYPE_INT;
		if (fieldType == long.class)
			return FIELD_TYPE_LONG;
		if (fieldType == float.class)
			return FIELD_TYPE_FLOAT;
		if (fieldType == double.class)
			return FIELD_TYPE_DOUBLE;
		if (fieldType == boolean.class)
			return FIELD_TYPE_BOOLEAN;

		if (fieldType == Pageable.class)
			return FIELD_TYPE_PAGEABLE;

		if (fieldType == String.class)
			return FIELD_TYPE_STRING;
		if (fieldType == byte[].class)
			return FIELD_TYPE_BYTES;

		if (fieldType == String[].class)
			return FIELD_TYPE_STRING_ARRAY;
		if (fieldType == String[][].class)
			return FIELD_TYPE_STRING_MAP;

		return FIELD_TYPE_UNKNOWN;
	}

	public static boolean IS_FIELD(Field field, String name) {
		return field.getName().equals(name);
	}

	/**
	 * Matches a context that is either a Field with the given name or a String equal to it; any
	 * other object, null included, gives false.
	 */
	public static boolean IS_PROPERTYMODEL_CONTEXT(Object context, String name) {
		if (context instanceof Field && IS_FIELD((Field) context, name))
			return true;
		if (context instanceof String && ((String) context).equals(name))
			return true;
		return false;
	}

	@SuppressWarnings("hiding")
	public interface IBaseListener {

		public ICell getBase(String uri, ICell scope, IContext context);

	}

	public interface CellCollector {

		/**
		 * YES selects the probed cell, NO passes over it, and CANCEL stops; each default method
		 * reads CANCEL in its own way, as noted on those methods.
		 */
		public final static int NO = 0;

		public final static int YES = 1;

		public final static int CANCEL = -1;

		public int probe(ICell cell);

	}

	public boolean hasName();

	public ICell setName(String name);

	public String getType();

	public String getTypeLabel();

	public String getTypeDescription();

	public String getTypeHelpURL();

	public boolean isInstance(Class<? extends ICell> cellClazz);

	public boolean isInstance(Class<? extends ICell>[] cellClazzes);

	public boolean hasCellContainer();

	public ICell getCellContainer();

	/**
	 * Collects ancestors from the nearest container outward, leaving out this cell and stopping
	 * before root. Example: for c inside b inside a, root a gives [b] and root null gives [b, a].
	 */
	default public List<ICell> getCellContainers(ICell root) {
		List<ICell> list = new ArrayList<>();
		ICell parent = this;
		while (parent.hasCellContainer()) {
			parent = parent.getCellContainer();
			if (parent == root)
				break;
			list.add(parent);
		}
		return list;
	}

	public ICell getCellRoot();

	default public boolean isCellRoot() {
		return !hasCellContainer();
	}

	/**
	 * Returns the nearest ancestor, never this cell, whose probe says YES; NO and CANCEL both just
	 * continue the climb, and a null level walks to the top and returns null.
	 */
	default public ICell getCellContainer(CellCollector level) {
		ICell parent = this;
		while (parent.hasCellContainer()) {
			parent = parent.getCellContainer();
			if (level == null)
				continue;
			if (level.probe(parent) == CellCollector.YES)
				return parent;
		}
		return null;
	}

	/**
	 * Counts ancestors, 0 for a root; the loop ends only when getCellContainer returns null at the
	 * top, so implementations must return null there.
	 */
	default public int getCellDepth() {
		int d = 0;
		ICell parent = getCellContainer();
		while (parent != null) {
			parent = parent.getCellContainer();
			d++;
		}
		return d;
	}

	/**
	 * Nearest ancestor that isInstance of clazz, or null; the cast to T is unchecked.
	 */
	default public <T extends ICell> T getContainer(Class<T> clazz) {
		return (T) getCellContainer(c -> {
			return c != null && c.isInstance(clazz) ? CellCollector.YES : CellCollector.NO;
		});
	}

	@Override
	public default boolean hasOrderedChildren() {
		return true;
	}

	@Override
	public List<ICell> getChildren();

	/**
	 * Filters, in place through Iterator.remove, the very list that getChildren() returns, so that
	 * list must support removal, and that same list is returned. CANCEL breaks before any removal,
	 * so the cancelling child and all after it stay in the result; a null level keeps every child.
	 */
	default public List<ICell> getChildren(CellCollector level) {
		List<ICell> children = getChildren();
		for (Iterator<ICell> i = children.iterator(); i.hasNext();) {
			ICell child = i.next();
			int test = level != null ? level.probe(child) : CellCollector.YES;
			if (test == CellCollector.CANCEL)
				break;
			if (test == CellCollector.NO)
				i.remove();
		}
		return children;
	}

	/**
	 * First child whose probe is YES; null children are skipped, and a null level finds nothing.
	 */
	default public ICell getChild(CellCollector level) {
		for (ICell child : getChildren()) {
			if (child != null && level != null && level.probe(child) == CellCollector.YES)
				return child;
		}
		return null;
	}

	/**
	 * A null clazz makes every probed element a match.
	 */
	default public boolean hasChildren(Class<? extends ICell> clazz) {
		return hasChildren(element -> {
			return clazz == null || ((ICell) element).isInstance(clazz) ? CellCollector.YES : CellCollector.NO;
		});
	}

	default public boolean hasChildren(Class<? extends ICell>[] clazzes) {
		return hasChildren(element -> {
			return clazzes == null || ((ICell) element).isInstance(clazzes) ? CellCollector.YES : CellCollector.NO;
		});
	}

	default public <T extends ICell> List<T> getChildren(Class<T> clazz) {
		return (List<T>) getChildren((CellCollector) c -> {
			return clazz == null || c.isInstance(clazz) ? CellCollector.YES : CellCollector.NO;
		});
	}

	default public List<ICell> getChildren(Class<? extends ICell>[] clazzes) {
		return getChildren((CellCollector) c -> {
			return clazzes == null || c.isInstance(clazzes) ? CellCollector.YES : CellCollector.NO;
		});
	}

	/**
	 * A null type keeps all children; otherwise getType() must equal type exactly.
	 */
	default public List<ICell> getChildren(String type) {
		return getChildren((CellCollector) c -> {
			return type == null || type.equals(c.getType()) ? CellCollector.YES : CellCollector.NO;
		});
	}

	default public int indexOf(String name, Class<? extends ICell> clazz) {
		return indexOf(element -> {
			return element != null && ((ICell) element).isInstance(clazz) && Utils.equals(((ICell) element).getName(), name) ? CellCollector.YES : CellCollector.NO;
		});
	}

	default public <T extends ICell> T getChild(String name, Class<T> clazz) {
		return (T) getChild((CellCollector) c -> {
			return c != null && c.isInstance(clazz) && Utils.equals(c.getName(), name) ? CellCollector.YES : CellCollector.NO;
		});
	}

	/**
	 * Without the leader, List.remove drops this cell by equals; it sits first in the preorder
	 * list when the collector accepted it, and is absent when the collector rejected it.
	 */
	@Override
	default public List<ICell> getTribe(boolean withLeader) {
		List<ICell> result = new ArrayList<>();
		collectTribe(result, (CellCollector) null);
		if (!withLeader)
			result.remove(this);
		return result;
	}

	default public List<ICell> getTribe(boolean withLeader, CellCollector collector) {
		List<ICell> result = new ArrayList<>();
		collectTribe(result, collector);
		if (!withLeader)
			result.remove(this);
		return result;
	}

	default public <T extends ICell> List<T> getTribe(boolean withLeader, Class<T> clazz) {
		return (List<T>) getTribe(withLeader, (CellCollector) c -> {
			return clazz == null || c.isInstance(clazz) ? ICell.CellCollector.YES : ICell.CellCollector.NO;
		});
	}

	default public List<ICell> getTribe(boolean withLeader, Class<? extends ICell>[] clazzes) {
		return getTribe(withLeader, (CellCollector) c -> {
			return clazzes == null || c.isInstance(clazzes) ? ICell.CellCollector.YES : ICell.CellCollector.NO;
		});
	}

	/**
	 * Preorder walk: YES adds this cell and then visits its children; NO skips the cell but still
	 * visits its children; CANCEL skips the cell and its whole subtree, while the parent's loop
	 * still goes on to siblings. Null children are skipped.
	 */
	default void collectTribe(List<ICell> tribe, CellCollector collector) {
		int test = collector != null ? collector.probe(this) : CellCollector.YES;
		if (test == CellCollector.YES)
			tribe.add(this);
		if (test == CellCollector.CANCEL)
			return;
		for (ICell child : getChildren())
			if (child != null)
				child.collectTribe(tribe, collector);
	}

	@Override
	default public ICell getChild(int idx) {
		// Uses List.get, so idx outside 0 to size-1 throws IndexOutOfBoundsException.
		return getChildren().get(idx);
	}

	/**
	 * Position within the container, or -1 for a cell without one.
	 */
	default public int index() {
		ICell parent = getCellContainer();
		return parent != null ? parent.indexOf(this) : -1;
	}

	@Override
	default public ICell getChild(String name) {
		return getChild((CellCollector) c -> {
			return c != null && Utils.equals(c.getName(), name) ? CellCollector.YES : CellCollector.NO;
		});
	}

	default public String getUri(ICell relativeTo) {
		return getCellUri(relativeTo, null);
	}

	public String getLocalUri(ICell rootContainer);

	default public String getCellUri() {
		return getCellUri(null, null);
	}

	public String getCellUri(ICell relativeTo, String scheme);

	public <T extends ICell> T get(String uri, IBaseListener baseListener, IContext context,Class<T> clazz);

	// UPDATE

	public String[] getDynamicChildTypes();

	public boolean canBeAdded(String type);

	public boolean canBeRemoved(String type);

	public boolean canBeAdded(ICell child);

	public boolean canBeRemoved(ICell child);

	@Override
	public boolean canBeMoved(IElement element);

	/**
	 * By default a cell may be saved under any parent.
	 */
	default public boolean canBeSaved(ICell parent) {
		return true;
	}

	public void addChild(ICell cell);

	public void insertChild(ICell cell, int idx);

	public void removeChild(ICell cell);

	public void extractChild(ICell cell);

	public void removeAllChildren();

	public void removeAllChildren(CellCollector level);

	public void reorderChild(ICell cell, int idx);

	public void update(ElementModifierEvent event);

	public boolean isAffected(ElementModifierEvent event);

	public boolean isFieldAffected(Field field, ElementModifierEvent event);

	public boolean isFieldEnabled(Field field);

	public boolean isFieldEnabled(String field);

	// GETTER + SETTER

	public Object getValue(Field field);

	public <T> T getValue(Field field, Class<T> resultClazz);

	public int getValueAsInt(Field field);

	public long getValueAsLong(Field field);

	public boolean getValueAsBoolean(Field field);

	public IPropertyModel getValueAsPropertyModel(Field field);

	public boolean hasValue(String fieldName);

	public boolean hasValue(String fieldName, Class<?> clazz);

	public boolean hasValue(Field field);

	public Object getValue(String fieldName);

	public <T> T getValue(String fieldName, Class<T> resultClazz);

	public int getValueAsInt(String fieldName);

	public long getValueAsLong(String fieldName);

	public boolean getValueAsBoolean(String fieldName);

	public IPropertyModel getValueAsPropertyModel(String fieldName);

	public void setValue(Field field, Object value);

	public void setValue(String fieldName, Object value);

	// exploit

	public boolean hasExploit(Field field);

	public IExploit getExploit(Field field);

	public IExploit getExploit(String fieldName);

	public ICell clone();

	public ICell clone(boolean clearChildren);

	public boolean hasMarkers();

	public boolean fillMarkers(Markers markers);

	public boolean fillTribeMarkers(Markers markers);

}
