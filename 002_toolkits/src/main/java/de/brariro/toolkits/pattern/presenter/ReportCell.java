/*
 * Report cell registered under id "report" whose dynamic children are "report.input" cells; it
 * holds input links and a print engine id.
 */
package de.brariro.toolkits.pattern.presenter;

import de.brariro.toolkits.pattern.element.Cell;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.Link;

@CellAnnotation( id = "report", dynamicChildren = "report.input")
public class ReportCell extends Cell  {

	public final static String TYPE = "report";

	public String printEngine;

	public Link[] inputs;

	{
		// Default print engine id, set before any outside assignment.
		printEngine = "de.brariro.eclipse.toolkits.printEngine.html";
	}
}
