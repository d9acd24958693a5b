/*
 * Cell holding a paragraph's links to its print configuration, presentation and inputs, plus its
 * content and sort settings; it starts enabled, with no sort column and sort direction 0.
 */
package de.brariro.toolkits.pattern.presenter;

import de.brariro.toolkits.pattern.element.Cell;
import de.brariro.toolkits.pattern.element.Link;

public class ParagraphCell extends Cell {

	public Link printConfiguration;

	public Link presentation;

	public Link[] inputs;

	public int inputMode;

	public Object print;

	public String content;

	public boolean enabled;

	public String description;

	public String sortColumn;

	public int sortDirection;

	{
		enabled = true;
		sortColumn = null;
		sortDirection = 0;
	}

	/**
	 * Returns null, so no presenter is resolved from this cell.
	 */
	public IPresenter getReporter() {
		return null;
	}
}
