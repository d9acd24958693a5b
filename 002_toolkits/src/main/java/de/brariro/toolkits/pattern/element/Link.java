/*
 * Holds a reference to an element or cell as a path plus a string-keyed parameter map, and
 * converts it to and from two text forms. The text is parsed lazily: parse or parse2 only store
 * the string, and the first accessor that needs the path or parameters splits it. The parsed and
 * stringified flags record which side is current. Every setter parses any pending text first and
 * then marks the text stale, and toString, equals and hashCode rebuild it in the version-1 form.
 * The resolve and targets methods use the path and parameters to look up IElement or ICell
 * targets, or to match one link against another.
 */
package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.core.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A link to an element or cell, with optional parameters.
 */
public final class Link implements Cloneable {

	// Predefined params
	public static final String N = "n"; // number, widget number
	public static final String LENGTH = "len"; // length, number of widgets
	public static final String X = "x"; // x-axis, column
	public static final String Y = "y"; // y-axis, row
	public static final String WIDTH = "w"; // width
	public static final String HEIGHT = "h"; // height
	public static final String FIELD = "field"; // field of cell
	public static final String LANGUAGE = "lang"; // the language

	/**
	 * Separators of the version-1 text. Each has a replacement character that stands in for it
	 * inside a path, key or value, so that splitting on the real separator never cuts an escaped
	 * one.
	 */
	private static final String PARAMBLOCK_SEPERATOR = "?";
	private static final char PARAMBLOCK_SEPERATOR_CHAR = PARAMBLOCK_SEPERATOR.charAt(0);
	private static final char PARAMBLOCK_SEPERATOR_REPLACEMENT = '\uFE56';

	private static final String PARAM_SEPERATOR = "&";
	private static final char PARAM_SEPERATOR_CHAR = PARAM_SEPERATOR.charAt(0);
	private static final char PARAM_SEPERATOR_REPLACEMENT = '\uFE60';

	private static final String PARAM_ASSIGN = "=";
	private static final char PARAM_ASSIGN_CHAR = PARAM_ASSIGN.charAt(0);
	private static final char PARAM_ASSIGN_REPLACEMENT = '\uFE66';

	/**
	 * Separators of the version-2 text, which are read only by parse2.
	 */
	private static final String LINK_SEPERATOR2 = "@";
	private static final char LINK_SEPERATOR2_CHAR = LINK_SEPERATOR2.charAt(0);
	private static final char LINK_SEPERATOR2_REPLACEMENT = '\uFE6B';

	private static final String CELL_SEPERATOR2 = "\\";
	private static final char CELL_SEPERATOR2_CHAR = CELL_SEPERATOR2.charAt(0);
	private static final char CELL_SEPERATOR2_REPLACEMENT = '\u29F9';

	/**
	 * Used by parse2 to turn links whose SOURCE parameter is PLOT into View resource paths.
	 */
	private static final String PARAMETER_KEY_SOURCE2 = "SOURCE";
	private static final String PARAMETER_SOURCE_PLOT2 = "PLOT";
	private static final String RESOURCE_CLASS_VIEW = "View";

	private String value;
	/**
	 * An empty link has no pending text, so it counts as parsed.
	 */
	private boolean parsed = true;
	/**
	 * Selects parse2 instead of the version-1 parser. This only matters while the text is still
	 * unparsed.
	 */
	private boolean version2;

	/**
	 * False means value is stale and must be rebuilt from path and parameter before it is used as
	 * text.
	 */
	private boolean stringified = false;

	private String path;
	private Map<String, String> parameter;

	/**
	 * Instantiates a new link.
	 */
	public Link() {
	}

	/**
	 * Only stores the text. Splitting waits until the first accessor needs the path or parameters.
	 */
	private Link(String link, boolean version2) {
		this();
		this.value = link;
		this.parsed = false;
		this.version2 = version2;
		// Version-1 text is already in output form, so toString returns it as given. Version-2
		// text is parsed and rewritten in version-1 form the first time it is printed.
		this.stringified = !version2;
	}

