/*
 * Describes a cell by its cell type, serializer name and string-only properties, and once resolved
 * also holds the cell itself and the element it is bound to. bind passes the element on to the
 * held cell. unBind drops the element and unbinds and forgets the cell with clearing. extractCell
 * unbinds without clearing and hands the cell to the caller. The cover type comes from the
 * CoverAnnotation on the runtime class.
 */
package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.core.Assert;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

public class Cover implements ICover {

	/* described */
	protected transient String coverType;
	protected transient String cellType;
	protected transient String serializer;
	protected transient Map<String, Object> properties = new HashMap<String, Object>();
	/* resolved */
	protected transient IElement element;
	protected transient ICell cell;

	/* -------------- Constructor ---------------------------- */

	public Cover() {
		super();
	}

	public Cover(String cellType) {
		super();
		this.cellType = cellType;
	}

	public Cover(ICell cell) {
		Assert.isNotNull(cell);
		setCell(cell);
	}


	/* -------------- bindable ---------------------------- */

	@Override
	public Cover bind(IElement e) {
		this.element = e;
		if (cell != null)
			cell.bind(e);
		return this;
	}

	@Override
	public Cover unBind() {
		element = null;
		if (cell != null)
			cell.unBind(true);
		cell = null;
		return this;
	}

	/* -------------- Type ---------------------------- */
	
	@Override
	public String getType() {
		// The annotation is read from the concrete subclass, so a class without CoverAnnotation
		// reports the empty type.
		Annotation a = getClass().getAnnotation(CoverAnnotation.class);
		if (a != null)
			return ((CoverAnnotation) a).type();
		return "";
	}

	/* -------------- States ---------------------------- */

	@Override
	public void setProperties(ICell cell) {

	}

	@Override
	public Map<String, Object> getProperties() {
		return properties;
	}

	@Override
	public Object getProperty(String property) {
		return properties.get(property);
	}

	@Override
	public void setProperty(String property, Object state) {
		// Only String, String[] or String[][] values pass the assertion.
		Assert.isTrue(state instanceof String || state instanceof String[] || state instanceof String[][]);
		properties.put(property, state);
	}
	
	/* -------------- Element ---------------------------- */

	@Override
	public IElement getElement() {
		return element;
	}

	@Override
	public void setCellType(String type) {
		this.cellType = type;
	}

	@Override
	public String getCellType() {
		// A held cell's own type wins over the stored cellType, and a missing type becomes "".
		if (cell != null)
			return cell.getType();
		return cellType != null ? cellType : "";
	}

	@Override
	public ICell getCell() {
		return cell;
	}

	@Override
	public ICell extractCell() {
		ICell temp = cell;
		if (cell != null) {
			// unBind(false) keeps the cell's data and listeners, unlike unBind(true) in setCell
			// and unBind.
			cell.unBind(false);
		}
		cell = null;
		return temp;
	}

	@Override
	public void setCell(ICell cell) {
		// The replaced cell is unbound with clearing before the new one is stored; the new cell is
		// not bound here.
		if (this.cell != null)
			this.cell.unBind(true);
		this.cell = cell;
		
	}

	@Override
	public boolean hasCell() {
		return cell != null;
	}

	@Override
	public String getSerializer() {
		return serializer;
	}

	@Override
	public void setSerializer(String serializer) {
		this.serializer = serializer;
	}

}
