/*
 * Adds no members; all its behaviour is inherited from PatternColorizerExtention.
 */
package de.brariro.toolkits.ui.colorizer;

public class JavaScriptColorizer extends PatternColorizerExtention {
	
	

}
