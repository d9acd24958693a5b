/*
 * A labelled and described group of cells with an overall score; each cell is added with its own
 * score value.
 */
package de.brariro.toolkits.pattern.classifier;

import de.brariro.toolkits.pattern.element.ICell;

import java.util.Set;

public interface IClassification {

	public String getLabel();

	public String getDescription();

	public double getScore();

	public Set<ICell> getCells();

	public boolean contains(ICell cell);
	
	public void addCell(ICell cell, double score);

}
