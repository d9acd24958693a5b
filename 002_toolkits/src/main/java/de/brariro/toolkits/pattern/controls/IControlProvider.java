/*
 * A control provider that can be chained to other providers through insertBefore and add. It is
 * set up with a cell class, a hint prefix, options, layout data and a source type. It is then
 * filled, and an editor keeps it in step through open, closing, update, change and focus calls.
 */
package de.brariro.toolkits.pattern.controls;

import de.brariro.toolkits.pattern.element.ICell;

public interface IControlProvider {

	public String getLabel();

	public String getDescription();

	public String getHelpContext();

	public IControlProvider insertBefore(IControlProvider provider);
	
	public IControlProvider add(IControlProvider provider);

	public void setCellClass(Class<? extends ICell> cellClass);

	public void setHintPrefix(String prefix);

	public void setOption(final String option, final Object value);
	
	public void setLayout(Object gridLayout, Object gridData);
	
	@SuppressWarnings("rawtypes")
	public void setSourceType(Class sourceType);

	public void fill();
	
	public void editorOpened();
	
	public void editorClosing(boolean closing);

	public void update(Object value);
	
	public void changed(Object element , boolean synchron);

	public void setFocus(boolean focus);

}