	/**
	 * Instantiates a new link.
	 * 
	 * @param element
	 *            the element
	 */
	public Link(IElement element) {
		// An unbound element leaves the path null, so the link has no path.
		this();
		if (element.isBound())
			setPath(element);
	}

	public Link(IElement element, IElement base) {
		this();
		if (element.isBound())
			setPath(element, base);
	}

	public Link(ICell cell, ICell base) {
		this();
		setPath(cell, base);
	}

	/**
	 * Instantiates a new cell link relative to the cell's root.
	 * 
	 * @param cell
	 *            the cell
	 */
	public Link(ICell cell) {
		// The path is written relative to the cell's root.
		this(cell, cell.getCellRoot());
	}

	public Link(ICell cell, IElement base) {
		// Delegates to the element constructor, so the path is set only when the cell is bound.
		this((IElement) cell, base);
	}

	public Link(ICell cell, Field field) {
		this(cell);
		if (field != null)
			setField(field);
	}

	public Link(ICell cell, IElement base, Field field) {
		this(cell, base);
		if (field != null)
			setField(field);
	}

	public Link(Field field) {
		this();
		if (field != null)
			setField(field);
	}

	/**
	 * Builds one link per element in list order. Unbound elements give links without a path.
	 */
	public static Link[] links(List<IElement> elements) {
		Link[] links = new Link[elements.size()];
		for (int i = 0; i < elements.size(); i++)
			links[i] = new Link(elements.get(i));
		return links;
	}

	/**
	 * Gets the link from a path
	 * 
	 * @param path
	 *            the path
	 * @return the link
	 */
	public static Link fromPath(String path) {
		Link link = new Link();
		link.setPath(path);
		return link;
	}

	/**
	 * Never returns null. A link with no path and no parameters prints as the empty string.
	 */
	@Override
	public synchronized String toString() {
		if (!stringified)
			stringify();
		return value != null ? value : "";
	}

	public static String[] toStrings(Link[] links) {
		String[] string = new String[links.length];
		for (int i = 0; i < links.length; i++)
			string[i] = links[i].toString();
		return string;
	}

	/**
	 * Version-1 text, for example path?key=val&key2=val2.
	 */
	public static Link parse(String value) {
		return new Link(value, false);
	}

	/**
	 * Version-2 text, with at-sign separated parts path@...@field@parameters.
	 */
	public static Link parse2(String value) {
		return new Link(value, true);
	}

	public static Link[] parseArray(String[] values) {
		Link[] links = new Link[values.length];
		for (int i = 0; i < values.length; i++)
			links[i] = parse(values[i]);
		return links;
	}

	/**
	 * Traced example: a\b@x@f@SOURCE="PLOT" k='1' gives a path of a and b joined by the element
	 * path separator, ignores the second part, and yields parameters field=f and k=1. Because
	 * SOURCE is PLOT and the path has no scheme, the path then becomes View:/ followed by that
	 * path.
	 */
	private void parse2() {
		if (parsed || value == null)
			return;

		// Clears any earlier result so that parts missing from the text stay null.
		path = null;
		parameter = null;
		String field = null;

		// format: path@...@field@parameters
		String[] split = value.split(LINK_SEPERATOR2);
		// In order: restores escaped at-signs, turns backslashes into element path separators,
		// then restores escaped backslashes. Running the last two steps the other way round would
		// turn escaped backslashes into separators.
		if (split.length >= 1 && split[0] != null)
			path = split[0].replace(LINK_SEPERATOR2_REPLACEMENT, LINK_SEPERATOR2_CHAR).replace(CELL_SEPERATOR2_CHAR, IElement.PATH_SEPERATOR_CHAR)
					.replace(CELL_SEPERATOR2_REPLACEMENT, CELL_SEPERATOR2_CHAR);
		if (split.length >= 3 && split[2] != null)
			field = split[2].replace(LINK_SEPERATOR2_REPLACEMENT, LINK_SEPERATOR2_CHAR);
		if (split.length >= 4 && split[3] != null)
			parameter = parseStringParams2(split[3].replace(LINK_SEPERATOR2_REPLACEMENT, LINK_SEPERATOR2_CHAR));

		// A field alone is enough to create the map, so hasField works even when there is no
		// parameter part.
		if (parameter == null && field != null)
			parameter = new HashMap<String, String>();

		if (field != null)
			parameter.put(Link.FIELD, field);

		// plot sources become view resource paths
		if (parameter != null && PARAMETER_SOURCE_PLOT2.equals(parameter.get(PARAMETER_KEY_SOURCE2)) && !IElement.hasScheme(path)) {
			path = RESOURCE_CLASS_VIEW + ":/" + (path.startsWith(IElement.PATH_SEPERATOR) ? path.substring(1) : path);
			// If SOURCE was the only entry, the map is dropped and hasParameters becomes false.
			// Otherwise only SOURCE is removed.
			if (parameter.size() == 1)
				parameter = null;
			else
				parameter.remove(PARAMETER_KEY_SOURCE2);
		}

		parsed = true;
	}

