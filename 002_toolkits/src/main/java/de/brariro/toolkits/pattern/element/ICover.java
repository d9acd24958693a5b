/*
 * Binds to an element and carries what is needed to hold its cell: a string-keyed property map, a
 * cell type, the cell itself and a serializer name.
 */
package de.brariro.toolkits.pattern.element;

import java.util.Map;

public interface ICover {

	public IElement getElement();

	public ICover bind(IElement element);

	public ICover unBind();

	public String getType();

	public void setProperties(ICell cell);

	public Object getProperty(String key);

	public void setProperty(String key, Object value);

	public Map<String, Object> getProperties();

	public String getCellType();

	public void setCellType(String cellType);

	public ICell extractCell();

	public ICell getCell();

	public boolean hasCell();

	public void setCell(ICell cell);

	public String getSerializer();

	public void setSerializer(String serializer);

}
