/*
 * Base for controller sources: connect binds a data object and derives a list of cells from it. On
 * that list it offers single- and multi-cell reads, writes routed as field modifiers through the
 * owning controller's part, and hints stored on the cell or one of its containers. connect must
 * run before the cell queries mean anything. Every write needs getEditor(), which dereferences
 * controller, so a controller must be supplied by constructor or setController first. Hint keys
 * are built as id plus "." plus part.
 */
package de.brariro.toolkits.ui.controller.abstrac;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ElementFieldModifier;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.element.IElementModifier;
import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.pattern.validation.ValidationResult;
import de.brariro.toolkits.ui.part.ITlkPart;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractControllerSource implements IControllerSource {

	protected IController controller;
	protected Object data;
	/**
	 * Null, not empty, whenever the connected data held no ICell, so every cell query checks for
	 * null before size.
	 */
	private List<ICell> cells;
	/**
	 * Selects the element that stores hints; the default 1 means the cell itself (see
	 * hintElement).
	 */
	private int hintDomain = 1;
	protected String hintDefaultValue;

	public AbstractControllerSource() {
		super();
	}

	public AbstractControllerSource(IController controller) {
		super();
		this.controller = controller;
	}

	protected AbstractControllerSource(IController controller, int domain) {
		super();
		this.controller = controller;
		this.hintDomain = domain;
	}

	@Override
	public void dispose() {
		this.controller = null;
		// Clears the list in place rather than dropping it, so any caller still holding the list
		// from getCells sees it empty.
		if (cells != null)
			this.cells.clear();
		this.data = null;
	}

	@Override
	public IControllerSource clone() {
		try {
			// super.clone is shallow, so the clone shares the cells list with the original until
			// its own connect replaces it; data and controller are reset, so the clone needs a
			// controller and a connect before use.
			AbstractControllerSource clone = (AbstractControllerSource) super.clone();
			clone.data = null;
			clone.controller = null;
			return clone;
		} catch (CloneNotSupportedException e) {
			// Returns null when cloning is not supported, so callers must handle a null copy.
			return null;
		}
	}

	@Override
	public String getLabel() {
		return null;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getIconId() {
		return null;
	}

	@Override
	public String getHelpURL() {
		return null;
	}

	@Override
	public void setController(IController controller) {
		this.controller = controller;
	}

	@Override
	public IController getController() {
		return this.controller;
	}

	protected ITlkPart getEditor() {
		return controller.getPart();
	}

	@Override
	public boolean connect(Object data) {
		// Reconnecting the same object returns false and changes nothing, e.g. connect(cellA)
		// twice yields true then false; an IControllerSource wrapper is reprocessed every time
		// because its inner data is fetched anew below.
		if (this.data == data && !(data instanceof IControllerSource))
			return false;

		// The field keeps the object exactly as passed, including a wrapper, while cells are
		// derived from the wrapper's own data.
		this.data = data;
		data = data instanceof IControllerSource ? ((IControllerSource) data).getData() : data;
		if (data instanceof ICell) {
			this.cells = new ArrayList<>();
			cells.add((ICell) data);

		} else if (data instanceof List<?>) {
			this.cells = new ArrayList<>();
			for (Object object : ((List<?>) data)) {
				if (object instanceof ICell) {
					this.cells.add((ICell) object);
				}
			}
			if (this.cells.isEmpty())
				this.cells = null;

		} else
			this.cells = null;

		return true;
	}

	@Override
	public Object getData() {
		return data;
	}

	@Override
	public IValidationResult validate(Object value, int slient) {
		return ValidationResult.OK;
	}

	@Override
	public void finalizeChange(int silent) {
	}

	@Override
	public boolean isAffected(IElementEvent event) {
		return false;
	}

	@Override
	public boolean isRelatedTo(String id) {
		return false;
	}

	@Override
	public boolean hasField() {
		return false;
	}

	@Override
	public Field getField() {
		return null;
	}

	@Override
	public boolean hasSingleCell() {
		// Exactly one cell; hasCells demands more than one, so a connected source is never both,
		// and zero cells makes both false.
		return cells != null && cells.size() == 1 ? true : false;
	}

	@Override
	public boolean hasSingleCell(Class<? extends ICell> target) {
		return cells != null && cells.size() == 1 && cells.get(0).isInstance(target) ? true : false;
	}

	@Override
	public boolean hasCells() {
		return cells != null && cells.size() > 1 ? true : false;
	}

	@Override
	public ICell getCell() {
		return hasSingleCell() ? cells.get(0) : null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends ICell> T getCell(Class<T> targets) {
		return hasSingleCell(targets) ? (T) cells.get(0) : null;
	}

	@Override
	public List<ICell> getCells() {
		return cells;
	}

	@Override
	public void setHintDomain(int domain) {
		this.hintDomain = domain;
	}

	protected void setHintDefaultValue(String hintDefaultValue) {
		this.hintDefaultValue = hintDefaultValue;
	}

	/**
	 * Returns null unless there is exactly one bound cell and hintDomain is one of 1, 2, 8, 16 or
	 * 32; any other domain value, e.g. 4, yields null and disables hints.
	 */
	protected IElement hintElement() {
		// domains: 1 cell, 2 document, 8 folder, 16 project, 32 workspace
		if (hasSingleCell() && getCell().isBound()) {
			if (hintDomain == 1)
				return getCell();
			else if (hintDomain == 2)
				return getCell().getDocumentContainer();
			else if (hintDomain == 8)
				return getCell().getFolderContainer();
			else if (hintDomain == 16)
				return getCell().getProjectContainer();
			else if (hintDomain == 32)
				return getCell().getWorkspaceContainer();
		}
		return null;
	}

	@Override
	public boolean hasHint(String part) {
		IElement hintElementBase = hintElement();
		// Key example: id "font" and part "size" give "font.size"; a null id gives "unamed.size"
		// and a null part gives "font.default".
		return hintElementBase != null && hintElementBase.isBound()
				? hintElementBase.hasHint((getId() != null ? getId() : "unamed") + "."
						+ (part != null ? part : "default"))
				: false;
	}

	@Override
	public String getHint(String part) {
		// When part counts as empty for Utils.isEmpty and no hint is stored, the configured
		// default is returned; a non-empty part with no stored hint goes to the element's getHint
		// instead.
		if (Utils.isEmpty(part) && !hasHint(part))
			return hintDefaultValue;
		IElement hintElementBase = hintElement();
		return hintElementBase != null && hintElementBase.isBound()
				? hintElementBase.getHint(
						(getId() != null ? getId() : "unamed") + "." + (part != null ? part : "default"))
				: null;
	}

	@Override
	public void clearHint(String part) {
		IElement hintElementBase = hintElement();
		if (hintElementBase != null && hintElementBase.isBound())
			hintElementBase.clearHint((getId() != null ? getId() : "unamed") + "."
					+ (part != null ? part : "default"));
	}

	@Override
	public void setHint(String part, String value) {
		IElement hintElementBase = hintElement();
		if (hintElementBase != null && hintElementBase.isBound())
			hintElementBase.setHint(
					(getId() != null ? getId() : "unamed") + "." + (part != null ? part : "default"),
					value);
	}

	@Override
	final public void setCellValue(String fieldName, Object value) {
		// Acts only with exactly one cell and a non-null editor; otherwise the call silently does
		// nothing.
		if (hasSingleCell() && getEditor() != null) {
			setCellValue(getCell(), fieldName, value);
		}
	}

	@Override
	final public void setCellValue(ICell target, String fieldName, Object value) {
		if (target != null && getEditor() != null) {
			try {
				// Class.getField finds only public fields, inherited ones included; an unknown or
				// non-public name is swallowed and nothing is written.
				setCellValue(target, target.getClass().getField(fieldName), value);
			} catch (SecurityException | NoSuchFieldException e) {
			}
		}
	}

	@Override
	final public void setCellValue(Field field, Object value) {
		if (hasSingleCell() && getEditor() != null) {
			setCellValue(getCell(), field, value);
		}
	}

	@Override
	final public void setCellValue(ICell target, Field field, Object value) {
		if (target != null && getEditor() != null) {
			// The change is not written to the field here; it is wrapped in an
			// ElementFieldModifier and handed to the part's apply.
			ElementFieldModifier modifier = new ElementFieldModifier(target, field, null, value, false);
			getEditor().apply(null, null, null, null, true, null, modifier);
		}
	}

	@Override
	final public void setCellValues(List<ICell> targets, Class<? extends ICell> clazz, String fieldName,
			Object value) {
		if (targets != null && getEditor() != null) {
			try {
				// The field is looked up on clazz, not on each target's runtime class, so every
				// target must expose that public field.
				setCellValues(targets, clazz.getField(fieldName), value);
			} catch (SecurityException | NoSuchFieldException e) {
			}
		}
	}

	@Override
	final public void setCellValues(List<ICell> targets, Field field, Object value) {
		List<IElementModifier> modifiers = new ArrayList<>();
		// All or nothing: unless Elements.areBound accepts the whole list, no cell is modified;
		// otherwise all modifiers go out in a single apply call.
		if (targets != null && getEditor() != null && Elements.areBound(targets)) {
			for (ICell cell : targets) {
				modifiers.add(new ElementFieldModifier(cell, field, null, value, false));
			}
			getEditor().apply(null, null, null, null, true, null,
					modifiers.toArray(new IElementModifier[modifiers.size()]));
		}
	}

	@Override
	final public void setCellValues(ICell target, Map<Object, Object> fieldValueMap) {
		List<IElementModifier> modifiers = new ArrayList<>();
		if (target != null && getEditor() != null) {
			// Keys may be Field objects or anything else whose String.valueOf names a public
			// field; names that do not resolve are skipped, and apply still runs even if no
			// modifier remains.
			for (Object field : fieldValueMap.keySet()) {
				Object newValue = fieldValueMap.get(field);
				if (!(field instanceof Field))
					try {
						field = target.getClass().getField(String.valueOf(field));
					} catch (SecurityException | NoSuchFieldException e) {
					}
				if (field instanceof Field) {
					modifiers.add(new ElementFieldModifier(target, (Field) field, null, newValue, false));
				}
			}
			getEditor().apply(null, null, null, null, true, null,
					modifiers.toArray(new IElementModifier[modifiers.size()]));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getCellsValue(String fieldName, Class<T> clazz) {
		if (hasSingleCell()) {
			return getCell().getValue(fieldName, clazz);
		} else if (hasCells()) {
			// Returns the common value across all cells or null as soon as two differ, e.g. 3, 3,
			// 3 gives 3 while 3, 4 gives null; all-null values also give null.
			Object multiValue = null;
			Object value = null;
			boolean first = true;
			for (ICell cell : getCells()) {
				value = cell.getValue(fieldName, clazz);
				if (first) {
					multiValue = value;
					first = false;
				} else {
					if (!Utils.equals(multiValue, value)) {
						return null;
					}
				}
			}
			return (T) multiValue;
		}

		return null;
	}

	@Override
	final public void setCellsValue(String fieldName, Object value) {
		// The single-cell path re-checks editor and cell; the multi-cell path calls apply once per
		// cell, unlike setCellValues, which batches all cells into one apply.
		if (hasSingleCell()) {
			setCellValue(fieldName, value);
		} else if (hasCells()) {
			for (ICell cell : getCells()) {
				setCellValue(cell, fieldName, value);
			}
		}
	}

	@Override
	public <T> T getCellValue(String fieldName, Class<T> clazz) {
		return !hasSingleCell() ? null : getCell().getValue(fieldName, clazz);
	}

	@Override
	public int getCellValueAsInt(String fieldName) {
		// When there is not exactly one cell these getters fall back to 0, false or null instead
		// of throwing.
		return !hasSingleCell() ? 0 : getCell().getValueAsInt(fieldName);
	}

	@Override
	public boolean getCellValueAsBoolean(String fieldName) {
		return !hasSingleCell() ? false : getCell().getValueAsBoolean(fieldName);
	}

	@Override
	public String getCellValueAsString(String fieldName) {
		return !hasSingleCell() ? null : getCell().getValue(fieldName, String.class);
	}

	@Override
	public Object getCellValue(ICell target, String fieldName, Class<?> clazz) {
		// The target-taking getters do no null check, so a null target throws a
		// NullPointerException.
		return target.getValue(fieldName, clazz);
	}

	@Override
	public int getCellValueAsInt(ICell target, String fieldName) {
		return target.getValueAsInt(fieldName);
	}

	@Override
	public boolean getCellValueAsBoolean(ICell target, String fieldName) {
		return target.getValueAsBoolean(fieldName);
	}

	@Override
	public String getCellValueAsString(ICell target, String fieldName) {
		return target.getValue(fieldName, String.class);
	}

}