	/**
	 * Matches key="value" or key='value'. The back-reference requires the same closing quote, and
	 * a value may not contain a double quote.
	 */
	protected static final Pattern PARAMETERS2 = Pattern.compile("(\\w+)=(\"|')([^\"]*?)\\2");

	/**
	 * Null input gives an empty map. Text that does not match is skipped, and a repeated key keeps
	 * its last value.
	 */
	public static final Map<String, String> parseStringParams2(String parameters) {
		Map<String, String> params = new HashMap<String, String>();
		if (parameters == null)
			return params;
		// For example, a="x" b='y' yields a=x and b=y.
		Matcher matcher = PARAMETERS2.matcher(parameters);
		while (matcher.find()) {
			String param = matcher.group(1);
			String text = matcher.group(3);
			params.put(param, text);
		}
		return params;
	}

	private void parse() {
		// A version-2 link always goes through parse2, which has its own parsed check.
		if (version2) {
			parse2();
			return;
		}

		if (parsed || value == null)
			return;

		path = null;
		parameter = null;

		// Everything before the first question mark is the path. Escaped question marks are
		// restored only after this split.
		int idx = value.indexOf(PARAMBLOCK_SEPERATOR);
		if (idx < 0)
			path = value.replace(PARAMBLOCK_SEPERATOR_REPLACEMENT, PARAMBLOCK_SEPERATOR_CHAR);
		else
			path = value.substring(0, idx).replace(PARAMBLOCK_SEPERATOR_REPLACEMENT, PARAMBLOCK_SEPERATOR_CHAR);

		// Splits on ampersands first, then restores escaped ampersands inside each piece.
		String[] parameters = value.substring(idx + 1).split(PARAM_SEPERATOR);
		for (String p : parameters) {
			p = p.replace(PARAM_SEPERATOR_REPLACEMENT, PARAM_SEPERATOR_CHAR);
			// Only pieces with exactly one equals sign become entries, so p=1 is kept while p and
			// p=1=2 are dropped. Escaped equals signs are restored after the split.
			String[] keyval = p.split(PARAM_ASSIGN);
			if (keyval.length == 2 && keyval[0] != null && keyval[1] != null) {
				if (parameter == null)
					parameter = new HashMap<String, String>();
				parameter.put(keyval[0].replace(PARAM_ASSIGN_REPLACEMENT, PARAM_ASSIGN_CHAR),
						keyval[1].replace(PARAM_ASSIGN_REPLACEMENT, PARAM_ASSIGN_CHAR));
			}
		}
		parsed = true;
	}

