/*
 * Contract for the data behind an IController: the controller is set with setController, data is
 * attached through connect, and the source then answers with the value, its type, its enabled
 * state, validation and hints. It also reads and writes values on one or more cells, addressed by
 * a hint key or by a reflective Field. The nested PropertyModelSource offers the same value access
 * keyed by ID strings.
 */
package de.brariro.toolkits.ui.controller.abstrac;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.information.IInformation;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.validation.IValidationResult;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * An different {@link IController} source.
 */
public interface IControllerSource extends IInformation, Cloneable {

	public static interface PropertyModelSource {

		public boolean isEnabled(String ID);

		public Class<?> getType(String ID);

		public Object getValue(String ID);

		public void changeValue(String ID, Object value, boolean update);

		public IPropertyModel getLatest();
	};

	/**
	 * Disposes all internal ressources
	 */
	public abstract void dispose();

	/**
	 * Redeclared from Object.clone as public and returning IControllerSource, so callers need no
	 * cast; the interface extends Cloneable to go with it.
	 */
	public abstract IControllerSource clone();

	public abstract void setController(IController controller);

	public abstract IController getController();

	/**
	 * Returns a boolean, whereas IController.connect(Object) is void.
	 */
	public abstract boolean connect(Object source);

	public abstract Object getData();

	public abstract boolean hasSingleCell();

	public abstract boolean hasSingleCell(Class<? extends ICell> cellType);

	public abstract boolean hasCells();

	public abstract ICell getCell();

	public abstract <T extends ICell> T getCell(Class<T> cellType);

	public abstract List<ICell> getCells();

	public abstract boolean hasField();

	public abstract Field getField();

	public abstract boolean isRelatedTo(String id);
	
	public boolean isAffected(IElementEvent event);

	public abstract Object getValue();

	public abstract Class<?> getType();

	public abstract boolean getEnabled();

	public abstract void changeValue(Object value, boolean update);

	public abstract void finalizeChange(int event);

	public abstract IValidationResult validate(Object object, int events);

	/**
	 * The default supplies null, so an implementation that does not override this reports no
	 * default value.
	 */
	public default Object getDefaultValue() {
		return null;
	}

	public abstract void setHintDomain(int domain);

	public abstract boolean hasHint(String key);

	public abstract String getHint(String key);

	public abstract void clearHint(String key);

	public abstract void setHint(String key, String data);

	/**
	 * Writes come in overloads that name the target by hint string or by reflective Field, with
	 * the cell left implicit, given explicitly, or given as a list of cells.
	 */
	public void setCellValue(String hint, Object value);

	public void setCellValue(Field field, Object value);

	public void setCellValue(ICell element, Field field, Object value);

	public void setCellValue(ICell cell, String hint, Object value);

	public void setCellValues(List<ICell> cells, Field field, Object value);

	public void setCellValues(List<ICell> cells, Class<? extends ICell> elementClass, String hint, Object value);

	public void setCellValues(ICell container, Map<Object, Object> values);

	/**
	 * Reads mirror the writes, with typed variants for int, boolean and String, with or without an
	 * explicit cell.
	 */
	public <T> T getCellValue(String hint, Class<T> data);

	public int getCellValueAsInt(String hint);

	public boolean getCellValueAsBoolean(String hint);

	public String getCellValueAsString(String hint);

	public Object getCellValue(ICell cell, String hint, Class<?> data);

	public int getCellValueAsInt(ICell cell, String hint);

	public boolean getCellValueAsBoolean(ICell cell, String hint);

	public String getCellValueAsString(ICell cell, String hint);

	public <T extends Object> T getCellsValue(String hint, Class<T> data);

	public void setCellsValue(String hint, Object value);

}
