/*
 * Cell registered under id "report.input", the child type that ReportCell declares; it holds input
 * strings.
 */
package de.brariro.toolkits.pattern.presenter;

import de.brariro.toolkits.pattern.element.Cell;
import de.brariro.toolkits.pattern.element.CellAnnotation;

@CellAnnotation( id = "report.input")
public class ReportInput extends Cell {

	public final static String TYPE = "report.input";

	public String[] inputs;

}