	/**
	 * Always writes version-1 text, even for links that were read with parse2.
	 */
	private void stringify() {
		if (stringified)
			return;
		if (!parsed)
			parse();
		StringBuilder builder = new StringBuilder();
		// Question marks inside the path are escaped so that parse does not take them for the
		// start of the parameter block.
		if (path != null)
			builder.append(path.replace(PARAMBLOCK_SEPERATOR_CHAR, PARAMBLOCK_SEPERATOR_REPLACEMENT));
		if (parameter != null) {
			// The question mark is written whenever a map exists, even if every value turns out to
			// be empty.
			builder.append(PARAMBLOCK_SEPERATOR);
			boolean first = true;
			for (String key : parameter.keySet()) {
				String val = parameter.get(key);
				// Values that Utils.isEmpty reports as empty are left out of the text, so they do
				// not survive a round trip.
				if (!Utils.isEmpty(val)) {
					if (!first)
						builder.append(PARAM_SEPERATOR);
					builder.append(key.replace(PARAM_SEPERATOR_CHAR, PARAM_SEPERATOR_REPLACEMENT).replace(PARAM_ASSIGN_CHAR, PARAM_ASSIGN_REPLACEMENT));
					builder.append(PARAM_ASSIGN);
					builder.append(val.replace(PARAM_SEPERATOR_CHAR, PARAM_SEPERATOR_REPLACEMENT).replace(PARAM_ASSIGN_CHAR, PARAM_ASSIGN_REPLACEMENT));
					first = false;
				}
			}
		}
		stringified = true;
		value = builder.toString();
	}

	public synchronized boolean hasPath() {
		if (!parsed)
			parse();

		if (path != null)
			return true;
		return false;
	}

	public synchronized String getPath() {
		if (!parsed)
			parse();
		return path;
	}

	/**
	 * Parses first so that pending text can't later overwrite the new path. Then marks the text
	 * stale.
	 */
	public synchronized void setPath(String path) {
		if (!parsed)
			parse();
		this.path = path;
		stringified = false;
	}

	/**
	 * Takes the text after whichever comes last, the last path separator or the last query
	 * separator. When neither occurs, max gives -1 and the whole path is returned.
	 */
	public String getName() {
		if (!hasPath())
			return null;
		// The last segment of the element path, or of the cell path after '?'.
		String path = IElement.purgeFragment(getPath());
		return path.substring(Math.max(path.lastIndexOf(IElement.PATH_SEPERATOR_CHAR), path.lastIndexOf(IElement.QUERY_SEPERATOR_CHAR)) + 1);
	}

	/**
	 * The scheme part of the path, or null when the link has no path.
	 */
	public String getResourceClass() {
		return hasPath() ? IElement.getScheme(getPath()) : null;
	}

	public String getElementPath() {
		return hasPath() ? IElement.getPath(getPath()) : null;
	}

	/**
	 * True only when the path carries a scheme, which is the condition resolveElement() checks.
	 */
	public boolean hasResourcePath() {
		if (hasPath() && IElement.hasScheme(getPath()))
			return true;
		return false;
	}

	/**
	 * Looks at the part after the scheme, so View:/a counts as absolute.
	 */
	public boolean hasAbsolutePath() {
		if (hasPath() && IElement.getPath(getPath()).startsWith(IElement.PATH_SEPERATOR))
			return true;
		return false;
	}

	public void setPath(IElement element) {
		if (element.isBound())
			setPath(element.getUri());

	}

	public void setPath(IElement element, IElement base) {
		if (element.isBound())
			setPath(element.getUri(base));

	}

	/**
	 * A null cell passes a null base and sets the path to null.
	 */
	public void setPath(ICell cell) {
		setPath(cell, cell != null ? cell.getCellRoot() : null);
	}

	public void setPath(ICell cell, ICell base) {
		setPath(cell != null ? cell.getUri(base) : null);
	}

	public void setPath(ICell cell, IElement base) {
		// Replaces a null cell with IElement.NONE, then uses the element overload, which sets the
		// path only for bound elements.
		setPath(cell != null ? cell : IElement.NONE, base);
	}

	public synchronized boolean hasField() {
		if (!parsed)
			parse();

		if (parameter != null && parameter.containsKey(FIELD))
			return true;
		return false;
	}

	public synchronized String getField() {
		if (!parsed)
			parse();
		return parameter != null ? parameter.get(FIELD) : null;
	}

	public synchronized void setField(String field) {
		if (!parsed)
			parse();
		// The field is stored in the parameter map under the FIELD key.
		if (parameter == null)
			parameter = new HashMap<String, String>();
		parameter.put(FIELD, field);
		stringified = false;

	}

	/**
	 * A null field stores a null value, which stringify then leaves out.
	 */
	public synchronized void setField(Field field) {
		setField(field != null ? field.getName() : null);
	}

	public synchronized boolean hasParameters() {
		if (!parsed)
			parse();

		if (parameter != null)
			return true;
		return false;
	}

	/**
	 * Returns the live map, not a copy. Edits made through it do not clear the stringified flag.
	 */
	public synchronized Map<String, String> getParameters() {
		if (!parsed)
			parse();
		return parameter;
	}

	public synchronized void setParameters(Map<String, String> details) {
		if (!parsed)
			parse();
		// Stores the given map itself, so later changes to that map affect this link.
		this.parameter = details;
		stringified = false;
	}

	/**
	 * A null value is stored as null. Returns this so calls can be chained.
	 */
	public synchronized Link setParameter(String key, Object val) {
		if (!parsed)
			parse();
		if (parameter == null)
			parameter = new HashMap<String, String>();
		parameter.put(key, val != null ? val.toString() : null);
		stringified = false;
		return this;
	}

	/**
	 * Like the other accessors this parses the link first if it has not been parsed yet.
	 */
	public String getParameter(String key) {
		Map<String, String> parameters = getParameters();
		return parameters != null ? parameters.get(key) : null;
	}

	/**
	 * Passes 0 as the fallback, so a missing or non-numeric value reads as 0.
	 */
	public int getParameterAsInt(String key) {
		return Utils.parseInt(getParameter(key), 0);
	}

	public long getParameterAsLong(String key) {
		return Utils.parseLong(getParameter(key), 0);
	}

	public double getParameterAsDouble(String key) {
		return Utils.parseDouble(getParameter(key), 0);
	}

	/**
	 * Only paths with a scheme are looked up globally. Anything else, or a failed lookup, gives
	 * Element.NONE, so the result is never null.
	 */
	public IElement resolveElement() {
		if (!hasResourcePath())
			return Element.NONE;
		IElement element = Elements.getElement(getPath());
		return element != null ? element : Element.NONE;
	}

	/**
	 * Looks the path up relative to the base, which must be bound. Element.NONE stands for no
	 * match.
	 */
	public IElement resolveElement(IElement base) {
		if (!base.isBound() || !hasPath())
			return Element.NONE;
		IElement element = base.get(getPath());
		return element != null ? element : Element.NONE;
	}

	/**
	 * A null array gives an empty list. Links that can't be resolved add Element.NONE, so indices
	 * stay aligned with the input.
	 */
	public static List<IElement> resolveElements(Link[] data) {
		List<IElement> list = new ArrayList<IElement>();
		if (data != null)
			for (Link link : data)
				list.add(link.resolveElement());
		return list;
	}

	public static List<IElement> resolveElements(Link[] data, IElement base) {
		List<IElement> list = new ArrayList<IElement>();
		if (data != null)
			for (Link link : data)
				list.add(link.resolveElement(base));
		return list;
	}

	/**
	 * The cell of a resolved element: a cell is its own cell, a document gives its loaded cell.
	 */
	private static ICell cellOf(IElement element, Class<? extends ICell> clazz) {
		if (!element.isBound())
			return null;
		// A document contributes its loaded cell, and any other element is treated as a cell. When
		// clazz is given, cells that are not instances of it are rejected.
		ICell cell = element.isDocument() ? element.asDocument().getCell() : element.asCell();
		return cell != null && (clazz == null || cell.isInstance(clazz)) ? cell : null;
	}

	public ICell resolveCell() {
		return cellOf(resolveElement(), null);
	}

	public ICell resolveCell(IElement base) {
		return cellOf(resolveElement(base), null);
	}

	public ICell resolveCell(IElement base, Class<? extends ICell> clazz) {
		return cellOf(resolveElement(base), clazz);
	}

	/**
	 * Without a path, the base cell itself is the target. A null base returns null.
	 */
	public ICell resolveCell(ICell base) {
		return (base != null && hasPath()) ? (ICell) base.get(getPath()) : base;
	}

	public ICell resolveCell(ICell base, Class<? extends ICell> clazz) {
		return (base != null && hasPath()) ? base.get(getPath(), clazz) : base;
	}

	public Field resolveField() {
		ICell cell = resolveCell();
		return resolveField(cell);
	}

	/**
	 * Uses Class.getField, so only public fields of the cell's runtime class or its supertypes are
	 * found. A missing or inaccessible field gives null.
	 */
	public Field resolveField(ICell cell) {
		if (cell == null || !hasField())
			return null;
		try {
			return cell.getClass().getField(getField());
		} catch (SecurityException | NoSuchFieldException e) {
			return null;
		}
	}

	/**
	 * Compares by identity with the globally resolved element.
	 */
	public boolean targets(IElement element) {
		if (resolveElement() == element)
			return true;
		return false;
	}

	public boolean targets(IElement element, IElement base) {
		if (resolveElement(base) == element)
			return true;
		return false;
	}

	/**
	 * Compares field names only. The field argument must not be null.
	 */
	public boolean targets(Field field) {
		return Utils.equals(getField(), field.getName());
	}

	/**
	 * Every entry of spot must have an equal value here, and extra parameters on this link are
	 * allowed. An empty spot matches any link that has a parameter map.
	 */
	public boolean targets(Map<String, String> spot) {
		Map<String, String> parameters = getParameters();
		if (spot == null || parameters == null)
			return false;
		for (Map.Entry<String, String> entry : spot.entrySet())
			if (!Utils.equals(parameters.get(entry.getKey()), entry.getValue()))
				return false;
		return true;
	}

	/**
	 * The given link acts as a pattern. Its path must be a prefix of this path, its field must be
	 * equal, and its parameters must be a subset. Any part it lacks matches anything, so a link
	 * with none of the three parts matches every link.
	 */
	public boolean targets(Link link) {
		if (link == null)
			return false;

		if (link.hasPath()) {
			if (!hasPath() || !getPath().startsWith(link.getPath()))
				return false;
		}
		if (link.hasField()) {
			if (!hasField() || !getField().equals(link.getField()))
				return false;
		}
		if (link.hasParameters()) {
			if (!hasParameters() || !targets(link.getParameters()))
				return false;
		}
		// Every given part matched.
		return true;
	}

	/**
	 * The reverse of targets: the given link falls under this one as a pattern.
	 */
	public boolean contains(Link link) {
		return link.targets(this);
	}

	/**
	 * Two links are equal when their version-1 texts are equal. Both are stringified first, so a
	 * version-2 link can equal a version-1 link.
	 */
	@Override
	public synchronized boolean equals(Object obj) {
		if (obj instanceof Link) {
			stringify();
			((Link) obj).stringify();
			return value.equals(((Link) obj).value);
		}
		return false;
	}

	/**
	 * Both links must resolve against the base to the same bound element instance. Two links that
	 * both fail to resolve are not equal targets.
	 */
	public boolean equalTargets(Link that, IElement base) {
		IElement element = resolveElement(base);
		if (!element.isBound() || element != that.resolveElement(base))
			return false;
		return true;
	}

	/**
	 * Requires the same non-null cell instance. With no path, both links resolve to the base
	 * itself and so compare equal.
	 */
	public boolean equalTargets(Link that, ICell base) {
		ICell cell = resolveCell(base);
		if (cell == null || cell != that.resolveCell(base))
			return false;
		return true;
	}

	/**
	 * Compares only the paths and ignores fields and parameters.
	 */
	public boolean equalsPath(Object obj) {
		if (obj instanceof Link) {
			Link that = (Link) obj;
			return Utils.equals(this.getPath(), that.getPath());
		}
		return false;
	}

	@Override
	public synchronized int hashCode() {
		// The hash uses the stringified value, the same text that equals compares.
		stringify();
		return value != null ? value.hashCode() : 0;
	}

	@Override
	public Link clone() {
		// The copy is rebuilt from the version-1 text, so it is always a version-1 link and gets
		// its own parameter map.
		stringify();
		return Link.parse(value);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
